/*
 * Handles taps on a contact's communication bar: a tap shows a CommunicationBarView popup, and
 * calling, messaging and contact screens are all reached through one Handler keyed on message
 * codes 1 to 4. Each instance keeps the contact id, number, group name and vice number list it was
 * built or initialised with. The currently selected vice number is read from the application
 * object at the moment of each action. Calls strip a number prefix and go to UtilCall, and
 * messaging opens the existing conversation or a new-message screen. Contacts with several numbers
 * first get a menu to pick one.
 */
package com.dorvonor.numberportable.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dorvonor.numberportable.ActivityContact;
import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.view.CommunicationBarView;
import com.dorvonor.numberportable.view.ContactsEditText;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunicationBarListener implements View.OnClickListener {
	private boolean isContact;
	private int contactId;
	private String number;
	Context context;
	String groupName;
	View view;
	ArrayList<ViceNumberInfo> viceNumbers;
	private CommunicationBarView cbv;
	private ViceNumberInfo selectedViceNumber;
	/**
	 * Static, so it is read from MessagesViewPager once when this class is initialised and shared
	 * by every instance; each value holds an Integer contact id at index 0 and a String display
	 * name at index 1.
	 */
	private static HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();
	private AndroidApplication androidApp;

	/**
	 * Leaves context and androidApp null, so initParams must run before any click or action method
	 * is used.
	 */
	public CommunicationBarListener() {
	}

	/**
	 * The context must be an Activity, because it is cast to one to query the vice number list.
	 */
	public CommunicationBarListener(Context context, boolean isContact, int contactId, String number, String groupName) {
		super();
		this.context = context;
		androidApp = (AndroidApplication) context.getApplicationContext();
		this.isContact = isContact;
		this.contactId = contactId;
		this.number = number;
		this.groupName = groupName;
		this.viceNumbers = NumberNameProvider.query((Activity) context);
	}

	public CommunicationBarListener(Context context, boolean isContact, int contactId, String number, String groupName, ArrayList<ViceNumberInfo> viceNumbers) {
		super();
		this.context = context;
		androidApp = (AndroidApplication) context.getApplicationContext();
		this.isContact = isContact;
		this.contactId = contactId;
		this.number = number;
		this.groupName = groupName;
		this.viceNumbers = viceNumbers;
	}

	public void gotoContact(int contactId) {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("contactid", String.valueOf(contactId));
		i.putExtras(bundle);
		i.setClass(context, ActivityContactView.class);
		context.startActivity(i);
	}

	public void gotoNewContact(String number) {
		Intent it = new Intent();
		Bundle bund = new Bundle();
		bund.putString("phonenumber", number);
		it.putExtras(bund);
		it.setClass(context, ActivityContact.class);
		context.startActivity(it);
	}

	/**
	 * The vice number is read at call time rather than at construction, so a later change of
	 * selection is honoured.
	 */
	public void call(String number) {
		selectedViceNumber = androidApp.getSelectedViceNumber();
		String s = ContactProvider.removeNumberPrefix(number);
		UtilCall.call(context, s, selectedViceNumber);

	}

	/**
	 * A positive thread id means a conversation already exists for the number; otherwise a
	 * new-message screen opens with the number as both number and name.
	 */
	private void gotoSendMessage(String longClickNumber) {
		int threadID = ThreadMsgMenuUtil.getThreadIDByPhoneNumber(context, longClickNumber);

		String address = ThreadMsgMenuUtil.formatAddress(longClickNumber);
		if (threadID > 0) {
			ThreadMsgBean tmb = new ThreadMsgBean();
			String display_name = address;
			// Both slots start as the formatted address; index 1 becomes the contact's display
			// name when the address is found in contactsIdNumberMap.
			String[] addressToNameArray = new String[] { display_name, display_name };

			tmb.setThreadId(threadID);
			Object[] contactInfos;

			// 添加显示用名称
			contactInfos = contactsIdNumberMap.get(address);
			if (contactInfos != null) {
				int contactId = (Integer) contactInfos[0];
				String display_name1 = (String) contactInfos[1];
				addressToNameArray[1] = display_name1;
				tmb.setContactId(contactId);
			}

			tmb.setAddressToNameArray(addressToNameArray);
			// 跳转到会话页面
			startConversationShowActivity(tmb, androidApp.getSelectedViceNumber());
		} else {
			ContactsEditText.MyContact myContact = new ContactsEditText.MyContact(longClickNumber, longClickNumber);
			Object[] contactInfos = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));
			if (contactInfos != null) {
				String display_name = (String) contactInfos[1];
				myContact.name = display_name;
			}
			startCreateMessageActivity(myContact, androidApp.getSelectedViceNumber());
		}
	}

	/**
	 * Numbers starting with a minus sign come back unchanged; otherwise one of three fixed
	 * prefixes is stripped, but only when the whole string has at least 19 characters, so a
	 * 19-character match yields 8 characters and an 18-character one is returned as is.
	 */
	public String getNumber(String number) {
		if (number.startsWith("-")) {
			return number;
		}
		if (number.startsWith("02012559951") && number.length() >= 19) {
			return number.replaceFirst("02012559951", "");
		}
		if (number.startsWith("02012559952") && number.length() >= 19) {
			return number.replaceFirst("02012559952", "");
		}
		if (number.startsWith("02012559953") && number.length() >= 19) {
			return number.replaceFirst("02012559953", "");
		}
		return number;
	}

	private void startConversationShowActivity(ThreadMsgBean tmb, ViceNumberInfo vni) {
		Intent intent = new Intent();
		intent.putExtra("ViceNumberInfo", androidApp.getSelectedViceNumber());
		intent.putExtra("viceNumbers", viceNumbers);
		intent.putExtra("threadMsgBean", tmb);
		intent.setClass(context, ActivityConversationShow.class);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context, and
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the screen by closing those above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void startCreateMessageActivity(ContactsEditText.MyContact myContact, ViceNumberInfo vni) {
		Intent intent = new Intent();
		intent.putExtra("myContact", myContact);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(context, ActivityCreateMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Rebinds a reused listener to another contact; it must precede onClick when the no-argument
	 * constructor was used.
	 */
	public void initParams(Context context, boolean isContact, int contactId, String number, String groupName, ArrayList<ViceNumberInfo> viceNumbers) {
		this.context = context;
		androidApp = (AndroidApplication) context.getApplicationContext();
		this.isContact = isContact;
		this.contactId = contactId;
		this.number = number;
		this.groupName = groupName;
		this.viceNumbers = viceNumbers;

	}

	@Override
	public void onClick(View v) {
		view = v;
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The view's on-screen top picks the popup's second constructor argument: above 200 pixels
		// passes false, 200 or less passes true.
		if (location[1] > 200) {
			cbv = new CommunicationBarView(context, false, isContact, contactId, number, handler);
		} else {
			cbv = new CommunicationBarView(context, true, isContact, contactId, number, handler);
		}

		cbv.setAnimationStyle(R.style.QuickActionBar_PopDown_Right);

		cbv.show(v);
	}

	/**
	 * Posts code 2 with this listener's contact id and number, and the Handler then picks the
	 * number and opens messaging.
	 */
	public void gotoSendMessage(View v) {
		view = v;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("contactId", contactId);
		data.putString("number", number);
		msg.setData(data);
		msg.what = 2;
		handler.sendMessage(msg);
	}

	public void callForContact(View v) {
		view = v;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("contactId", contactId);
		data.putString("number", number);
		msg.setData(data);
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private MenuPopupWindow numberMenu;

	/**
	 * Code 1 calls, 2 messages, 3 opens a new contact for the number and 4 shows the contact; this
	 * Handler is also handed to each CommunicationBarView built in onClick, and a missing
	 * contactId reads as 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			final int contactId = data.getInt("contactId");
			final String number = data.getString("number");
			switch (msg.what) {
			case 1:
				if (contactId > 0) {// 联系人
					final List<String> numbers = ContactProvider.getNumbersByContactId(context, contactId);
					if (numbers.size() > 1) {
						// Rebuilt each time, as for code 2, so it lists the current contact's numbers
						// and places a call.
						numberMenu = new MenuPopupWindow(context, "选择号码", numbers, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								numberMenu.hide();
								CommunicationBarListener.this.call(numbers.get(position));
							}
						}, false);
						numberMenu.show(view);
					} else {
						// With one or no stored numbers, the message's number wins unless empty;
						// an empty one falls back to the first stored number, or to an empty
						// string.
						if ("".equals(number)) {
							if (numbers.size() > 0)
								CommunicationBarListener.this.call(numbers.get(0));
							else
								CommunicationBarListener.this.call("");
						} else  {
							CommunicationBarListener.this.call(number);
						}
					}
				} else { // 非联系人
					CommunicationBarListener.this.call(number);
				}
				break;
			case 2:
				// 发短信
				final List<String> nums = ContactProvider.getNumbersByContactId(context, contactId);
				if (nums.size() > 1) {
					// This menu is rebuilt each time, so it always lists the current contact's
					// numbers.
					numberMenu = new MenuPopupWindow(context, "选择号码", nums, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							numberMenu.hide();
							if (nums.size() > 0) {
								CommunicationBarListener.this.gotoSendMessage(nums.get(position));
							} else {
								CommunicationBarListener.this.gotoSendMessage("");
							}
						}
					}, false);
					numberMenu.show(view);
				} else {
					// Unlike code 1, a non-empty number passes through getNumber first, so a long
					// prefixed number loses its prefix before messaging.
					if ("".equals(number) && nums.size() > 0) {
						CommunicationBarListener.this.gotoSendMessage(nums.get(0));
					} else {
						CommunicationBarListener.this.gotoSendMessage(getNumber(number));
					}
				}
				break;
			case 3:
				gotoNewContact(number);
				break;
			case 4:
				gotoContact(contactId);
				break;
			default:
				break;
			}
		}
	};
}
