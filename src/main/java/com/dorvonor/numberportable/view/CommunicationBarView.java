/*
 * Pops up a bar of phone, message, add-contact and go-to-contact icons for one number. Each tap
 * posts a Message that carries contactId and number to the caller's Handler, then closes the
 * popup. isFirstLine selects the layout and where the bar is placed relative to its anchor.
 * isContact decides whether the add icon or the go-to icon is shown.
 */
package com.dorvonor.numberportable.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.util.Global;

public class CommunicationBarView extends PopupWindow {
	/**
	 * Values put into Message.what so the receiving Handler can tell which icon was tapped.
	 */
	public static final  int H_PHONE=1;
	public static final  int H_MSG=2;
	public static final  int H_ADDLINKER=3;
	public static final  int H_GOTOLINKER=4;
	private LayoutInflater inflater;
	private ImageView imgPhone,imgMsg,imgAdd,imgGotoLiner;
	private Context context;
	private boolean isFirstLine;
	private int contactId;
	private String number;
	private Handler handler;
	public CommunicationBarView(Context context, boolean isFirstLine, boolean isContact, int contactId, String number, Handler h) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.isFirstLine=isFirstLine;
		this.context=context;
		this.contactId=contactId;
		this.number=number;
		this.handler=h;
		View view;
		setAnimationStyle(R.style.QuickActionBar_PopDown_Right);
		
		// Both branches look up the same four view ids and differ only in the layout resource, so
		// the rest of the constructor works on either one.
		if (!isFirstLine){
			view =inflater.inflate(R.layout.popup_call_com_down,null);
			imgPhone=(ImageView)view.findViewById(R.id.p_img_phone);
			imgMsg=(ImageView)view.findViewById(R.id.p_img_msg);
			imgAdd=(ImageView)view.findViewById(R.id.p_img_addlinker);
			imgGotoLiner=(ImageView)view.findViewById(R.id.p_img_gotolinker);
		}else{
			view =inflater.inflate(R.layout.popup_call_com_up,null);
			imgPhone=(ImageView)view.findViewById(R.id.p_img_phone);
			imgMsg=(ImageView)view.findViewById(R.id.p_img_msg);
			imgAdd=(ImageView)view.findViewById(R.id.p_img_addlinker);
			imgGotoLiner=(ImageView)view.findViewById(R.id.p_img_gotolinker);
		}
		// Exactly one of the two contact icons is visible: go-to for a known contact, add
		// otherwise.
		if (isContact){
			imgGotoLiner.setVisibility(View.VISIBLE);
			imgAdd.setVisibility(View.GONE);
		}else{
			imgGotoLiner.setVisibility(View.GONE);
			imgAdd.setVisibility(View.VISIBLE);
		}
		imgPhone.setOnClickListener(itemClick);
		imgMsg.setOnClickListener(itemClick);
		imgAdd.setOnClickListener(itemClick);
		imgGotoLiner.setOnClickListener(itemClick);
		
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty drawable still gives the popup a non-null background, which PopupWindow relies
		// on for outside-touch and back-key dismissal on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		
	}
	/**
	 * A first-line popup drops straight below its anchor. Any other popup is shifted upward by a
	 * fixed offset chosen from the SDK level and the screen height. For example, SDK 15 or later
	 * with a height of 1280 pixels gives -230, and any height of 1024 or less gives -173.
	 * Global.VERSION_SDK must parse as an integer or Integer.valueOf throws.
	 */
	public void show(View view) {
		if(isFirstLine){
			this.showAsDropDown(view);
		}else{
			if(Integer.valueOf(Global.VERSION_SDK)>=15){
				if(GuideProvider.getheightPixels(context)>1024){
					this.showAsDropDown(view,0,-230);
				}else{
					this.showAsDropDown(view,0,-173);
				}
			}else{
				if(GuideProvider.getheightPixels(context)>1024){
					this.showAsDropDown(view,0,-273);
				}else{
					this.showAsDropDown(view,0,-173);
				}
			}
			
		}
	}
	
	View.OnClickListener itemClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A new Message and Bundle are built on every tap; the receiver reads the keys
			// "contactId" and "number".
			Message msg =new Message();
			Bundle b=new Bundle();
			b.putInt("contactId", contactId);
			b.putString("number", number);
			msg.setData(b);
			switch (v.getId()) {
			case R.id.p_img_phone:
				msg.what=H_PHONE;
				handler.sendMessage(msg);
				break;
			case R.id.p_img_msg:
				msg.what=H_MSG;
				handler.sendMessage(msg);
				break;
			case R.id.p_img_gotolinker:
				msg.what=H_GOTOLINKER;
				handler.sendMessage(msg);
				break;
			case R.id.p_img_addlinker:
				msg.what=H_ADDLINKER;
				handler.sendMessage(msg);
				break;

			default:
				break;
			}
			// Runs after the switch, so the popup closes on any tap, including an id no case
			// matches.
			dismiss();
		}
	};

}
