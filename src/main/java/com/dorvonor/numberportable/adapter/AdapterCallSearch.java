/*
 * Backs a call-search list where each CallBean row shows a contact photo or default head, a name
 * and a number with the typed search text tinted red, and a call button. One row at a time, chosen
 * through mySelected, swaps the call button for an inline menu of call, message and contact
 * actions. Calls go through showCallMenu, which asks for confirmation in a popup or dials at once
 * depending on a saved setting. It then reaches call, which logs an analytics event by the
 * selected vice number and dials with UtilCall. Message and contact actions start other
 * activities, passing along the selected vice number read from the application object.
 */
package com.dorvonor.numberportable.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContact;
import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.CallBean;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.CallProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;
import com.dorvonor.numberportable.view.ContactsEditText;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterCallSearch extends BaseAdapter
{

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty so getCount returns 0 until update supplies data.
	 */
	private ArrayList<CallBean> list = new ArrayList<CallBean>();

	/**
	 * Source of the selected vice number, read again on every call, message or menu action rather
	 * than cached.
	 */
	AndroidApplication androidApp;

	/**
	 * Kept as a field so the popup's own click listener can reach it to hide it.
	 */
	MenuPopupWindow callMenu;
	private ViceNumberInfo selectedViceNumber;

	/**
	 * Position of the single expanded row, or -1 when none is expanded.
	 */
	public int mySelected = -1;

	public int getMySelected()
	{
		return mySelected;
	}

	/**
	 * Toggles the selection: passing the position already selected collapses it to -1, and any
	 * other position becomes the new selection, so tapping row 3 twice gives 3 then -1. It does
	 * not notify observers, so rows only redraw on the next refresh of the list.
	 */
	public void setMySelected(int mySelected)
	{
		if (this.mySelected == mySelected)
		{
			this.mySelected = -1;
		}
		else
		{
			this.mySelected = mySelected;
		}

	}

	public AdapterCallSearch(Context context, AndroidApplication androidApp)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.androidApp = androidApp;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
	 * to it show up on the next redraw.
	 */
	public void update(ArrayList<CallBean> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (list.size() < position - 1)
		{
			return convertView;
		}
		final CallBean cb = list.get(position);
		final String num = list.get(position).number;
		final int contactId = cb.contactId;
		boolean isContact;
		// A positive contactId marks a saved contact; it decides both the photo lookup and what
		// the details button does.
		if (cb.contactId > 0)
		{
			isContact = true;
		}
		else
		{
			isContact = false;
		}

		// Recycled rows reuse the Holder stored as the view's tag, so the findViewById lookups run
		// only once per inflated row.
		if (convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_call_search, null);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_number);
			holder.txtContactID = (TextView) convertView.findViewById(R.id.txt_contactID);
			holder.txtCallType = (TextView) convertView.findViewById(R.id.txt_callType);
			holder.imgCallOut = (ImageView) convertView.findViewById(R.id.call_img_callOut);

			holder.optMenu = (LinearLayout) convertView.findViewById(R.id.call_opt_menu);
			holder.optCall = (ImageView) convertView.findViewById(R.id.opt_call);
			holder.optMessage = (ImageView) convertView.findViewById(R.id.opt_message);
			holder.optDetails = (ImageView) convertView.findViewById(R.id.opt_details);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		final View view = convertView;

		if (cb.contactId > 0)
		{
			// Photos come from a shared map keyed by contact id; a missing entry falls back to the
			// default head image.
			Bitmap photo = MessagesViewPager.getphotosMap().get(cb.contactId);
			if (photo != null)
			{
				holder.imgHead.setImageBitmap((photo));
			}
			else
			{
				holder.imgHead.setImageResource(R.drawable.call_defperson_normal);
			}
		}
		else
		{
			holder.imgHead.setImageResource(R.drawable.call_defperson_normal);
		}

		// Both name and number pass through getNumber, which strips one of three fixed prefixes
		// from long strings.
		holder.txtName.setText(getNumber(cb.name));
		holder.txtNumber.setText(getNumber(cb.number));
		holder.txtCallType.setText(String.valueOf(cb.callType));
		holder.txtContactID.setText(String.valueOf(cb.contactId));

		// 根据输入字符串匹配高亮显示
		String searchName = cb.searchName;
		String tag = "";

		// searchName == "" ，显示正常
		if (!"".equals(searchName))
		{
			// A name holding the whole search string gets that run tinted; otherwise each search
			// character is tried in turn. Each call rebuilds the text from the plain name, so
			// after the loop only the last character found stays red: searching "ab" in "Bob"
			// finds no "a", then tints the "b" at index 2.
			if (cb.name.contains(searchName))
			{
				setNameTextStyle(holder.txtName, getNumber(cb.name), searchName);
			}
			else
			{
				for (int i = 0; i < searchName.length(); i++)
				{
					tag = searchName.substring(i, i + 1);
					setNameTextStyle(holder.txtName, getNumber(cb.name), tag);
				}
			}
		}
		else
		{
			// The setText above already left plain text; this restores the normal name colour.
			holder.txtName.setTextColor(context.getResources().getColor(R.color.call_linker_name));
		}
		// When the number's entry in existNumberMap occurs in it, the text is replaced by the raw
		// number with that part in red, which replaces the prefix-stripped text set above;
		// otherwise only the colour is reset.
		setTextStyle(holder.txtNumber, cb.number, CallProvider.existNumberMap.get(cb.number));

		final String number = cb.number;

		// Rebound on every bind so the listener captures this row's bean, not the one from the
		// recycled view.
		holder.imgCallOut.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showCallMenu(cb, num, view);
			}

		});

		// Only the expanded row shows the inline menu; its listeners are set on every bind because
		// a recycled view may have served a different row before.
		if (position == mySelected)
		{
			holder.imgCallOut.setVisibility(View.GONE);
			holder.optMenu.setVisibility(View.VISIBLE);

			// Details opens the saved contact for contacts and the new-contact screen for plain
			// numbers, each with its own icon.
			if (isContact)
			{
				holder.optDetails.setImageResource(R.drawable.optdetail_menu);
				holder.optDetails.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View arg0)
					{
						gotoContact(contactId);
					}
				});

			}
			else
			{
				holder.optDetails.setImageResource(R.drawable.optcn_menu);
				holder.optDetails.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View arg0)
					{
						gotoNewContact(number);
					}
				});
			}

			holder.optCall.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0)
				{
					showCallMenu(cb, num, view);
				}
			});

			holder.optMessage.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0)
				{
					gotoSendMessage(number);
				}
			});
		}
		else
		{
			holder.imgCallOut.setVisibility(View.VISIBLE);
			holder.optMenu.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Tints the first occurrence of lightWord in red and sets that as the text. If lightWord is
	 * null, empty or absent, the text is left as is and only its colour becomes the
	 * number-and-time colour. For content "12345" and lightWord "34", start is 2 and end 4, so the
	 * characters at indices 2 and 3 turn red.
	 */
	public void setTextStyle(TextView txt, String content, String lightWord)
	{
		if (lightWord != null && !"".equals(lightWord))
		{
			int start = content.indexOf(lightWord);
			if (start >= 0)
			{
				SpannableStringBuilder builder = new SpannableStringBuilder(content);
				int end = start + lightWord.length();
				builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				txt.setText(builder);
			}
			else
			{
				txt.setTextColor(context.getResources().getColor(R.color.call_linker_numberAndTime));
			}

		}
		else
		{
			txt.setTextColor(context.getResources().getColor(R.color.call_linker_numberAndTime));
		}
	}

	/**
	 * Same steps as setTextStyle, but falls back to the name colour.
	 */
	public void setNameTextStyle(TextView txt, String content, String lightWord)
	{
		if (lightWord != null && !"".equals(lightWord))
		{
			int start = content.indexOf(lightWord);
			if (start >= 0)
			{
				SpannableStringBuilder builder = new SpannableStringBuilder(content);
				int end = start + lightWord.length();
				builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				txt.setText(builder);
			}
			else
			{
				txt.setTextColor(context.getResources().getColor(R.color.call_linker_name));
			}

		}
		else
		{
			txt.setTextColor(context.getResources().getColor(R.color.call_linker_name));
		}
	}

	/**
	 * Returns the input unchanged unless it starts with one of three fixed 11-character prefixes
	 * and is at least 19 characters long; then that prefix is removed, so a 19-character input
	 * comes back with 8 characters. A leading minus sign returns the input as is, and a null input
	 * throws.
	 */
	public String getNumber(String number)
	{
		String n = "";
		if (number.startsWith("-"))
		{
			n = number;
		}
		else if (number.startsWith("02012559951") && number.length() >= 19)
		{
			n = number.replaceFirst("02012559951", "");
		}
		else if (number.startsWith("02012559952") && number.length() >= 19)
		{
			n = number.replaceFirst("02012559952", "");
		}
		else if (number.startsWith("02012559953") && number.length() >= 19)
		{
			n = number.replaceFirst("02012559953", "");
		}
		else
		{
			n = number;// 普通号码不做处理，显示原来的号码
		}

		return n;
	}

	/**
	 * Logs a main-call event when the selected vice number's CallingID is "0" and a vice-call
	 * event otherwise. With no selection it logs nothing but still dials, handing null on to
	 * UtilCall.call.
	 */
	private void call(String number)
	{

		ViceNumberInfo vn = androidApp.getSelectedViceNumber();
		if (vn != null)
		{
			if (vn.CallingID.equals("0"))
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_MainCall);
			}
			else
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_ViceCall);
			}
		}
		String s = ContactProvider.removeNumberPrefix(number);
		UtilCall.call(context, s, vn);
	}

	// 跳转到发送短信的界面
	private void gotoSendMessage(String number)
	{
		ViceNumberInfo vni = androidApp.getSelectedViceNumber();
		// A null vice number skips analytics and the conversation, which needs it.
		if (vni != null && vni.CallingID.equals("0"))
		{
			UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_MainMsg);
		}
		else if (vni != null)
		{
			UtilAnalyticsEvent.sendAnalyticsEvent(context, UtilAnalyticsEvent.Call_ViceMsg);
		}

		HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();

		// Without a vice number the thread lookup is skipped and -1 forces the new-message branch.
		int threadID = vni == null ? -1 : ThreadMsgMenuUtil.getThreadIDByPhoneNumber(this.context, number);

		// An existing thread opens its conversation. The display name defaults to the number and
		// becomes the contact's name when the formatted address is in the shared contacts map,
		// whose values hold the contact id at index 0 and the name at index 1.
		if (threadID > 0)
		{
			ThreadMsgBean tmb = new ThreadMsgBean();
			String address = number, display_name = address;
			String[] addressToNameArray =
			{ address, display_name };
			tmb.setThreadId(threadID);
			Object[] contactInfos = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));

			if (contactInfos != null)
			{
				int contactId = (Integer) contactInfos[0];
				display_name = (String) contactInfos[1];
				addressToNameArray[1] = display_name;
				tmb.setContactId(contactId);
			}

			tmb.setAddressToNameArray(addressToNameArray);
			startConversationShowActivity(tmb, vni);
		}
		else
		{
			// No thread yet: open the compose screen prefilled with the number, named after the
			// contact when one matches.
			String address = number;
			ContactsEditText.MyContact myContact = new ContactsEditText.MyContact(number, address);

			Object[] contactInfos = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));

			if (contactInfos != null)
			{
				String display_name = (String) contactInfos[1];
				myContact.name = display_name;
			}

			startCreateMessageActivity(myContact, vni);
		}
	}

	/**
	 * Also passes the vice number list, read from ViceNumberProvider. FLAG_ACTIVITY_NEW_TASK lets
	 * the start succeed when context is not an Activity, and CLEAR_TOP brings an existing instance
	 * forward by dropping the activities above it.
	 */
	private void startConversationShowActivity(ThreadMsgBean tmb, ViceNumberInfo vni)
	{
		ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(context, false);
		Intent intent = new Intent();
		intent.putExtra("ViceNumberInfo", vni);
		intent.putExtra("viceNumbers", list);
		intent.putExtra("threadMsgBean", tmb);
		intent.setClass(context, ActivityConversationShow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void startCreateMessageActivity(ContactsEditText.MyContact myContact, ViceNumberInfo vni)
	{
		Intent intent = new Intent();
		intent.putExtra("myContact", myContact);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(context, ActivityCreateMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Hands the number, with its prefix removed, to the contact editor under the key phonenumber.
	 */
	private void gotoNewContact(String number)
	{
		Intent it = new Intent();
		Bundle bund = new Bundle();
		bund.putString("phonenumber", ContactProvider.removeNumberPrefix(number));
		it.putExtras(bund);
		it.setClass(context, ActivityContact.class);
		context.startActivity(it);
	}

	/**
	 * The contact id is passed as a string together with the group the contact belongs to.
	 */
	private void gotoContact(int contactId)
	{
		// 由id获取分组名称
		String whichViceGroup = ContactGroupProvider.getContactInWhichGroup(contactId);
		Intent i = new Intent();
		i.putExtra("contactid", String.valueOf(contactId));
		i.putExtra("groupname", whichViceGroup);

		i.setClass(context, ActivityContactView.class);
		context.startActivity(i);
	}

	/**
	 * Builds a title from the name and number for contacts, or from the number alone otherwise.
	 * The prompt names the selected vice number, or a fixed main-number label when none is
	 * selected, with the nickname coloured. If the saved call-window setting is on, a popup asks
	 * first: only its confirm button dials, and any button hides it. Otherwise the number is
	 * dialled at once.
	 */
	private void showCallMenu(final CallBean cb, final String number, View view)
	{
		selectedViceNumber = this.androidApp.getSelectedViceNumber();// 获取当前分身号码对象

		final String nickName = selectedViceNumber != null ? selectedViceNumber.NickName : "主号";
		final String text = selectedViceNumber != null ? nickName + " " + selectedViceNumber.Number : nickName;
		String content = "确认用" + text + "呼出?";

		String finalName = cb.name;

		String title;
		if (cb.contactId > 0)
		{
			title = "呼叫 " + finalName + "(" + number + ")";

		}
		else
		{
			title = "呼叫 " + number;
		}

		SpannableStringBuilder builder = setTextStyle(nickName, content);

		boolean flag = SettingUtil.getCallWindow(this.context);
		if (flag == true)
		{
			callMenu = new MenuPopupWindow(this.context, title, builder, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (v.getId() == R.id.btn_confirm)
					{
						callMenu.IsCallWin(context);
						call(number);
					}
					callMenu.hide();
				}
			});
			callMenu.show(view);
		}
		else
		{
			call(number);
		}
	}

	/**
	 * Colours the first occurrence of name with the vice-name colour; if name is absent, or
	 * setting the span throws, the plain text comes back.
	 */
	public SpannableStringBuilder setTextStyle(String name, String content)
	{
		int start = content.indexOf(name);
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		if (start >= 0)
		{
			try
			{
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.call_vice_name)),
						start, name.length() + start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return builder;
	}

	/**
	 * Caches one row's child views and is attached as that row's tag.
	 */
	public final class Holder
	{
		public ImageView imgHead;
		public TextView txtName;
		public TextView txtNumber;
		public TextView txtContactID;
		public TextView txtCallType;

		public ImageView imgCallOut;
		public LinearLayout optMenu;
		public ImageView optCall;
		public ImageView optMessage;
		public ImageView optRecord;
		public ImageView optDetails;
	}

	/**
	 * Ignores null, since the framework's observable throws IllegalArgumentException when asked to
	 * unregister null.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}

}
