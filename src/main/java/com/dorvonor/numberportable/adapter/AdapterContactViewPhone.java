/*
 * Lists one contact's phone numbers, each row with a type label, the number, a message icon and a
 * call area. The message icon goes through gotoSendMessage, which opens the existing conversation
 * for the number or a new-message screen. The call area goes through showCallMenu, which either
 * asks for confirmation in a popup anchored on the given layout or dials at once, depending on a
 * saved setting. Both paths read the selected vice number from the application object and log
 * analytics that tell CallingID "0" apart from other ids.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.EditorContactUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;
import com.dorvonor.numberportable.view.ContactsEditText.MyContact;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterContactViewPhone extends BaseAdapter {
	/**
	 * Each map needs a "type" entry holding an integer string, which is parsed for the type label,
	 * and a "number" entry. The list size also picks the icon backgrounds and gates the
	 * contact-name lookup in gotoSendMessage.
	 */
	public List<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private Context context;
	private MenuPopupWindow callMenu;
	private View layoutmain;
	private String contactName;
	public AdapterContactViewPhone(List<HashMap<String, String>> list,
			Context context,View layout,String name) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutmain = layout;
		this.contactName = name;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the map.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = inflater.inflate(R.layout.item_contact_phone, parent, false);
		}else{
			v = convertView;
		}
		final HashMap<String, String> map = list.get(pos);
		
		TextView type = (TextView)v.findViewById(R.id.txt_mobile);
		final TextView number = (TextView)v.findViewById(R.id.txt_mobile_value);
		type.setText(EditorContactUtil.getPhoneTypeName(context, Integer.parseInt(map.get("type"))));
		number.setText(map.get("number"));
		RelativeLayout layoutCall = (RelativeLayout) v.findViewById(R.id.layoutCall);
		
		
		ImageView info = (ImageView) v.findViewById(R.id.img_icon_news);
		
		// Icon backgrounds form a grouped column: a lone row gets sms4, and otherwise the first
		// row gets sms1, the last sms3 and any rows between sms2. With three numbers, positions 0,
		// 1 and 2 get sms1, sms2 and sms3.
		if (list.size() == 1) {     //只有一个
			info.setBackgroundResource(R.drawable.selector_contact_sms4);
		} else if(list.size() == 2) {
			if (pos == 0) {
				info.setBackgroundResource(R.drawable.selector_contact_sms1);
			} else {
				info.setBackgroundResource(R.drawable.selector_contact_sms3);
			}
		} else if(list.size() > 2) {
			if (pos == 0) {
				info.setBackgroundResource(R.drawable.selector_contact_sms1);
			} else if(pos > 0 && pos < list.size() - 1) {
				info.setBackgroundResource(R.drawable.selector_contact_sms2);
			} else {
				info.setBackgroundResource(R.drawable.selector_contact_sms3);
			}
		}
		
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {	
				gotoSendMessage(number.getText().toString());
			}
		});
		
		layoutCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected vice number is read at click time, so a selection change made after
				// binding still applies.
				AndroidApplication application = (AndroidApplication)context.getApplicationContext();
        		ViceNumberInfo vInfo = application.getSelectedViceNumber();
        		showCallMenu(vInfo,contactName,number.getText().toString(), layoutmain);
			}
		});
		return v;
	}
	/**
	 * 指定字符串显示方式
	 * @param matchString
	 * @param string
	 */
	public SpannableStringBuilder setTextStyle(String matchString, String string) {
		// Colours only the first occurrence of matchString and returns the text unstyled when it
		// is absent. showCallMenu passes the nickname or main-number label that follows a
		// three-character prefix in msg, so the span starts at index 3.
		SpannableStringBuilder color = new SpannableStringBuilder(string);
		int start = string.indexOf(matchString);
		try {
			if (start >= 0) {
				color.setSpan(
						new ForegroundColorSpan(context.getResources()
								.getColor(R.color.call_vice_name)), start,
						start + matchString.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return color;
	}
	/**
	 * The title uses the number alone when name is null or empty, and otherwise the name with the
	 * number in parentheses. With no vice number, the message and highlight use the fixed
	 * main-number label and no analytics event is sent.
	 */
	private void showCallMenu(final ViceNumberInfo vice,String name,final String number,View layoutmain) {
		final String text = vice != null ? vice.NickName+" "+vice.Number : "主号";
		final String msg = "确认用"+text+"呼出?";
		String title;
		if (name == null || "".equals(name)) {
		    title = "呼叫  "+number;
		} else {
		    title = "呼叫  "+name+"  ("+number+")";
		    name = "  ("+number+")";
		}
		
		SpannableStringBuilder builder = setTextStyle(vice != null ? vice.NickName : "主号", msg);
		if(vice != null){
			if(vice.CallingID.equals("0")){
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Contact_MainCall);// 统计主副号
			}else{
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Contact_ViceCall);// 统计主副号
			}
		}
		// 判断是否显示弹窗
		if(SettingUtil.getCallWindow(context)){
			// callMenu is kept in a field so this listener can hide it. Any button closes the
			// popup, but only btn_confirm records the choice through IsCallWin and dials, using
			// the vice number selected at that moment rather than vice.
			callMenu = new MenuPopupWindow(context,title,builder,new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					int id = clicked.getId();
					if (id == R.id.btn_confirm){
						callMenu.IsCallWin(context);
						AndroidApplication application = (AndroidApplication)context.getApplicationContext();
		        		ViceNumberInfo viceNumberInfo = application.getSelectedViceNumber();
		        		UtilCall.call(context, number,viceNumberInfo);
					}
					callMenu.hide();
				}
			});
			callMenu.show(layoutmain);
		}else{
			// Without the popup, the call uses the vice passed in, which is null when no vice
			// number is selected.
			UtilCall.call(context, number,vice);
		}
	}
	/**
	 * 跳转发短信页面
	 * @param longClickNumber
	 */
	public void gotoSendMessage(String longClickNumber) {
		AndroidApplication application = (AndroidApplication)context.getApplicationContext();
		final ViceNumberInfo vni = application.getSelectedViceNumber();
		if(vni != null){
			if(vni.CallingID.equals("0")){
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Contact_MainMsg);// 统计主副号
			}else{
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Contact_ViceMsg);// 统计主副号
			}
		}
		HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();
		int threadID = ThreadMsgMenuUtil.getThreadIDByPhoneNumber(context, longClickNumber);
		String address = longClickNumber;
		// A positive thread id means a conversation already exists for this number.
		if(threadID > 0){			//存在会话
			ThreadMsgBean tmb = new ThreadMsgBean();
			String display_name = address;
			// Both slots start as the full, untrimmed number. Slot 1 becomes the contact's display
			// name when the lookup finds an entry, which holds an Integer id at index 0 and a
			// String name at index 1.
			String[] addressToNameArray = {display_name,display_name};
			tmb.setThreadId(threadID);
			int numberLength = address.length();
			// Contacts are keyed by the last 11 characters: a 14-character number keeps characters
			// 3 through 13, while shorter numbers are used whole.
			if(numberLength > 11){
				address = address.substring(numberLength-11, numberLength);
			}
			Object[] contactInfos = contactsIdNumberMap.get(address);
			if(contactInfos != null){
				int contactId = (Integer) contactInfos[0];
				display_name = (String) contactInfos[1];
				addressToNameArray[1] = display_name;
				tmb.setContactId(contactId);
			}
			tmb.setAddressToNameArray(addressToNameArray);
			startConversationShowActivity(tmb,vni);
		}else{  //不存在会话
			int numberLength = address.length();
			if(numberLength > 11){
				address = address.substring(numberLength-11, numberLength);
			}
			MyContact myContact = new MyContact(longClickNumber, longClickNumber);
			Object[] contactInfos = contactsIdNumberMap.get(address);
			// The display name is applied only when this contact has exactly one number; otherwise
			// the recipient keeps the raw number as its name.
			if(list.size() == 1 && contactInfos != null){
				String display_name = (String) contactInfos[1];
				myContact.name = display_name;
			}
			startCreateMessageActivity(myContact,vni);
		}
	}
	private void startCreateMessageActivity(MyContact myContact,ViceNumberInfo vni) {
		Intent intent = new Intent();
		intent.putExtra("myContact", myContact);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(context, ActivityCreateMessage.class);
		// NEW_TASK lets the activity start from a context that is not an Activity, and CLEAR_TOP
		// removes activities above an existing instance of the target.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	private void startConversationShowActivity(ThreadMsgBean tmb,ViceNumberInfo vni) {
		ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(context, false);
		Intent intent = new Intent();
		intent.putExtra("ViceNumberInfo", vni);
		intent.putExtra("viceNumbers", list);
		intent.putExtra("threadMsgBean", tmb);
		intent.setClass(context, ActivityConversationShow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
}
