/*
 * Runs the phone tab of a dialer that works with a main number and selectable vice numbers. It
 * shows a call-log list grouped by number, a keypad with an incremental number search, and
 * long-press menus that call, message, copy, create or open contacts and delete log rows. Keypad
 * taps append to the number field, whose watcher starts a SearchTask on every change; the task's
 * progress callback switches between the call list, the search results and the new-contact, add
 * and send-message panels. Long-click listeners store the chosen number, type and contact id in
 * shared fields, and the menu listeners read those fields afterwards. The call-log cursor comes
 * from initCallListCursor, which changeCursor reruns after a deletion.
 */
package com.dorvonor.numberportable.view;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.ActivityContact;
import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.ActivityContactWhichGroupForCall;
import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.adapter.AdapterCall;
import com.dorvonor.numberportable.adapter.AdapterCallSearch;
import com.dorvonor.numberportable.bean.CallBean;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.CallProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.Global;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallListView extends RelativeLayout implements View.OnClickListener{

	/**
	 * Clipboard read by the number field's long-click check before any paste.
	 */
	private ClipboardManager cmb;

	private Context context;
	private AndroidApplication androidApp;

	private RelativeLayout layoutMain;
	private RelativeLayout layoutDial;  //拨号键盘
	private RelativeLayout layoutSendmsg;  //发送信息
	private RelativeLayout layoutAddToExist; //添加至联系人
	private RelativeLayout layoutNewContact; //新建联系人
	private RelativeLayout layoutCallDial;  //拨号主布局
	private LinearLayout layoutOther;

	//搜索结果
	private ListView listviewSearch;

	//通话记录
	private CallQuery callQuery;
	private AdapterCall adapterCall;
	private AdapterCallSearch adapterCallSearch;
    
	private SearchTask searchTask;

	private TextView txtDialName;
	private ImageView num1, num2, num3, num4, num5, num6, num7, num8, num9, num0, numXing, numJing;
	private ImageView imgCall, imgDelete;
	private EditText txtNumber;
	private ListView listviewCall;

	private MenuPopupWindow longClickMenu;
	/**
	 * Set by the long-click listeners on both lists before their menu opens, and read by the menu
	 * item listeners, so these values only mean something after a long click. A contact id of -1
	 * marks a number that has no contact.
	 */
	private String longClickNumber;
	private MenuPopupWindow numberMenu;
	private int longClickContactId=-1;
	/**
	 * Call log TYPE of the long-clicked row: 3 makes deletion target missed rows, and anything
	 * else targets the rows below 3. Search rows take it from the hidden txt_callType view, where
	 * 0 marks a contact hit.
	 */
	private int longClickType;

	/**
	 * Filled by deleteCallLog and read later by its dialog's confirm callback, so each call
	 * overwrites the filter and message of any dialog still open.
	 */
	private StringBuffer where;
	private StringBuffer content;
	private MenuPopupWindow deletePrometMenu;

	private MenuPopupWindow callMenu;
	/**
	 * Snapshot of the application's selected vice number, retaken each time showCallMenu runs.
	 */
	private ViceNumberInfo selectedViceNumber;
	private CallView callView;


	/**
	 * A long press on backspace clears the whole number, and the watcher's empty search then
	 * restores the call list. Returning false leaves the press unconsumed, so the backspace click
	 * still runs afterwards on the now empty field.
	 */
	View.OnLongClickListener deleteLongClick=new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			txtNumber.setText("");
			return false;
		}
	};

	/**
	 * Reads the number, type and contact id from hidden text views in the pressed search row. Type
	 * 0 rows are contacts and get the contact menu directly; other rows look the number up, and a
	 * result of -1 gives the unknown-number menu.
	 */
	AdapterView.OnItemLongClickListener searchLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			TextView tv = (TextView) arg1.findViewById(R.id.txt_number);
			TextView tvCallType = (TextView) arg1.findViewById(R.id.txt_callType);
			TextView tvContactID = (TextView) arg1.findViewById(R.id.txt_contactID);
			TextView tvName = (TextView) arg1.findViewById(R.id.txt_name);
			longClickNumber = tv.getText().toString();
			longClickType = Integer.valueOf(tvCallType.getText().toString());
			if (longClickType==0) {  //0代表搜索后的联系人
				longClickContactId = Integer.valueOf(tvContactID.getText().toString());
				String name = tvName.getText().toString();
				longClickMenu = new MenuPopupWindow(context,name,getResources().getStringArray(R.array.call_longclick_search_contact), menuContactItemClick);
				longClickMenu.show(layoutMain);
			}else {
				longClickContactId = ContactProvider.getContactIDByNumber(context, longClickNumber);
				if (longClickContactId == -1) {
					longClickMenu = new MenuPopupWindow(context,longClickNumber,getResources().getStringArray(R.array.call_longclick_unknown), menuUnknowItemClick);
				}else {
					String name = ContactProvider.getLinkerNameById(context, longClickContactId);
					longClickMenu = new MenuPopupWindow(context,name,getResources().getStringArray(R.array.call_longclick_contact), menuContactItemClick);
				}
				longClickMenu.show(layoutMain);
			}

			return false;
		}
	};



	/**
	 * Only highlights the tapped row; actions on search rows come from the long-press menu.
	 */
	AdapterView.OnItemClickListener searchClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			adapterCallSearch.setMySelected(arg2);
			adapterCallSearch.notifyDataSetChanged();
		}
	};



	/**
	 * 隐藏拨号键盘
	 */
	private OnTouchListener listViewTouch = new OnTouchListener() {
		// Any touch on the lists or the three panels hides the keypad and shows the bottom shadow;
		// returning false lets scrolling and clicks go on.
		public boolean onTouch(View v, MotionEvent event) {
			layoutDial.setVisibility(View.GONE);
			call_bottomShowdow.setVisibility(View.VISIBLE);
			return false;
		}

	};




	TextWatcher numberWatcher=new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Cancels the running search whenever the old text was non-empty; cancel(true) interrupts
		// the task's 200 ms sleep, so fast typing only completes the last search.
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			if (!"".equals(s.toString())) {
				if (searchTask != null) { 
					searchTask.cancel(true);
				}
			}
		}

		// Every change, clearing included, starts a new task; an empty string makes the task
		// publish 0, which brings back the call list.
		public void afterTextChanged(Editable s) {
			String number = s.toString();
			if ("".equals(number)) {
				searchTask = new SearchTask(number);
				searchTask.execute(number);
			} else {
				txtDialName.setVisibility(View.GONE);
				searchTask = new SearchTask(number);
				searchTask.execute(number);
			}
		}
	};

	/**
	 * Each key's view tag holds the character it adds, so every key needs a tag; a null tag would
	 * throw on toString.
	 */
	private OnClickListener numClickListener=new OnClickListener() {
		public void onClick(View arg0) {
			String number=arg0.getTag().toString();
			txtNumber.append(number);
		}
	};





	/**
	 * Builds nothing: only the five-argument constructor inflates the layout and wires listeners,
	 * so the view fields stay null here.
	 */
	public CallListView(Context context) {
		super(context);
	}

	/**
	 * Takes the hosting layout as the anchor for popups, the application for the selected vice
	 * number, and the parent CallView, which is refreshed after a single-number deletion.
	 */
	public CallListView(Context context, AttributeSet attrs,
			RelativeLayout layoutMain,AndroidApplication androidApp,CallView callView) {
		super(context, attrs);
		this.context=context;
		this.layoutMain=layoutMain;
		this.androidApp=androidApp;
		this.callView=callView;

		initCallView();
	}


	/**
	 * Inflates the layout, wires the controls through initView, then builds the call-log adapter;
	 * initView has to run first because it assigns listviewCall.
	 */
	public View initCallView() {
		View view=inflate(context, R.layout.view_call, null); //加载界面
		addView(view);

		cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		initView(view);

		Cursor cursor=initCallListCursor();


		adapterCall =new AdapterCall(context, cursor,handler,androidApp);
		listviewCall.setAdapter(adapterCall);
		// A zero cache color hint stops the list from drawing a solid background while it scrolls.
		listviewCall.setCacheColorHint(0);
		listviewCall.setOnTouchListener(listViewTouch);
		listviewCall.setOnItemClickListener(listviewCallClick);
		listviewCall.setOnItemLongClickListener(listviewCallLongClick);
		listviewCall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ImageView call = (ImageView)arg1.findViewById(R.id.opt_call);
				boolean t = call.isFocused();
				Toast.makeText(context, "------->"+t, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});






		return view;
	}

	/**
	 * Builds a selection that yields the newest row per number for answered or dialed calls and,
	 * separately, for missed calls, sorted by date descending. The table name starts as CALLS and
	 * is replaced by a name stored by an earlier fallback.
	 */
	private Cursor initCallListCursor(){
		Cursor callCursor=null;

		String tableName="CALLS";
		int version_sdk=0;
		// A missing or empty SDK value leaves version_sdk at 0, which takes the UNION-based
		// branches below.
		if (Global.VERSION_SDK != null && !"".equals(Global.VERSION_SDK)) {
			version_sdk=Integer.parseInt(Global.VERSION_SDK);
		}
		String savedName=GuideProvider.getCallTableName(context);
		if (savedName!=null) {  //连接过数据库
			Log.i("savedName", "query "+savedName);
			tableName=savedName;
		}

		String selection ="";
		if (savedName!=null) {
			// Keeps rows whose DATE equals the newest DATE of some number among types below 3,
			// plus the same for type 3 limited to logtype 100 or 500. Example: a number with an
			// incoming call at 100, an outgoing one at 200 and a missed one at 150 keeps its rows
			// at 200 and 150, giving one line for calls and one for missed calls.
			if(version_sdk>12)
				selection=" (TYPE<3 AND DATE IN (SELECT MAX(DATE) FROM "+tableName+" WHERE TYPE<3 GROUP BY NUMBER))  OR (TYPE=3 AND (logtype=100 OR logtype=500) " +
						"AND DATE IN (SELECT MAX(DATE) FROM "+tableName+" WHERE TYPE=3 AND (logtype=100 OR logtype=500) GROUP BY NUMBER))" ;
			else {
				// Begins with the always-false 1>1 and a closing parenthesis, so the provider's
				// own rows add nothing; the appended UNION selects return one row per number with
				// COUNT(*) as the last column. The final "(number" has no closing parenthesis of
				// its own, so the statement is only complete once the provider's query text closes
				// it.
				selection=" 1>1) GROUP BY (number) UNION SELECT _ID,NUMBER,DATE,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE<3 AND (logtype=100 OR logtype=500) GROUP by (number)" +
						" UNION SELECT _ID,NUMBER,DATE,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE=3 AND (logtype=100 OR logtype=500) GROUP by (number";
			}
		}
		else {
			// Same per-number grouping as the branch above, but without the logtype filter.
			if(version_sdk>12)
				selection=" (TYPE<3 AND DATE IN (SELECT MAX(DATE) FROM "+tableName+" WHERE TYPE<3 GROUP BY NUMBER))" +
						" OR (TYPE=3 AND DATE IN (SELECT MAX(DATE) FROM "+tableName+" WHERE TYPE=3 GROUP BY NUMBER))" ;
			else {
				selection=" 1>1) GROUP BY (number) UNION SELECT _ID,NUMBER,DATE,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE<3 GROUP by (number) UNION SELECT _ID,NUMBER,DATE,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE=3 GROUP by (number";
			}
		}
		// If the first query throws, the code switches to the table named logs with the logtype
		// filter and stores that name, so later calls go straight to the savedName branches. A
		// failure of this second query is not caught and reaches the caller.
		try{
			callCursor=context.getContentResolver().query(CallLog.Calls.CONTENT_URI, UtilCall.CALL_THREAD_PROJECTION, selection , null , CallLog.Calls.DATE+" DESC");
		}catch(Exception e){
			Log.e("callException", "no table calls,use table logs");
			tableName="logs";
			if(version_sdk>12)
				selection=" (TYPE<3 AND DATE IN (SELECT MAX(DATE) FROM "+tableName+" WHERE TYPE<3 GROUP BY NUMBER)) OR (TYPE=3 AND (logtype=100 OR logtype=500) " +
						"AND DATE IN (SELECT MAX(DATE) FROM "+tableName+" WHERE TYPE=3 AND (logtype=100 OR logtype=500) GROUP BY NUMBER))" ;
			else {
				selection=" 1>1) GROUP BY (number) UNION SELECT _ID,NUMBER,DATE,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE<3 AND (logtype=100 OR logtype=500) GROUP by (number) " +
						"UNION SELECT _ID,NUMBER,DATE,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE=3 AND (logtype=100 OR logtype=500) GROUP by (number";
			}
			callCursor=context.getContentResolver().query(CallLog.Calls.CONTENT_URI, UtilCall.CALL_THREAD_PROJECTION, selection, null , CallLog.Calls.DATE+" DESC");
			GuideProvider.saveCallTableName(context, tableName);
		}

		return  callCursor;
	}

	/**
	 * Hands cleanup to the call adapter; does nothing before initCallView has created it.
	 */
	public void recycle()

	{
		if (adapterCall!=null)
		{
			adapterCall.recycle();
		}
	}

	/**
	 * Looks up every control in the inflated layout and attaches the listeners; the keypad images
	 * all share numClickListener.
	 */
	private void initView(View view) {
		listviewCall=(ListView) view.findViewById(R.id.call_listviewCall);
		layoutDial=(RelativeLayout) view.findViewById(R.id.call_layoutDial);
		num1=(ImageView) view.findViewById(R.id.img_num_1);
		num2=(ImageView) view.findViewById(R.id.img_num_2);
		num3=(ImageView) view.findViewById(R.id.img_num_3);
		num4=(ImageView) view.findViewById(R.id.img_num_4);
		num5=(ImageView) view.findViewById(R.id.img_num_5);
		num6=(ImageView) view.findViewById(R.id.img_num_6);
		num7=(ImageView) view.findViewById(R.id.img_num_7);
		num8=(ImageView) view.findViewById(R.id.img_num_8);
		num9=(ImageView) view.findViewById(R.id.img_num_9);
		numXing=(ImageView) view.findViewById(R.id.img_num_xing);
		num0=(ImageView) view.findViewById(R.id.img_num_0);
		numJing=(ImageView) view.findViewById(R.id.img_num_jing);
		imgCall=(ImageView) view.findViewById(R.id.img_call);
		imgDelete=(ImageView) view.findViewById(R.id.img_delete);
		txtDialName=(TextView) view.findViewById(R.id.txt_dialName);
		txtNumber=(EditText) view.findViewById(R.id.txt_number);
		layoutCallDial=(RelativeLayout) view.findViewById(R.id.layout_input);
		txtNumber.addTextChangedListener(numberWatcher);
		// Stops the field from taking focus on touch, so digits arrive through the keypad images.
		txtNumber.setFocusableInTouchMode(false);
		// Tests the clipboard text: if it holds anything other than digits, +, -, * and #, the
		// field is cleared and the press is consumed; otherwise false lets the default long-press
		// handling run. Example: "138-0013" matches, while "abc" clears the field.
		txtNumber.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				CharSequence clip=cmb.getText();
				String text=clip==null?"":clip.toString();
				if(!"".equals(text)){
					Pattern pattern=Pattern.compile("[0123456789\\+\\-\\*#]+");
					Matcher match=pattern.matcher(text);
					if(!match.matches()) {
						txtNumber.setText("");
						return true;
					}
				}
				return false;
			}
		});

		// Tapping the field opens the call confirmation for the typed number.
		txtNumber.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showCallMenu("", txtNumber.getText().toString(), layoutMain);
			}
		});
		// Sets the calling label once at start, while the field is still empty.
		changeDialName();
		num1.setOnClickListener(numClickListener);
		num2.setOnClickListener(numClickListener);
		num3.setOnClickListener(numClickListener);
		num4.setOnClickListener(numClickListener);
		num5.setOnClickListener(numClickListener);
		num6.setOnClickListener(numClickListener);
		num7.setOnClickListener(numClickListener);
		num8.setOnClickListener(numClickListener);
		num9.setOnClickListener(numClickListener);
		numXing.setOnClickListener(numClickListener);
		num0.setOnClickListener(numClickListener);
		numJing.setOnClickListener(numClickListener);
		imgCall.setOnClickListener(this);
		imgDelete.setOnClickListener(this);
		imgDelete.setOnLongClickListener(deleteLongClick);
		layoutDial.setOnClickListener(this);
		layoutCallDial.setOnClickListener(this);
		listviewSearch = (ListView) view.findViewById(R.id.call_listviewSearch);
		listviewSearch.setCacheColorHint(0);
		adapterCallSearch = new AdapterCallSearch(context,androidApp);

		listviewSearch.setOnItemClickListener(searchClick);
		listviewSearch.setOnItemLongClickListener(searchLongClick);
		listviewSearch.setAdapter(adapterCallSearch);
		listviewSearch.setOnTouchListener(listViewTouch);

		// Panels shown when a search finds nothing: new contact, add to existing and send message.
		// They also hide the keypad when touched.
		layoutOther = (LinearLayout) view.findViewById(R.id.call_layoutOther);
		layoutNewContact=(RelativeLayout) view.findViewById(R.id.call_layoutNew);
		layoutAddToExist=(RelativeLayout) view.findViewById(R.id.call_layoutAdd);
		layoutSendmsg=(RelativeLayout) view.findViewById(R.id.call_layoutSendMsg);
		// Looked up on this view rather than on the inflated child; that works because
		// initCallView has already added the child.
		call_bottomShowdow = (ImageView)this.findViewById(R.id.call_bottom_showdow);
		layoutNewContact.setOnClickListener(this);
		layoutAddToExist.setOnClickListener(this);
		layoutSendmsg.setOnClickListener(this);
		layoutNewContact.setOnTouchListener(listViewTouch);
		layoutAddToExist.setOnTouchListener(listViewTouch);
		layoutSendmsg.setOnTouchListener(listViewTouch);

	}


	/**
	 * Only acts when the field is empty; the label is the selected vice number's NickName followed
	 * by 呼叫, or 主号呼叫 when none is selected.
	 */
	public void changeDialName() {
		if("".equals(txtNumber.getText().toString())){
			String name="主号";
			if (androidApp.getSelectedViceNumber() !=null) {
				name=androidApp.getSelectedViceNumber().NickName;
			}
			txtDialName.setText(name+"呼叫");
			txtDialName.setVisibility(View.VISIBLE);
		}
	}







	/**
	 * A number starting with "-" passes through unchanged. A number of at least 19 characters that
	 * starts with one of the three 11-character prefixes loses that prefix, so a 19-character
	 * match keeps its last 8 characters. Every other number comes back as given.
	 */
	public String getNumber(String number) {
		String sub = number;
		if (sub.startsWith("-"))
		{
			return sub;
		}
		else if (sub.startsWith("02012559951") && sub.length() >= 19) {
			return sub.replaceFirst("02012559951","");
		} else if (sub.startsWith("02012559952") && sub.length() >= 19) {
			return sub.replaceFirst("02012559952","");
		} else if (sub.startsWith("02012559953") && sub.length() >= 19) {
			return sub.replaceFirst("02012559953","");
		}
		return number;
	}


	/**
	 * 跳转到短信界面
	 * @param longClickNumber
	 */
	private void gotoSendMessage(String longClickNumber){
		// A null vice number skips analytics and the conversation lookup, which needs it.
		// CallingID "0" picks the main-number analytics event.
		ViceNumberInfo vni = androidApp.getSelectedViceNumber();
		if (vni != null) {
			if(vni.CallingID .equals("0"))
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.Call_MainMsg);
			}
			else
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.Call_ViceMsg);
			}
		}

		// 如果号码存在已有的对话中，直接跳转到对话内容界面；否则跳转到发送信息界面(ActivityCreateMessage)携带该号码
		HashMap<String, Object[]> tempMap = MessagesViewPager.getContactsIdNumberMap();
		// A positive thread id means a conversation already exists for this number under the
		// selected vice number.
		int threadID = vni == null ? -1 : ThreadMsgMenuUtil.getThreadIDByPhoneNumberForCall(context, longClickNumber, vni);
		String address = longClickNumber;
		if (threadID > 0) {  //跳转到对话内容界面
			ThreadMsgBean tmb = new ThreadMsgBean();
			String display_name =address;
			String[] addressToNameArray = {display_name, display_name};

			tmb.setThreadId(threadID);
			// The map is keyed by the formatted address and holds a contact id and a display name;
			// when an entry is found, the name fills the second slot of the thread's name pair and
			// the contact id is attached.
			Object[] tempArr = tempMap.get(ThreadMsgMenuUtil.formatAddress(address));
			if (tempArr != null) {
				int contactId = (Integer) tempArr[0];
				String display_name1 = (String) tempArr[1];
				addressToNameArray[1] = display_name1;

				tmb.setContactId(contactId);
			}
			tmb.setAddressToNameArray(addressToNameArray);
			startConversationShowActivity(tmb,vni);
		} else {  //跳转至发送信息界面携带该号码
			// Starts with the number as both constructor arguments; a known contact's display name
			// then replaces the name.
			ContactsEditText.MyContact myContact = new ContactsEditText.MyContact(longClickNumber, longClickNumber);

			Object[] tempArr = tempMap.get(ThreadMsgMenuUtil.formatAddress(address));
			if (tempArr != null) {
				String display_name = (String) tempArr[1];
				myContact.name = display_name;
			}
			startCreateMessageActivity(myContact,vni);
		}

	}

	/**
	 * 发送信息
	 * @param tmb
	 * @param vni
	 */
	private void startConversationShowActivity(ThreadMsgBean tmb,ViceNumberInfo vni) {
		// Sends every vice number from the provider along with the selected one.
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context, and CLEAR_TOP
		// removes activities above an existing instance.
		ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(context, false);
		Intent intent = new Intent();
		intent.putExtra("ViceNumberInfo", vni);
		intent.putExtra("viceNumbers", list);
		intent.putExtra("threadMsgBean", tmb);
		intent.setClass(context, ActivityConversationShow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void startCreateMessageActivity(ContactsEditText.MyContact myContact,ViceNumberInfo vni){
		Intent intent = new Intent();
		intent.putExtra("myContact", myContact);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(context, ActivityCreateMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	/**
	 * 添加至联系人
	 * @param number
	 */
	public void addToContact(String number){
		// Hands the raw number to the group picker under the key "number"; unlike gotoNewContact,
		// no prefix is stripped here.
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		in.putExtras(bundle);
		in.setClass(context, ActivityContactWhichGroupForCall.class);
		context.startActivity(in);
	}

	/**
	 * 跳转到联系人界面
	 * @param contactId
	 */
	public void gotoContact(int contactId){
		// The contact id is sent as a string, together with the group that ContactGroupProvider
		// reports for it.
		String whichViceGroup = ContactGroupProvider.getContactInWhichGroup(contactId);
		Intent i=new Intent();
		i.putExtra("contactid", String.valueOf(contactId));
		i.putExtra("groupname", whichViceGroup);
		i.setClass(context, ActivityContactView.class);
		context.startActivity(i);
	}

	/**
	 * 跳转至添加联系人界面
	 * @param number
	 */
	public void gotoNewContact(String number){
		// Logs a main or vice event depending on whether CallingID is "0", then opens the contact
		// editor with the number's prefix removed.
		ViceNumberInfo vn = androidApp.getSelectedViceNumber();
		if (vn!=null) {
			if(vn.CallingID .equals("0"))
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.Call_MainContact);
			}
			else
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.Call_ViceContact);
			}
		}
		Intent it=new Intent();
		Bundle bund=new Bundle();
		bund.putString("phonenumber", ContactProvider.removeNumberPrefix(number));
		it.putExtras(bund);
		it.setClass(context, ActivityContact.class);
		context.startActivity(it);
	}

	/**
	 * Looks up the clipboard service again instead of using the cmb field.
	 */
	public void copyText(String content) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);

	}

	/**
	 * Logs a main or vice call event, strips the number's prefix and dials through UtilCall with
	 * the selected vice number, which may be null.
	 */
	public void call(String number){
		ViceNumberInfo vn = androidApp.getSelectedViceNumber();
		if (vn!=null) {
			if(vn.CallingID .equals("0"))
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.Call_MainCall);
			}
			else
			{
				UtilAnalyticsEvent.sendAnalyticsEvent(context,UtilAnalyticsEvent.Call_ViceCall);
			}
		}

		String s = ContactProvider.removeNumberPrefix(number);
		UtilCall.call(context, s, vn);
	}

	/**
	 * 删除通话记录
	 * @param ifDeleteAll
	 * @param number
	 * @param type
	 */
	public void deleteCallLog(boolean ifDeleteAll,final String number,int type){
		// Opens a confirmation dialog, and nothing is deleted until its confirm button is pressed.
		// Delete-all passes a null selection and removes every row the provider exposes. A single
		// number loses only its missed rows when type is 3 and otherwise its rows below 3, after
		// which the list and the parent view reload.
		content = new StringBuffer();
		if (ifDeleteAll) { //清空所有记录
			content.append("清除通话记录成功!");
			deletePrometMenu = new MenuPopupWindow(context,getResources().getString(R.string.call_delete_all),getResources().getString(R.string.call_if_delete_allCallLog), new OnClickListener() {

				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null); 
						UtilCall.showToast(context, content.toString());
						break;

					default:
						break;
					}
					// Any button, confirm or not, closes the dialog.
					deletePrometMenu.hide();
				}
			});

		}else {
			where = new StringBuffer("number=? ");
			content.append("删除"+number+"的");
			if (type==3) {
				where.append(" and type=3");
				content.append("未接记录成功!");
			}else{
				where.append(" and type<3");
				content.append("呼入呼出记录成功!");
			}		

			deletePrometMenu = new MenuPopupWindow(context,getResources().getString(R.string.call_delete_all),"确定清除"+number+"的通话记录?", new OnClickListener() {

				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_confirm:
						context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where.toString(), new String[]{number});
						changeCursor();
						callView.updateViewList();
						UtilCall.showToast(context, content.toString());
						break;

					default:
						break;
					}
					deletePrometMenu.hide();
				}
			});
		}
		deletePrometMenu.show(layoutMain);
	}


	AdapterView.OnItemLongClickListener listviewCallLongClick = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Each list item is the cursor moved to the pressed position; the number and type come
			// from it, and the contact id from a lookup, where -1 gives the unknown-number menu.
			ListView listview = (ListView) arg0;
			Cursor itemCursor = (Cursor) listview.getItemAtPosition(arg2);
			longClickNumber = itemCursor.getString(itemCursor.getColumnIndex(CallLog.Calls.NUMBER));
			longClickType = itemCursor.getInt(itemCursor.getColumnIndex(CallLog.Calls.TYPE));
			longClickContactId = ContactProvider.getContactIDByNumber(context, longClickNumber);

			if (longClickContactId == -1) {
				longClickMenu = new MenuPopupWindow(context,longClickNumber,getResources().getStringArray(R.array.call_longclick_unknown), menuUnknowItemClick);
			}else {
				String name = ContactProvider.getLinkerNameById(context, longClickContactId);
				longClickMenu = new MenuPopupWindow(context,name,getResources().getStringArray(R.array.call_longclick_contact), menuContactItemClick);
			}
			longClickMenu.show(layoutMain);
			return false;
		}
	};


	/**
	 * Positions follow the contact menu arrays: call, message, copy, view contact, delete log
	 * rows. Call and message ask which number to use when the contact has more than one.
	 */
	AdapterView.OnItemClickListener menuContactItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (longClickMenu!=null) {
				longClickMenu.hide();
			}
			switch (arg2) {
			case 0:  //拨打电话
				final List<String> numbers = ContactProvider.getNumbersByContactId(context, longClickContactId);
				if (numbers.size()>1) {
					numberMenu=new MenuPopupWindow(context, "选择号码", numbers,
							new AdapterView.OnItemClickListener() {   //此点击事件监听并非numberWindow
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							numberMenu.hide();
							call(numbers.get(arg2));
						}
					},false);
					numberMenu.show(layoutMain);
				}else {//只有一个号码
					// With one number, the long-clicked number is dialed as stored, and call
					// strips its prefix.
					call(longClickNumber);
				}
				break;
			case 1:  //发送消息	
				final List<String> nums = ContactProvider.getNumbersByContactId(context, longClickContactId);
				if (nums.size()>1) {  //有两个及两个以上的号码
					numberMenu=new MenuPopupWindow(context, "选择号码",nums,
							new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							numberMenu.hide();
							gotoSendMessage(nums.get(arg2));
						}
					},false);
					numberMenu.show(layoutMain);
				}else {//只有一个号码
					gotoSendMessage(getNumber(longClickNumber));
				}
				break;
			case 2:   //复制号码
				copyText(getNumber(longClickNumber));
				UtilCall.showToast(context,"复制号码成功!");
				break;
			case 3:   //查看联系人
				gotoContact(longClickContactId);
				break;
			case 4:  //删除通话记录
				deleteCallLog(false, longClickNumber, longClickType);
				break;

			default:
				break;
			}


		}

	};

	/**
	 * Positions follow the unknown-number array: call, message, copy, new contact, add to contact,
	 * delete log rows. Every action except deletion uses the getNumber form; deletion uses the
	 * number as stored in the log.
	 */
	AdapterView.OnItemClickListener menuUnknowItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (longClickMenu!=null) {
				longClickMenu.hide();
			}
			String number = getNumber(longClickNumber);

			switch (arg2) {
			case 0:  //拨打电话
				call(number);
				break;
			case 1:  //发送消息
				gotoSendMessage(number);
				break;
			case 2:   //复制号码
				copyText(number);
				UtilCall.showToast(context,"复制号码成功!");
				break;
			case 3:   //新建联系人
				gotoNewContact(number);
				break;
			case 4:  //添加至联系人
				addToContact(number);
				break;
			case 5:  //删除通话记录
				deleteCallLog(false, longClickNumber, longClickType);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only changes the highlighted row of the call list.
	 */
	AdapterView.OnItemClickListener listviewCallClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			adapterCall.setMySelect(arg2);
			adapterCall.notifyDataSetChanged();
		}
	};
	private static final int QUERY_TOKEN=1001;
	/**
	 * Reruns the full selection logic, including any stored table name, and hands the new cursor
	 * to the adapter.
	 */
	public void changeCursor() {
		adapterCall.changeCursor(initCallListCursor());
	}

	/**
	 * Asynchronous form of the call-log query: a non-null cursor goes to the adapter, while a null
	 * cursor triggers a retry against the logs table whose first clause is TYPE>100, and that
	 * table name is stored.
	 */
	public class CallQuery extends AsyncQueryHandler {
		public CallQuery(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null) {
				adapterCall.changeCursor(cursor);
			} else {
				String tableName="logs";
				String selection=" TYPE>100) GROUP BY (number) UNION SELECT _ID,NUMBER,DATE,DURATION,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE<3 GROUP by (number)" +
						" UNION SELECT _ID,NUMBER,DATE,DURATION,TYPE,NAME,COUNT(*) FROM "+tableName
						+" WHERE TYPE=3 GROUP by (number";
				Log.i("query","query again");
				callQuery.startQuery(QUERY_TOKEN, null, CallLog.Calls.CONTENT_URI, UtilCall.CALL_THREAD_PROJECTION, selection, null, CallLog.Calls.DATE+" DESC");
				GuideProvider.saveCallTableName(context, tableName);
			}
		}
	}

	/**
	 * Passed to AdapterCall in initCallView; what 1 calls, 2 messages, 3 creates a contact and 4
	 * opens one, with contactId and number read from the message bundle. A missing contactId reads
	 * as 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bund=msg.getData();
			final int contactId=bund.getInt("contactId");
			final String number=bund.getString("number");
			final List<String> nums;

			switch (msg.what) {
			case 1: //call
				// A positive id is a known contact, and more than one number opens a chooser whose
				// pick is dialed; strangers are dialed directly.
				if (contactId>0) {
					final List<String> numbers = ContactProvider.getNumbersByContactId(context, contactId);
					if (numbers.size()>1) {
						numberMenu=new MenuPopupWindow(context, "选择号码", numbers,
								new AdapterView.OnItemClickListener() {   //此点击事件监听并非numberWindow
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								numberMenu.hide();
								call(numbers.get(arg2));
							}
						},false);
						numberMenu.show(layoutMain);
					}else {//只有一个号码
						call(number);
					}
				}else {//陌生人，直接在本界面拨打
					call(number);
				}


				break;
			case 2:
				// Messaging always asks the provider for the contact's numbers, and a single
				// result falls back to the getNumber form of the sent number.
				nums = ContactProvider.getNumbersByContactId(context, contactId);
				if (nums.size()>1) {  //有两个及两个以上的号码
					numberMenu=new MenuPopupWindow(context, "选择号码",nums,
							new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							numberMenu.hide();
							gotoSendMessage(nums.get(arg2));
						}
					},false);
					numberMenu.show(layoutMain);
				}else {//只有一个号码
					gotoSendMessage(getNumber(number));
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

	/**
	 * isShown is true only when the keypad and all of its ancestors are visible.
	 */
	public boolean getDialVisiable() {
		return layoutDial.isShown();
	}

	/**
	 * Visible whenever the keypad is hidden and hidden while the keypad is up; assigned in
	 * initView.
	 */
	private ImageView call_bottomShowdow = null;
	/**
	 * With true the keypad toggles, and with false it is always shown. Before showing it, the
	 * selection of whichever list is visible is reset to -1.
	 */
	public void showDial(boolean isNeedHideIfVisable) {
		if (isNeedHideIfVisable) {
			if (layoutDial.isShown()) {
				layoutDial.setVisibility(View.GONE);
				call_bottomShowdow.setVisibility(View.VISIBLE);
			}else {
				if(listviewCall.isShown()){
					adapterCall.setMySelect(-1);
					adapterCall.notifyDataSetChanged();
				}else if (listviewSearch.isShown()) {
					adapterCallSearch.setMySelected(-1);
					adapterCallSearch.notifyDataSetChanged();
				}
				layoutDial.setVisibility(View.VISIBLE);
				call_bottomShowdow.setVisibility(View.GONE);
			}

		}else {
			if(listviewCall.isShown()){
				adapterCall.setMySelect(-1);
				adapterCall.notifyDataSetChanged();
			}else if (listviewSearch.isShown()) {
				adapterCallSearch.setMySelected(-1);
				adapterCallSearch.notifyDataSetChanged();
			}
			layoutDial.setVisibility(View.VISIBLE);
			call_bottomShowdow.setVisibility(View.GONE);
		}

	}

	/**
	 * Colors the first occurrence of name in content. Example: name 主号 in 确认用主号呼出? starts at index
	 * 3, so characters 3 to 5 (exclusive) are colored. If the name is absent, the text comes back
	 * unstyled.
	 */
	public SpannableStringBuilder setTextStyle(String name,String content){
		int start = content.indexOf(name);
		SpannableStringBuilder builder= new SpannableStringBuilder(content);
		if (start>=0) {
			try {
				ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(getResources().getColor(R.color.call_vice_name));
				builder.setSpan(foregroundColorSpan, start, start+name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return builder;
	}

	private void showCallMenu(String finalName, final String number, View view) {
		// With no vice number selected, the default "主号" label is shown.
		selectedViceNumber = androidApp.getSelectedViceNumber();
		String nickName = selectedViceNumber != null ? selectedViceNumber.NickName : "主号";
		String text = selectedViceNumber != null ? nickName+" "+selectedViceNumber.Number : nickName;
		String content="确认用"+text+"呼出?";
		String title;
		// Callers in this view pass an empty name, so the title is 呼叫 followed by the number.
		if (finalName!=null&&!"".equals(finalName)) {
			title = "呼叫"+"  "+finalName+"  ("+number+")";
			String s = "  ("+number+")";
		}else {
			title = "呼叫"+"  "+number;
		}
		SpannableStringBuilder builder = setTextStyle(nickName, content);
		// The setting chooses between a confirmation popup and dialing at once. After dialing, a
		// typed number is cleared and the keypad hidden, and clearing fires the watcher, whose
		// empty search brings back the call list.
		if(SettingUtil.getCallWindow(context)){
			callMenu=new MenuPopupWindow(context,title,builder,new View.OnClickListener() {

				public void onClick(View v) {
					int id = v.getId();
					if (id==R.id.btn_confirm) {
						callMenu.IsCallWin(context);
						callMenu.hide();
						call(number);
						if (!"".equals(txtNumber.getText().toString())) {
							layoutDial.setVisibility(View.GONE);
							txtNumber.setText("");
						}
					}else {
						callMenu.hide();
					}
				}
			});
			callMenu.show(view);
		}else {
			call(number);
			if (!"".equals(txtNumber.getText().toString())) {
				layoutDial.setVisibility(View.GONE);
				txtNumber.setText("");
			}
		}
	}
	public void onClick(View v) {
		// Every button reads the typed number first; the input area and the call button both open
		// the confirmation.
		String number=txtNumber.getText().toString();
		switch(v.getId()){

		case R.id.call_layoutNew:  //新建联系人
			gotoNewContact(number);
			break;
		case R.id.call_layoutAdd:  //添加至联系人
			addToContact(number);	
			break;
		case R.id.call_layoutSendMsg:  //发送信息
			gotoSendMessage(number);
			break;
		case R.id.layout_input:
			showCallMenu("", number, layoutMain);
			break;
		case R.id.img_call:  //呼叫
			showCallMenu("", number, layoutMain);
			break;
		case R.id.img_delete:  //退格一下
			// Backspace removes the last character, and setText fires the watcher for a new
			// search.
			if(!"".equals(number)){
				number=number.substring(0,number.length()-1);
				txtNumber.setText(number);
			}      	        	
			// Once the field is empty, results and the search panels are dropped and the call list
			// is shown right away, without waiting for the watcher's task.
			if ("".equals(txtNumber.getText().toString())) {
				callBeanList.clear();
				listviewSearch.setVisibility(View.GONE);
				layoutOther.setVisibility(View.GONE);
				listviewCall.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Search results, replaced or filled on the task's background thread and read on the UI thread
	 * by onProgressUpdate and the backspace handling.
	 */
	private ArrayList<CallBean> callBeanList=new ArrayList<CallBean>();

	/**
	 * Last number actually queried; lets the next search build on the previous results when the
	 * number grows.
	 */
	private String preNumber="";

	/**
	 * Searches calls and contacts for the typed number off the UI thread and reports 1 for a
	 * finished search or 0 for an empty field.
	 */
	private class SearchTask extends AsyncTask<String, Integer, Void> {

		CallProvider callProvider=new CallProvider(context);
		String searchNumber="";
		public  SearchTask(String number){
			searchNumber=number;
		}
		protected Void doInBackground(String... params) {
			String number=params[0];
			try {
				// The pause gives the next keystroke time to cancel this task; the interrupt ends
				// in the catch below, and nothing is published.
				Thread.sleep(200);
				if (!"".equals(number)) {
					// A * or # skips the query and publishes 1 with an empty list, which shows the
					// three new-contact panels; preNumber stays unchanged.
					if (number.contains("*") || number.contains("#")) {
						callBeanList=new ArrayList<CallBean>();
					}else {
						// The previous list is kept only when the number got longer. Example:
						// going from "13" to "138" keeps it, while going from "138" back to "13"
						// clears it.
						if ("".equals(preNumber)) {
							callBeanList.clear();
						}else {
							if (preNumber.length()>=number.length()) {
								callBeanList.clear();
							}
						}
						// Set to true before querying; onCancelled sets it back to false.
						callProvider.setContinueToFalse(true);
						callBeanList=callProvider.queryCallAndContactByNumber(number,callBeanList);
						preNumber=number;
					}
					publishProgress(1);
				}else {
					publishProgress(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onCancelled() {
			callProvider.setContinueToFalse(false);
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Drops the update when the task is cancelled or the field has changed since the task
			// started, so an older search never overwrites a newer one.
			if (!isCancelled()) {
				if(searchNumber.equals(txtNumber.getText().toString())){
					// Value 1 with digits hides the call list; results fill the search list and
					// hide the panels and label, while an empty result shows the panels instead.
					if (values[0]==1 && !"".equals(txtNumber.getText().toString())) {
						if(listviewCall.getVisibility()==View.VISIBLE) listviewCall.setVisibility(INVISIBLE);
						if (callBeanList.size()>0) {
							if(listviewSearch.getVisibility()!=View.VISIBLE)
								listviewSearch.setVisibility(View.VISIBLE);
							adapterCallSearch.update(callBeanList);
							if (layoutOther.getVisibility()==View.VISIBLE) {
								layoutOther.setVisibility(INVISIBLE);
							}
							if (txtDialName.getVisibility()==View.VISIBLE) {
								txtDialName.setVisibility(INVISIBLE);
							}
						}else {
							listviewSearch.setVisibility(INVISIBLE);
							layoutOther.setVisibility(View.VISIBLE);
						}
					} else if (values[0]==0){
						listviewSearch.setVisibility(INVISIBLE);
						layoutOther.setVisibility(INVISIBLE);
						listviewCall.setVisibility(View.VISIBLE);
						ViceNumberInfo vni = androidApp.getSelectedViceNumber();
						txtDialName.setText((vni != null ? vni.NickName : "主号")+"呼叫");
						txtDialName.setVisibility(View.VISIBLE);
					}
					super.onProgressUpdate(values);
				}
			}
		}
	}

	/**
	 * Always hides the keypad and consumes the fling. A horizontal travel over 120 pixels picks
	 * the direction: starting at x 400 and ending at 250 gives 150, which fires
	 * fireChangeViceNumber(false), and the reverse swipe fires it with true.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
			float velocityY) { 
		layoutDial.setVisibility(View.GONE);
		if (e1.getX()-e2.getX() > 120) {  
			Log.e("right", "right");
			Global.fireChangeViceNumber(false);
		} else if (e1.getX()-e2.getX() < -120) {  
			Log.e("left", "left");
			Global.fireChangeViceNumber(true);
		}  
		return true;  
	}  
}
