/*
 * Binds call-log cursor rows into list items that show a name or number, a relative time, an
 * avatar, a call-type icon and a per-number call count. On SDK levels above 12 the counts come
 * from two maps filled by querying the system call log. When the content changes, GetCountTask
 * rebuilds those maps in the background and then calls notifyDataSetChanged. The row whose cursor
 * position equals mySelect expands an option menu with call, message, call-detail and contact
 * actions. Call actions go through showCallMenu, which may show a confirmation popup before call()
 * places the call.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityCallDetail;
import com.dorvonor.numberportable.ActivityContact;
import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;
import com.dorvonor.numberportable.util.UtilDate;
import com.dorvonor.numberportable.view.ContactsEditText;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdapterCall extends CursorAdapter {

	/**
	 * Parsed from Global.VERSION_SDK only by the first constructor. With the second constructor it
	 * stays 0, so bindView reads counts from the cursor's last column and GetCountTask does
	 * nothing.
	 */
	private int version_sdk = 0;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Overwritten for each bound row. today is captured once at construction, so relative times
	 * are measured against construction time rather than bind time.
	 */
	private Long time;
	private Long today;
	private AndroidApplication androidApp;

	/**
	 * Keyed by the raw call-log number, not the normalized getNumber form. Missed calls are
	 * counted here and every other call type in inAndOutCountMap, and bindView looks both maps up
	 * with the same raw number.
	 */
	private Map<String, Integer> missedCountMap = new HashMap<String, Integer>();
	private Map<String, Integer> inAndOutCountMap = new HashMap<String, Integer>();
	
	/**
	 * Cursor position of the expanded row; -1 means no row is expanded.
	 */
	public int mySelect = -1; // 列表当前选中的项

	private Handler handler ;
	
	public int getMySelect() {
		return mySelect;
	}

	/**
	 * Selecting the same position again collapses it: with mySelect at 3, setMySelect(3) gives -1
	 * and setMySelect(5) gives 5. The list still has to be redrawn by the caller.
	 */
	public void setMySelect(int mySelect) {
		if (this.mySelect==mySelect) {
			this.mySelect = -1; // 全部不选中
		}else{
			this.mySelect = mySelect;
		}
	}
	
	/**
	 * Shared per-row flag, written near the start of bindView and read later in the same call to
	 * pick the details button. It is only meaningful within one bind.
	 */
	private boolean isContact = false;
	
	/**
	 * Fills the count maps synchronously on the calling thread before the first bind, so the first
	 * rows already show counts.
	 */
	public AdapterCall(Context context, Cursor c,Handler myhandler, AndroidApplication androidApp) {
		super(context, c);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		today = new Date().getTime();
		this.handler = myhandler;
		this.androidApp = androidApp;

		if (Global.VERSION_SDK != null && !"".equals(Global.VERSION_SDK)) {
			version_sdk = Integer.parseInt(Global.VERSION_SDK);
		}
		updateNumberCountMap();
	}

	/**
	 * Creates the adapter with no cursor, takes the application from the context and leaves the
	 * count maps empty.
	 */
	public AdapterCall(Context context, Handler myhandler) {
		super(context, null);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		today = new Date().getTime();
		this.handler = myhandler;
		this.androidApp = (AndroidApplication) context.getApplicationContext();
	}

	/**
	 * Clears both maps and refills them from a full call-log scan. For example, a number with two
	 * missed calls and one outgoing call ends with 2 in missedCountMap and 1 in inAndOutCountMap.
	 * Any exception is printed and swallowed, which can leave the maps partly filled.
	 */
	@SuppressWarnings("deprecation")
	public void updateNumberCountMap() {

		if (version_sdk > 12) {
			try{
				missedCountMap.clear();
				inAndOutCountMap.clear();
				// Only NUMBER and TYPE are projected, so they are read back at indices 0 and 1.
				Cursor c = context.getContentResolver().query(
						CallLog.Calls.CONTENT_URI,
						new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE },
						null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
				if (c != null) {
					while (c.moveToNext()) {
						// Rows with a null number are skipped and never counted.
						if (c.getString(0) != null) {
							int cType = c.getInt(1);
							if (cType == CallLog.Calls.MISSED_TYPE) {
								if (missedCountMap.containsKey(c.getString(0))) {
									missedCountMap.put(c.getString(0),
											missedCountMap.get(c.getString(0)) + 1);
								} else {
									missedCountMap.put(c.getString(0), 1);
								}
							} else {
								if (inAndOutCountMap.containsKey(c.getString(0))) {
									inAndOutCountMap.put(c.getString(0),
											inAndOutCountMap.get(c.getString(0)) + 1);
								} else {
									inAndOutCountMap.put(c.getString(0), 1);
								}
							}
						}
					}
					c.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After this runs, bindView falls back to showing "(1)" for every row until the maps are
	 * rebuilt.
	 */
	public void recycle() {
		missedCountMap.clear();
		inAndOutCountMap.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	/**
	 * Normalizes a number for display and lookups. Null becomes "", and values starting with "-"
	 * are returned unchanged and untrimmed. Prefixes are stripped only when the number is longer
	 * than 11 characters, for example "+8613800000000" becomes "13800000000". Stripped results are
	 * returned without trimming, and only unstripped numbers are trimmed.
	 */
	public String getNumber(String phoneNumber) {

		String number = "";
		if (phoneNumber != null && phoneNumber.startsWith("-")) {
			number = phoneNumber;
		} else {
			if (phoneNumber != null && phoneNumber.length() > 11) {
				if (phoneNumber.startsWith("086")) {
					return phoneNumber.replaceFirst("086", "");
				} else if (phoneNumber.startsWith("+86")) {
					// Unlike the other branches, replace removes every occurrence of "+86", not
					// just the leading one.
					return phoneNumber.replace("+86", "");
				} else if (phoneNumber.startsWith("86")) {
					return phoneNumber.replaceFirst("86", "");
				} else if (phoneNumber.startsWith("12593")) {
					return phoneNumber.replaceFirst("12593", "");
				} else if (phoneNumber.startsWith("12520")) {
					return phoneNumber.replaceFirst("12520", "");
				}else if (phoneNumber.startsWith("106583681")&&phoneNumber.length()>=19) {
					return phoneNumber.replaceFirst("106583681", "");
				}else if (phoneNumber.startsWith("106583682")&&phoneNumber.length()>=19) {
					return phoneNumber.replaceFirst("106583682", "");
				}else if (phoneNumber.startsWith("106583683")&&phoneNumber.length()>=19) {
					return phoneNumber.replaceFirst("106583683", "");
				}else if (phoneNumber.startsWith("02012559951")&&phoneNumber.length()>=11) {
					return phoneNumber.replaceFirst("02012559951", "");
				}else if (phoneNumber.startsWith("02012559952")&&phoneNumber.length()>=11) {
					return phoneNumber.replaceFirst("02012559952", "");
				}else if (phoneNumber.startsWith("02012559953")&&phoneNumber.length()>=11) {
					return phoneNumber.replaceFirst("02012559953", "");
				}

			}
			if (phoneNumber != null) {
				number = phoneNumber.trim();
			}
		}
		return number;
	}

	@Override
	protected void onContentChanged() {
		// A new task is started on every content change. It recounts off the UI thread and then
		// notifies, so rows are rebound again once fresh counts exist.
		GetCountTask task = new GetCountTask();
		task.execute();
		super.onContentChanged();
	}
	
	/**
	 * Shared map from MessagesViewPager, captured when the adapter is created. bindView looks it
	 * up with getNumber keys, and each value holds the contact id at index 0 and the display name
	 * at index 1.
	 */
	private HashMap<String,Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();
	
	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		Holder holder = (Holder) view.getTag();
		String number = cursor.getString(1);// 号码
		String name = cursor.getString(4);
		int type = cursor.getInt(3);
		int contactId = -1;
		
		// With no cached name, the contact map decides the display. A match shows the contact name
		// above the raw number, and a miss shows the normalized number above the "未知号码" label. The
		// row counts as a contact only when the matched id is positive.
		if (name == null || "".equals(name)) {
			isContact = false;
			name = getNumber(number);

			Object[] contactInfo = contactsIdNumberMap.get(getNumber(number));
			if (contactInfo!=null && contactInfo.length>0) {
				contactId = Integer.parseInt(contactInfo[0].toString());
				//如果有联系人，是有名字的
				holder.txtName.setText((String) contactInfo[1]);
				holder.txtNumber.setText(number);
				if (contactId > 0) {
					isContact = true;
				}
			}else {
				holder.txtName.setText(name);
				holder.txtNumber.setText("未知号码");
			}
		} else {
			// A cached name alone does not make the row a contact. The number must still be found
			// in the contact map, or isContact is reset to false and the row is shown like a
			// stranger.
			isContact = true;
			// This color is overwritten below by the call-type branch, so it has no lasting
			// effect.
			holder.txtName.setTextColor(context.getResources().getColor(R.color.call_linker_name));
			if (name.startsWith("-")) {
				
				holder.txtName
				.setText("未知号码");
				holder.txtNumber
						.setText("未知号码");
			} else {
				Object[] contactInfo = contactsIdNumberMap.get(getNumber(number));
				if (contactInfo!=null && contactInfo.length>0) {
					 contactId = Integer.parseInt(contactInfo[0].toString());
					
					holder.txtName.setText((String) contactInfo[1]);
					holder.txtNumber.setText(number);
					
				}else {
					isContact = false;
					holder.txtName.setText(getNumber(number));
					holder.txtNumber
					.setText("未知号码");
				}
			}
		}

		// These finals are captured by the click listeners. finalName and menuName hold the cached
		// name or, when there is none, the normalized number, never the contact-map name.
		final String finalName = name;
		//根据记录找到contactid用于打开联系人信息
		final int cid = contactId;
		final String menuName = name;
		
		time = cursor.getLong(2);
		holder.txtTime.setText(UtilDate.getDate(today, time));
		
		/**
		 * 设置头像
		 */
		if(contactId > 0){
			int contactId2 =contactId;
			//目前的联系人是有contactid的，所以从contactid里去拿bitmap
			Bitmap photo = MessagesViewPager.getphotosMap().get(contactId2);
			
			if(photo != null){
				holder.imgHead.setImageBitmap(photo);
			}else{
				holder.imgHead.setImageResource(R.drawable.call_defperson_normal);
			}
		}else{
			holder.imgHead.setImageResource(R.drawable.call_defperson_normal);
		}

		// Type 1 is incoming and type 2 is outgoing. Any other value, including missed (3), gets
		// the failure icon and the unknown-number name color. Screens wider than 480 according to
		// getWp use the h_ drawable variants.
		if (type == 1) { // 来电
			if(androidApp.getWp() > 480){
				holder.imgType.setImageResource(R.drawable.h_dial_in);
			}else{
				holder.imgType.setImageResource(R.drawable.dial_in);
			}
			
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.call_linker_name));
		} else if (type == 2) { // 出电
			if(androidApp.getWp() > 480){
				holder.imgType.setImageResource(R.drawable.h_dial_out);
			}else{
				holder.imgType.setImageResource(R.drawable.dial_out);
			}
			
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.call_linker_name));
		} else { // error
			if(androidApp.getWp() > 480){
				holder.imgType.setImageResource(R.drawable.h_dial_in_failure);
			}else{
				holder.imgType.setImageResource(R.drawable.dial_in_failure);
			}
			
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.call_linker_unKnowNumber));
		}

		if(androidApp.getWp() > 480){
			holder.callOut.setImageResource(R.drawable.h_optcallout_selector);
		}else{
			holder.callOut.setImageResource(R.drawable.optcallout_selector);
		}
		
		// Missed calls (type 3) take their count from missedCountMap and all other types from
		// inAndOutCountMap. A number absent from its map shows "(1)", so on this path the count
		// text is always set.
		if (version_sdk > 12) {
			if (type == 3) { // 未接
				int cout = 1;
				if (missedCountMap.get(number) == null) {
					cout = 1;
				} else {
					cout = missedCountMap.get(number);
				}
				if (cout >= 1) {
					holder.txtCount.setText("("
							+ cout + ")");
				}
			} else {
				int cout = 1;
				if (inAndOutCountMap.get(number) == null) {
					cout = 1;
				} else {
					cout = inAndOutCountMap.get(number);
				}
				if (cout >= 1) {
					holder.txtCount.setText("("
							+ cout + ")");
				}
			}
		} else {
			// On older SDKs the cursor itself must carry the count as its last column, and the
			// text is set only when that count is at least 1.
			int cout = cursor.getInt(cursor.getColumnCount() - 1);
			if (cout >= 1) {
				holder.txtCount.setText("("
						+ cout + ")");
			}
		}

		// Only the selected row gets the option menu, and its listeners are attached again on each
		// bind. The inline dial button is hidden while the menu is shown.
		if (cursor.getPosition() == mySelect) { // 判断当前Item是否被选中；
			 // 显示菜单项
			
			/**
			 * 判断是陌生人还是联系人
			 */
			if(isContact){
				holder.optDetails.setImageResource(R.drawable.optdetail_menu);
				holder.optDetails.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoContact(cid);
						Log.e("star", "---------------------------------------"+cid);
					}
				});
			}else{
				// For strangers this button opens the new-contact screen with the normalized
				// number, after logging main or vice analytics according to the selected vice
				// number.
				holder.optDetails.setImageResource(R.drawable.optcn_menu);
				holder.optDetails.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViceNumberInfo vn = androidApp.getSelectedViceNumber();
						if (vn!=null) {
							if (vn.CallingID.equals("0")) {
								UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_MainContact);
							}else {
								UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_ViceContact);
							}
						}
						
						gotoNewContact(getNumber(number));
					}
				});
			}
			holder.optMenu.setVisibility(View.VISIBLE);
			holder.optCall.setOnClickListener(new View.OnClickListener() {
			
				
				@Override
				public void onClick(View v) {
					// The menu call button passes the normalized number, while the inline dial
					// button below passes the raw cursor number.
					showCallMenu(menuName,getNumber(number),v);
				}
			});
			holder.optMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					gotoSendMessage(getNumber(number));
				}
			});
			holder.optRecord.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail screen gets the raw number, the call type and finalName.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("number", number);
					bundle.putInt("callType", type);
					bundle.putString("name", finalName);
					intent.putExtras(bundle);
					intent.setClass(context, ActivityCallDetail.class);
					context.startActivity(intent);
				}
			});
			holder.callOut.setVisibility(View.GONE);
		} else {
			/**
			 * 隐藏菜单项
			 */
			holder.callOut.setVisibility(View.VISIBLE);
			holder.optMenu.setVisibility(View.GONE);
		}
		
		/**
		 * 点击拨号按钮，弹出呼叫菜单
		 */
		holder.callOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showCallMenu(menuName,number,view);
			}
		});
	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		Holder holder = new Holder();
		View view = inflater.inflate(R.layout.item_call_list, null);
		holder.imgHead = (ImageView) view.findViewById(R.id.call_imgHead);
		holder.txtName = (TextView) view.findViewById(R.id.call_txt_name);
		holder.txtNumber = (TextView) view.findViewById(R.id.call_txt_number);
		holder.txtTime = (TextView) view.findViewById(R.id.call_txt_time);
		holder.txtCount = (TextView) view.findViewById(R.id.call_txt_count);
		holder.imgType = (ImageView) view.findViewById(R.id.call_img_type);
		holder.callOut = (ImageView) view.findViewById(R.id.call_img_callOut);

		holder.optMenu = (LinearLayout) view.findViewById(R.id.call_opt_menu);
		holder.optCall = (ImageView) view.findViewById(R.id.opt_call);
		holder.optMessage = (ImageView) view.findViewById(R.id.opt_message);
		holder.optRecord = (ImageView) view.findViewById(R.id.opt_record);
		holder.optDetails = (ImageView) view.findViewById(R.id.opt_details);

		view.setTag(holder);
		return view;
	};

	/**
	 * Logs main-number or vice-number analytics based on whether CallingID is "0". It then strips
	 * the number prefix and hands the call to UtilCall with the selected vice number, which may be
	 * null.
	 */
	private void call(String number) {
		ViceNumberInfo vn = androidApp.getSelectedViceNumber();
		if (vn!=null) {
			if (vn.CallingID.equals("0")) {
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_MainCall);
			}else {
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_ViceCall);
			}
		}
		number = ContactProvider.removeNumberPrefix(number);
		UtilCall.call(context, number, vn);
	}

	/**
	 * Opens the existing conversation when a thread id above 0 is found for this number and vice
	 * number. Otherwise it opens the new-message screen. Both paths take the display name from the
	 * contact map using the formatAddress key.
	 */
	private void gotoSendMessage(String number) {
		ViceNumberInfo vni = androidApp.getSelectedViceNumber();
		// A null vice number skips analytics and the conversation lookup, which needs it.
		if (vni != null && vni.CallingID.equals("0")) {
			UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_MainMsg);
		}else if (vni != null) {
			UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_ViceMsg);
		}
		HashMap<String,Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();
		
		int tId = vni == null ? -1 : ThreadMsgMenuUtil.getThreadIDByPhoneNumberForCall(context, number,vni);
		String address = number;
		if(tId > 0){
			ThreadMsgBean tmb = new ThreadMsgBean();
			String display_name = address;
			
			// Both entries start as the number. The second is replaced by the contact name when
			// one is found; with no match, "13800000000" gives {"13800000000", "13800000000"}.
			String[] addressToNameArray = new String[]{display_name,display_name};
			tmb.setThreadId(tId);
			Object[] contactInfo = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));
			
			if (contactInfo != null) {
				// Unlike bindView, which parses toString, this casts index 0 straight to Integer.
				int contactId = (Integer) contactInfo[0];
				display_name = (String) contactInfo[1];
				addressToNameArray[1] = display_name;
				tmb.setContactId(contactId);
			}
			tmb.setAddressToNameArray(addressToNameArray);
			
			//不为0，则存在会话
			startConversationShowActivity(tmb,vni);
		}else{
			// Name and number both start as the number, and the name is replaced when the contact
			// map has an entry.
			ContactsEditText.MyContact myContact = new ContactsEditText.MyContact(number,number);
			Object[] contactInfo = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));
			
			if (contactInfo != null) {
				String  display_name = (String) contactInfo[1];
				myContact.name = display_name;
			}
			startCreateMessageActivity(myContact, vni);
		}
	}
	
	/**
	 * Sends the selected vice number, the full vice-number list and the thread bean. NEW_TASK
	 * allows starting from a non-activity context, and CLEAR_TOP removes activities above an
	 * existing instance.
	 */
	private void startConversationShowActivity(ThreadMsgBean tmb,ViceNumberInfo vni){
		ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(
				context, false);
		Intent intent = new Intent();
		intent.putExtra("ViceNumberInfo", vni);
		intent.putExtra("viceNumbers", list);
		intent.putExtra("threadMsgBean", tmb);
		intent.setClass(context, ActivityConversationShow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void startCreateMessageActivity(ContactsEditText.MyContact myContact, ViceNumberInfo vni){
		Intent intent = new Intent();
		intent.putExtra("myContact", myContact);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(context, ActivityCreateMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * The contact screen receives the number with its prefix removed under the key "phonenumber".
	 */
	private void gotoNewContact(String number) {
		Intent it = new Intent();
		Bundle bund = new Bundle();
		bund.putString("phonenumber", ContactProvider.removeNumberPrefix(number));
		it.putExtras(bund);
		it.setClass(context, ActivityContact.class);
		context.startActivity(it);
	}

	/**
	 * Sends the contact id as a String, together with the group name that ContactGroupProvider
	 * reports for that id.
	 */
	private void gotoContact(int contactId) {
		String whichViceGroup = ContactGroupProvider.getContactInWhichGroup(contactId);
		Intent i = new Intent();
		i.putExtra("contactid", String.valueOf(contactId));
		i.putExtra("groupname", whichViceGroup);
		i.setClass(context, ActivityContactView.class);
		context.startActivity(i);
	}

	/**
	 * Row view references looked up once in newView and reused on each bind.
	 */
	public final class Holder {
		public ImageView imgHead;
		public TextView txtName;
		public TextView txtNumber;
		public TextView txtTime;
		public TextView txtCount;
		public ImageView imgType;

		public ImageView callOut;
		public LinearLayout optMenu;
		public ImageView optCall;
		public ImageView optMessage;
		public ImageView optRecord;
		public ImageView optDetails;
	}

	/**
	 * Colors the first occurrence of key in value with the vice-name color and returns plain text
	 * when key is absent. For "确认用主号呼出?" with key "主号", index is 3 and the span covers 3 to 5.
	 * EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the color.
	 */
	public SpannableStringBuilder setTextStyle(String key, String value) {
		int index = value.indexOf(key);
		SpannableStringBuilder builder = new SpannableStringBuilder(value);
		if (index >= 0) {
			try {
				builder.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.call_vice_name)), index, key.length()
						+ index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder;
	}

	/**
	 * Same as setTextStyle but with the number-and-time color, and used to color the number inside
	 * the call title. For "呼叫  13800000000" the span covers 4 to 15.
	 */
	public SpannableStringBuilder setTitleTextStyle(String key, String value) {
		int index = value.indexOf(key);
		SpannableStringBuilder builder = new SpannableStringBuilder(value);
		if (index >= 0) {
			try {
				builder.setSpan(
						new ForegroundColorSpan(context.getResources()
								.getColor(R.color.call_linker_numberAndTime)),
						index, index + key.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder;
	}

	/**
	 * Kept as a field so the popup's click listener can reach and hide it. Each showCallMenu call
	 * replaces it.
	 */
	MenuPopupWindow callMenu;
	private ViceNumberInfo selectedViceNumber;

	
	/**
	 * When the call-window setting is on, a confirmation popup appears first; otherwise the call
	 * is placed at once. With no vice number selected, "主号" is shown.
	 */
	private void showCallMenu(String finalName,final String number, View v) {
		selectedViceNumber = androidApp.getSelectedViceNumber();
		String nickName = selectedViceNumber != null ? selectedViceNumber.NickName : "主号";
		// With a vice number this becomes its nickname, a space and its number, and it is embedded
		// in the confirmation text.
		String viceNickName = selectedViceNumber != null ? nickName+" "+selectedViceNumber.Number : nickName;
		
		String smstext = "确认用"+viceNickName+"呼出?";

		String callNumber="";
		String title = "";
		// A non-empty name gives a title of the name followed by the number in parentheses;
		// otherwise the title is just the number.
		if (finalName != null && !"".equals(finalName)) {
			title = "呼叫  " + finalName +"  "+ "(" + number + ")";
			callNumber = "  "+ "(" + number + ")";
		} else {
			title = "呼叫  " + number;
		}
		
		SpannableStringBuilder titleBuilder = setTitleTextStyle(number,title);
		SpannableStringBuilder builder = setTextStyle(nickName,smstext);
		if (SettingUtil.getCallWindow(context)) {
			callMenu = new MenuPopupWindow(context, titleBuilder,
					builder, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the confirm button places the call, and any click in the popup
							// hides it.
							if (v.getId() == R.id.btn_confirm) {
								callMenu.IsCallWin(context);
								AdapterCall.this.call(number);
							}
							callMenu.hide();
						}
					});
			callMenu.show(v);
		}else {
			AdapterCall.this.call(number);
		}
				
	}

	
	/**
	 * Null observers are ignored rather than passed to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer!=null) {
			super.unregisterDataSetObserver(observer);
		}
	};
	
	/**
	 * Recounts in the background and publishes progress so that notifyDataSetChanged runs on the
	 * UI thread. On SDK 12 and lower it returns without notifying, because counts then come from
	 * the cursor.
	 */
	public class GetCountTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (version_sdk > 12) {
				updateNumberCountMap();
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			AdapterCall.this.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}

	}
}
