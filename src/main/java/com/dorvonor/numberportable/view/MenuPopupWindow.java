/*
 * Builds modal PopupWindow dialogs of several kinds from layout resources: a titled menu list, a
 * prompt with cancel and confirm buttons (optionally with a checkbox), a single-choice list of
 * numbers, and a bottom bar of image buttons. Every constructor inflates its layout, binds
 * listeners, then calls initPopWindow, which wraps the view in a full-screen focusable PopupWindow
 * that the Menu key dismisses. Callers then use show to place it, centred or at the bottom for the
 * image bar, and hide or dismiss to close it. The selection list reports its choice through the
 * public whichSelect field, and IsCallWin reads the prompt's checkbox after the user answers.
 */
package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityBase;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.ActivityMain;
import com.dorvonor.numberportable.ActivityNumberManagerSetting;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.adapter.AdapterMenuNumberList;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow {
	/**
	 * Created only by initPopWindow, which each constructor calls last; show, hide and isShow
	 * assume it already exists.
	 */
	private PopupWindow menuPopUp;
	private TextView menu_pop_title;
	public ListView listView;
	private LayoutInflater inflater;
	/**
	 * Exit prompt created when the exit image is tapped; kept in a field so the prompt's own click
	 * listener can hide it.
	 */
	private MenuPopupWindow exitPw;
	/**
	 * True only for the image-button bar; show uses it to choose bottom placement instead of
	 * centred.
	 */
	private boolean isViewMenu = false;
	/**
	 * Set only by the two prompt constructors that reveal the checkbox row; stays null otherwise,
	 * which IsCallWin checks.
	 */
	private CheckBox callWin = null;
	/**
	 * Nickname of the item last picked in the selection list, written by both the row click and
	 * the row checkbox; null until the user picks one.
	 */
	public String whichSelect;

	/**
	 * Shows the strings through AdapterMenuNumberList; the isNumber flag is not read.
	 */
	public MenuPopupWindow(Context context, String title,List<String> menuItems, OnItemClickListener onItemClicklistener, boolean isNumber){
		isViewMenu = false;
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_menu_popup, null);
		menu_pop_title = (TextView)view.findViewById(R.id.menu_pop_title);
		menu_pop_title.setText(title);
		listView = (ListView)view.findViewById(R.id.lv_menus);
		listView.setAdapter(new AdapterMenuNumberList(context, menuItems));
		listView.setOnItemClickListener(onItemClicklistener);
		initPopWindow(view);
	}
	public MenuPopupWindow(Context context,String title,String[] menuItems,OnItemClickListener onItemClicklistener){
		isViewMenu = false;
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_menu_popup, null);
		menu_pop_title = (TextView)view.findViewById(R.id.menu_pop_title);
		menu_pop_title.setText(title);
		// Lets a long title scroll inside its TextView instead of being cut off.
		menu_pop_title.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		listView = (ListView) view.findViewById(R.id.lv_menus);
		listView.setAdapter(new MenuItemsAdapter(menuItems));
		listView.setOnItemClickListener(onItemClicklistener);
		initPopWindow(view);
	}
	
	/**
	 * Prompt with a message and two buttons sharing one listener, which tells them apart by view
	 * id (btn_cancel, btn_confirm). An empty title keeps whatever text the layout provides.
	 */
	public MenuPopupWindow(Context context,String title,String deletedInfo,OnClickListener onClicklistener){
		
		isViewMenu = false;
		inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.layout_deleted_popup_prompt, null);
		
		menu_pop_title = (TextView)view.findViewById(R.id.menu_pop_title);
		
		if(!("").equals(title)){
			
			menu_pop_title.setText(title);
		}
		
		TextView tv_deleted_info = (TextView)view.findViewById(R.id.tv_deleted_info);
		tv_deleted_info.setText(deletedInfo);
	
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(onClicklistener);
		
		Button confirm = (Button) view.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(onClicklistener);
		
		initPopWindow(view);
	}
	
	/**
	 * Same prompt with styled message text, plus the checkbox row made visible so IsCallWin can
	 * read it after the user answers.
	 */
	public MenuPopupWindow(Context context,String title,SpannableStringBuilder deletedInfo,OnClickListener onClicklistener){
		
		isViewMenu = false;
		inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.layout_deleted_popup_prompt, null);
		
		menu_pop_title = (TextView)view.findViewById(R.id.menu_pop_title);
		
		if(!("").equals(title)){      
			
			menu_pop_title.setText(title);
		}
		LinearLayout isCheck = (LinearLayout) view.findViewById(R.id.callWin_layout);
		isCheck.setVisibility(View.VISIBLE);
		
		callWin = (CheckBox) view.findViewById(R.id.callWIN_check);
		
		TextView tv_deleted_info = (TextView)view.findViewById(R.id.tv_deleted_info);
		tv_deleted_info.setText(deletedInfo);
	
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(onClicklistener);
		
		Button confirm = (Button) view.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(onClicklistener);
		
		initPopWindow(view);
	}
	
	/**
	 * Title given as styled text; a null title keeps the layout's own text.
	 */
	public MenuPopupWindow(Context context,SpannableStringBuilder ssbTitle,SpannableStringBuilder deletedInfo,OnClickListener onClicklistener){
		
		isViewMenu = false;
		inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.layout_deleted_popup_prompt, null);
		
		menu_pop_title = (TextView)view.findViewById(R.id.menu_pop_title);
		
		if(ssbTitle != null){  
			
			menu_pop_title.setText(ssbTitle);
		}
		LinearLayout isCheck = (LinearLayout) view.findViewById(R.id.callWin_layout);
		isCheck.setVisibility(View.VISIBLE);
		
		callWin = (CheckBox) view.findViewById(R.id.callWIN_check);
		
		TextView tv_deleted_info = (TextView)view.findViewById(R.id.tv_deleted_info);
		tv_deleted_info.setText(deletedInfo);
	
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(onClicklistener);
		
		Button confirm = (Button) view.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(onClicklistener);
		
		initPopWindow(view);
	}
	
	/**
	 * Stores the setting only when the checkbox exists and is ticked; an unticked box or a prompt
	 * without one changes nothing, so this never clears the setting.
	 */
	public void IsCallWin(Context ctx){
		if(callWin != null){
			if(callWin.isChecked()){
				SettingUtil.setCallWindow(ctx);
			}
		}
	}
	
	/**
	 * Single-choice list of ViceNumberInfo items; forSelect is not read. The caller's listener
	 * receives the cancelBtn and okBtn clicks and reads whichSelect to learn the choice.
	 */
	public MenuPopupWindow(Context context,String title,String forSelect,List menuItems,OnClickListener onClicklistener){
		isViewMenu = false;
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_menu_popup_contact_selectvice, null);
		
		listView = (ListView) view.findViewById(R.id.lv_menus);
		
		
		final MenuItemsAdapterForSelect adapter = new MenuItemsAdapterForSelect(menuItems, this, context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// The row's tag is the item's nickname, set in
						// MenuItemsAdapterForSelect.getView; storing it in adapter.select and
						// redrawing ticks only the matching row.
						String id = arg1.getTag().toString();
						adapter.select = id;
						whichSelect = id;
						adapter.notifyDataSetChanged();
					}
				});
		
		Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(onClicklistener);
		
		Button okBtn = (Button)view.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(onClicklistener);
		
		initPopWindow(view);
	}

	/**
	 * Bottom menu of image buttons: the first uses the given listener,
	 * the second opens the settings and the third asks whether to exit.
	 */
	public MenuPopupWindow(final Context context,boolean hasThreads,int[] menuItemResIds,OnClickListener onClicklistener) {
		isViewMenu = true;
		inflater = LayoutInflater.from(context);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_view_menu_popup, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
		
		// Children 2 and 3 are always hidden; without threads, children 0 and 1 are hidden as
		// well.
		layout.getChildAt(2).setVisibility(View.GONE);
		layout.getChildAt(3).setVisibility(View.GONE);
		if(!hasThreads){
			layout.getChildAt(0).setVisibility(View.GONE);
			layout.getChildAt(1).setVisibility(View.GONE);
		}
		
		// Images sit at even child indexes, so item i uses child i*2: three ids fill children 0, 2
		// and 4. Each image gets id i so the shared listener can switch on it; for i=1 that is
		// child 2, hidden above.
		for(int i=0;i < menuItemResIds.length;i++){
			ImageView image = (ImageView) layout.getChildAt(i*2);
			image.setId(i);
			image.setImageResource(menuItemResIds[i]);
			// Only the first image goes to the caller's listener; the others are handled by the
			// listener built here.
			if(i == 0){
				image.setOnClickListener(onClicklistener);
			}else{
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Closes the bar before opening the settings screen or the exit prompt.
						hide();
						switch (v.getId()) {
						case 1:
							Intent intent = new Intent(context,ActivityNumberManagerSetting.class);
							context.startActivity(intent);
							break;
						case 2:
							// Exit prompt reuses the string-message constructor; both of its
							// buttons land here, and it hides after either.
							exitPw = new MenuPopupWindow(context, context.getString(R.string.msg_prompt), context.getString(R.string.global_ifExit), new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.btn_confirm:
										// Only these three activity classes are cast to
										// ActivityBase and told to exit; from any other context,
										// confirm just closes the prompt.
										if(context.getClass() == ActivityMain.class ||
											context.getClass() == ActivityConversationShow.class ||
											context.getClass() == ActivityCreateMessage.class){
											((ActivityBase)context).exit();
										}
									default:
										break;
									}
									exitPw.hide();
								}
							});
							exitPw.show(v);
						default:
							break;
						}
					}
				});
			}
		}
		initPopWindow(view);
	}

	private void initPopWindow(View view) {
		// Fills the parent and is focusable so the key listener below receives key events.
		menuPopUp = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		menuPopUp.setFocusable(true);
		menuPopUp.setOutsideTouchable(false);
		menuPopUp.setBackgroundDrawable(new BitmapDrawable());
		menuPopUp.setBackgroundDrawable(new ColorDrawable(R.color.global_menu_touming));
		// The view must take focus in touch mode, or the Menu key would not reach onKey while the
		// popup shows.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyDownOfMenu = false;
				
				// Menu closes a showing popup and is reported as handled; any other key returns
				// false and passes on.
				if(keyCode == KeyEvent.KEYCODE_MENU && menuPopUp.isShowing()) {
					menuPopUp.dismiss();
					isKeyDownOfMenu = true;
				}
				return isKeyDownOfMenu;
			}
		});

		// The interceptor returns false, so every touch goes on to the popup's normal handling.
		TosatTouchInterceptor tosatTouchInterceptor = new MenuPopupWindow.TosatTouchInterceptor();
		menuPopUp.setTouchInterceptor(tosatTouchInterceptor);
	}
	
	public void show(View root) {
		// Does nothing when already showing, so repeated calls never open a second window.
		if(!menuPopUp.isShowing() && !isViewMenu){
			menuPopUp.showAtLocation(root, Gravity.CENTER, 0, 0);
		}else if(!menuPopUp.isShowing() && isViewMenu){
			menuPopUp.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	public void hide(){
		if(menuPopUp.isShowing()){
			menuPopUp.dismiss();
		}
	}
	
	/**
	 * Unlike hide, dismisses without checking isShowing, guarding only against a null window.
	 */
	public void dismiss(){
		if(menuPopUp != null){
			menuPopUp.dismiss();
		}
	}
	
	public boolean isShow(){
		return menuPopUp.isShowing();
	}
	
	private class TosatTouchInterceptor implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
		
	}
	
	/**
	 * Adapter for the String[] menu constructor.
	 */
	class MenuItemsAdapter extends BaseAdapter {
		String[] menuItems;
		
		public MenuItemsAdapter(String[] menuItems) {
			this.menuItems = menuItems;
		}
		
		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return menuItems[position];
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; click listeners rely on the position argument instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call, ignoring convertView.
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.layout_menu_item, null);
			TextView tv = (TextView) vg.getChildAt(0);
			// Background depends on the row's place so the list reads as one group: a single item
			// gets its own style, otherwise with three items positions 0, 1 and 2 get first,
			// center and last.
			if(getCount() == 1){
				vg.setBackgroundResource(R.drawable.selector_listview_item_only_one);
			}else if(position == 0){
				vg.setBackgroundResource(R.drawable.selector_listview_item_first);
			}else if(position == (getCount() - 1)){
				vg.setBackgroundResource(R.drawable.selector_listview_item_last);
			}else{
				vg.setBackgroundResource(R.drawable.selector_listview_item_center);
			}
			tv.setText(new StringBuilder().append(menuItems[position]).toString());
			return vg;
		}
	}
	
	/**
	 * Adapter behind the selection list; select holds the nickname of the ticked row and is
	 * compared with each row's tag when rows are redrawn.
	 */
	class MenuItemsAdapterForSelect extends BaseAdapter {
	
		List menuItems;
		public String select;
		MenuPopupWindow menuPopup;
		Context context;
		public MenuItemsAdapterForSelect(List menuItems,MenuPopupWindow menuPopup,Context context) {
			this.menuItems = menuItems;
			this.menuPopup = menuPopup;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.layout_menu_item_contact_selectvice, null);
			final CheckBox checkbox = (CheckBox) vg.findViewById(R.id.contact_item_selected);
			// The nickname is the selection key, so items sharing a nickname are ticked together.
			vg.setTag(((ViceNumberInfo)menuItems.get(position)).NickName);
			if(vg.getTag().equals(select)){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
			// Tapping the checkbox does the same as tapping the row, keeping adapter and popup
			// selection in step.
			checkbox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String id = vg.getTag().toString();
					select = id;
					menuPopup.whichSelect = id;
					notifyDataSetChanged();
				}
			});
		
			TextView name = (TextView) vg.findViewById(R.id.name);
			// For the item whose nickname is the literal "主号", the shown name comes from
			// NumberNameProvider: the entry with CallingID "0" gives its nickname, or the item's
			// own nickname if that is empty. The loop never breaks, so the last matching entry
			// wins; with no match the name view keeps its layout text.
			if(((ViceNumberInfo)menuItems.get(position)).NickName.equals("主号")){
				// The context is cast to Activity here, so this list must be built with an
				// Activity.
				ArrayList<ViceNumberInfo> vices = NumberNameProvider.query((Activity)context);
				for(int i = 0; i<vices.size();i++){
					ViceNumberInfo vice = vices.get(i);
					if(vice.CallingID.equals("0")){
						if("".equals(vice.NickName)){
							name.setText( ((ViceNumberInfo)menuItems.get(position)).NickName);
						}else{
					name.setText(vice.NickName);
						}
					}
				}
			}
			else
				name.setText( ((ViceNumberInfo)menuItems.get(position)).NickName);
			
			
			TextView number = (TextView) vg.findViewById(R.id.number);
			number.setText(((ViceNumberInfo)menuItems.get(position)).Number);
			
			return vg;
		}
	}
}
