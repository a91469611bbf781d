/*
 * Runs a dial-pad screen that shows the call log and, as digits are typed, searches a merged list
 * of call-log entries and contacts. Call records load on a background thread and reach the UI
 * through the handler, which also swaps the list adapter between call log, search results and an
 * add-contact menu, with listType tracking which one is bound. Each keystroke queues the keyword
 * in mQueue and submits a SearchResultContact task to mExec. That task takes a keyword, matches it
 * under the activity lock that also guards rebuilding contactSmarts, and publishes only if its
 * latest stamp is still current. Tapping the title picks a callingID that filters the log, and
 * item clicks dial through CallPhone or ContactOperate depending on list type, call type and any
 * linked number.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.doubleSimSdk.DoubleSimSDK;
import com.dorvonor.numberportable.Adapter.AdapterCall;
import com.dorvonor.numberportable.Adapter.VoipDialSmartAdapter1;
import com.dorvonor.numberportable.Adapter.VoipDialSmartAdapterAdd;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.callrecord.ContactSmart;
import com.dorvonor.numberportable.callrecord.MatchUtilBetter2;
import com.dorvonor.numberportable.callrecord.Utils;
import com.dorvonor.numberportable.callrecord.VoipDialSmartEditText;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.popupWindow.PopupWindowFactory;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.PhoneUtil;
import com.dorvonor.numberportable.util.UsualUseNumbers;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.utils.EventBroadCastReceiver;
import com.dorvonor.numberportable.view.ContactPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityCallList extends Activity {

	/**
	 * Handler message that rechecks whether the current list is empty after a number-group pick
	 * switched the call-log cursor, then shows or hides the empty-log text.
	 */
	static final int FILTER_STATUS = 13;

	private static String TAG = "ActivityCallList";

	/**
	 * Handler message sent after CallRecordAsynTast has filled placeMap, so the call adapter can
	 * be given the map.
	 */
	private static final int LOADLOCATION_FINISH = 14;

	/**
	 * 是从通讯录过滤获得的
	 */
	static final int IS_CONTACT_LIST = 10;

	/**
	 * 是通话记录过滤获得的
	 */
	static final int IS_CALL_LIST = 11;

	/**
	 * 是通讯录过滤或通话记录过滤都不能获得的-----且在此情况下可能有搜索结果的列表
	 */
	static final int IS_ADD_CONTACT_LIST = 12;

	/**
	 * Static contact cursor shared by all instances; set from
	 * ContactInfoProvider.contactsTableMatrixCursor, or queried in setCRandContactsData while
	 * still null, and read row by row through the project columns.
	 */
	public static Cursor cur = null;

	public static final int MESSAGE_UPDATE_CONTACT = 0;

	/**
	 * Upper bound checked by addText before inserting a character.
	 */
	private static final int MAX_INPUT = Integer.MAX_VALUE;

	/**
	 * Handler message from CallRecordAsynTast: callRecordCursor is ready and a new AdapterCall is
	 * built over it.
	 */
	private static final int GET_CALL_SUCCESS = 4;
	/**
	 * Handler message that puts the drop-down arrow back on the title; the handler is handed to
	 * ContactPopupWindow in the title click listener.
	 */
	private static final int UPDATE_TITLE = 2;

	/**
	 * Handler message from getData once the contact cursor was ready and the search data was
	 * built; it dismisses dialogGuide.
	 */
	private static final int GET_DATA_SUCCESS = 3;

	/**
	 * Call-log cursor for the current callingID; written on background threads by
	 * CallRecordAsynTast and AddCallRecords, and read by the handler when it builds AdapterCall.
	 */
	Cursor callRecordCursor;

	/**
	 * Priority values stored in each ContactSmart, which fetchContactByKeyword uses to route
	 * matches. Call-log entries get 0 when the number belongs to a known contact and 2 otherwise;
	 * contacts found only in the contact cursor get 1.
	 */
	public static final int CONTACT_PRIORITY = 1;// 通讯录优先
	public static final int CALLRECORD_PRIORITY = 0;// 通话记录优先

	public static final int NU_CONTACT_CALLRECORD_PRIORITY = 2;// 通讯录非联系人优先

	private static final int MESSAGE_CHANGE_TO_CONTACT_ADAPTER = 1;
	private static final int MESSAGE_CHANGE_TO_ADD_CONTACT_ADAPTER = 5;

	/**
	 * Keyword length at the previous text change. resetSearchCondition compares it with the new
	 * length to decide between narrowing the last results and searching everything again; zero
	 * means there was no prior input.
	 */
	int lastInputNum;

	DialogFactory dialogFactory;
	private VoipDialSmartEditText edit_Number;

	private Button btn_Delete;
	ClipboardManager cmb;
	private TextView intputTipsTextView;

	/**
	 * 该变量用于描述当前展示的数据列表种类: 1.通讯录 2.通话记录 3.添加联系人
	 */
	int listType;
	/**
	 * Result of the latest search that passed isLatest. It is also the source list when a longer
	 * keyword narrows the search, and long clicks on the search list index into it.
	 */
	private ArrayList<ContactSmart> searchResultContactList;
	/**
	 * Call-log numbers added by AddCallRecords; setCRandContactsData checks it so a contact whose
	 * number is already in the log is not listed twice.
	 */
	ArrayList<String> allNumbers;

	private ListView listView;

	AdapterCall adapterCall;
	private Vibrator mVibrator;
	/**
	 * True only on the GT-I9108 model; there handlerOtherPhoneTypeCondition rebuilds the call
	 * adapter from a fresh cursor on resume and after deleting records.
	 */
	boolean is9108 = false;
	/**
	 * Runs SearchResultContact tasks off the UI thread; shut down in onDestroy.
	 */
	private ExecutorService mExec;
	// 自增的int，目的是为了保证最后一次执行的搜索一定能显示出来
	private int latest;
	// 用于存放输入的内容
	private BlockingQueue<String> mQueue;
	/**
	 * Capacity of mQueue; WriteSearchResult drops a keyword when this many are already waiting.
	 */
	public final int FILE_QUEUE_SIZE = 10;
	TextView title_bar;// 标题栏
	private ImageView title_bar_img;
	private TextView tv_title_number;

	LinearLayout layoutDial;
	/**
	 * Keyword length at the current text change, set in resetSearchCondition and reset to zero
	 * when the field is emptied.
	 */
	int currentInputNum;
	DialogGuide dialogGuide;

	private Dialog statusdialog;

	/**
	 * 通话记录设置默认号码指向区域
	 */
	View layout_setDefault;
	TextView setTv;
	ImageView closeImg;
	/**
	 * Count of numbers from ViceNumberProvider, read in onResume before setTopTipsViews, which
	 * shows a no-number hint when it is below one.
	 */
	int fuHaoCount = 0;

	private RelativeLayout title_bar_layout;// 点击区域

	// 当前搜索到的关键字
	private String key;

	String tag = "ActivityCallList";

	/**
	 * Merged search source rebuilt by setCRandContactsData: call-log entries first, then contacts
	 * whose number is not in the log. That method is synchronized on the activity, and
	 * SearchResultContact matches under the same lock, so a search never reads a half-built list.
	 */
	ArrayList<ContactSmart> contactSmarts = new ArrayList<ContactSmart>();

	private ContactPopupWindow GroupWindow = null;

	PopupWindowFactory popupWindowFactory3 = new PopupWindowFactory();

	// 初始化消息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every case runs on the main thread; background threads post here instead of touching
			// views. CallRecordAsynTast sends GET_CALL_SUCCESS before LOADLOCATION_FINISH, so
			// adapterCall exists when the place map is set.
			switch (msg.what) {

			// The search found rows: bind searchResultContactList together with the keyword
			// SearchResultContact stored, so the adapter has the matched text.
			case MESSAGE_CHANGE_TO_CONTACT_ADAPTER:
				changeToContactAdapter1(searchResultContactList, key);
				listView.setOnTouchListener(listViewTouch);

				listType = IS_CONTACT_LIST;
				setNoCallShowOrHidden(false);
				changeToContactAdapter1(searchResultContactList, key);
				break;

			case UPDATE_TITLE:
				title_bar_img.setImageResource(R.drawable.h_dropdown1);
				break;

			// The search found nothing, or the contact source was empty: with an empty field the
			// call log comes back, otherwise the add-contact menu is shown.
			case MESSAGE_CHANGE_TO_ADD_CONTACT_ADAPTER:
				setNoCallShowOrHidden(false);
				listView.setOnTouchListener(listViewTouch);
				listView.setOnScrollListener(onScrollListener);

				if (TextUtils.isEmpty(edit_Number.getText().toString())) {
					// callRecordCursor may still be null if the log query has not finished, so
					// getCursor queries it here.
					if (adapterCall == null) {
						adapterCall = new AdapterCall(ActivityCallList.this,
								callRecordCursor == null ? getCursor()
										: callRecordCursor);
					}
					listType = IS_CALL_LIST;
					listView.setAdapter(adapterCall);
				} else {
					listType = IS_ADD_CONTACT_LIST;
					changeToAddContactAdapter();
				}
				break;

			case FILTER_STATUS:
				if (listView.getCount() == 0) {
					setNoCallShowOrHidden(true);
				} else {
					setNoCallShowOrHidden(false);
				}
				break;

			case GET_CALL_SUCCESS:
				adapterCall = new AdapterCall(ActivityCallList.this,
						callRecordCursor);

				listView.setAdapter(adapterCall);
				setNoCallShowOrHidden(false);
				break;

			case GET_DATA_SUCCESS:
				dialogGuide.dismiss();
				break;
			case LOADLOCATION_FINISH:
				adapterCall.setPlaceMap(placeMap);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	private LinearLayout title_view_layout;
	/**
	 * Columns read from the contact cursor by index into this array: 0 name, 1 number, 2 full
	 * pinyin, 3 pinyin initials, 4 contact id; index 5 is not read in this class.
	 */
	String[] project = new String[] { "display_name", "data1",
			"num_pinyin", "pinyin_header", "_id", "photo_id" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dail_smart);
		title_view_layout = (LinearLayout) findViewById(R.id.title_view_layout);

		EventBroadCastReceiver.baseActivities.add(this);

		is9108 = "GT-I9108".equals(android.os.Build.MODEL);

		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		PhoneUtil.getDisplayMetrics(ActivityCallList.this);
		// Starts in call-log mode. The call-log thread below starts before the views are found,
		// which works because its results arrive as handler messages, and the main thread handles
		// those only after onCreate returns.
		listType = IS_CALL_LIST;

		// 获取通话记录
		new CallRecordAsynTast().start();

		/** 初始化View */
		findViewsAndsetListeners();

		searchResultContactList = new ArrayList<ContactSmart>();

		// mExec and mQueue have to exist before the first non-empty text change, which queues a
		// keyword and submits a search.
		mExec = Executors.newCachedThreadPool();
		mQueue = new ArrayBlockingQueue<String>(FILE_QUEUE_SIZE);

		/** 注册广播接收器 */
		registerReciever();
		Log.e("login", "call 236");
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Chooses how to build search data on resume. If the shared contact cursor already has rows,
	 * the data is rebuilt at once on a new thread; otherwise getData waits for the cursor.
	 */
	private void initCursor() {

		if (ContactInfoProvider.contactsTableMatrixCursor != null
				&& ContactInfoProvider.contactsTableMatrixCursor.getCount() != 0) {

			cur = ContactInfoProvider.contactsTableMatrixCursor;
			new Thread() {
				@Override
				public void run() {
					setCRandContactsData();
				};
			}.start();
		} else if (ContactInfoProvider.contactsTableMatrixCursor == null
				|| ContactInfoProvider.contactsTableMatrixCursor.getCount() == 0) {

			getData();
		}

	}

	private void getData() {
		new Thread() {
			@Override
			public void run() {
				// Polls every 300 ms until ContactInfoProvider has a non-empty contact cursor. It
				// gives up when isNoneContact is set, and then no search data is built and
				// GET_DATA_SUCCESS is not sent.
				while (true) {

					if (ContactInfoProvider.contactsTableMatrixCursor == null
							|| ContactInfoProvider.contactsTableMatrixCursor
									.getCount() == 0) {
						// 默认等待300毫秒，如果当用户没有手机联系人时nonecontact=true;
						if (ContactInfoProvider.isNoneContact) {
							return;
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}

					break;
				}

				cur = ContactInfoProvider.contactsTableMatrixCursor;

				setCRandContactsData();
				handler.sendEmptyMessage(GET_DATA_SUCCESS);
			};
		}.start();

	}

	/**
	 * Listens for the com.show.keyboard broadcast, which newIntercept handles; unregistered in
	 * onDestroy.
	 */
	private void registerReciever() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.show.keyboard");
		registerReceiver(newIntercept, intentFilter);
	}

	/**
	 * Rebuilds contactSmarts from scratch under the activity lock. AddCallRecords runs first and
	 * fills allNumbers, so the contact loop can skip numbers already in the log. If cur is null,
	 * it is taken from ContactInfoProvider for callingID "-2", querying that provider if needed,
	 * or from getCallCursor for any other id.
	 */
	private synchronized void setCRandContactsData() {
		contactSmarts.clear();
		String orginNumber;

		String contactId;
		String name;
		String number;
		String shoupin;// 首拼
		String quanpin;// 全拼
		allNumbers = new ArrayList<String>();// 保存联系人号码
		AddCallRecords();

		if (cur == null) {
			if (callingID.equals("-2")) {
				if (ContactInfoProvider.contactsTableMatrixCursor == null) {

					ContactInfoProvider CIP = new ContactInfoProvider();
					CIP.queryAllInContactsTable(this);
				}
				cur = ContactInfoProvider.contactsTableMatrixCursor;
			} else {
				cur = getCallCursor(callingID);
			}
		}
		// A contact is skipped when its number after ContactUtil.getNumber equals a number string
		// from the log in allNumbers. In that case the log entry, which got the contact's name and
		// pinyin in AddCallRecords, stands for it.
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			name = cur.getString(cur.getColumnIndex(project[0]));
			orginNumber = cur.getString(cur.getColumnIndex(project[1]));
			number = ContactUtil.getNumber(orginNumber);
			quanpin = cur.getString(cur.getColumnIndex(project[2]));
			contactId = cur.getString(cur.getColumnIndex(project[4]));
			shoupin = cur.getString(cur.getColumnIndex(project[3]));

			ContactSmart smart = new ContactSmart(contactId, name, number,
					orginNumber, quanpin, shoupin, 0);

			if (!allNumbers.contains(number)) {
				smart.setPriority(CONTACT_PRIORITY);
				contactSmarts.add(smart);
			}
		}

	}

	/**
	 * Reads every row of the call-log cursor for the current callingID, adds one ContactSmart per
	 * row to contactSmarts and records the number in allNumbers. Column 1 holds the number.
	 */
	private void AddCallRecords() {
		String pinyin = "", shoupin = "";
		String[] objs_pinyin;
		if (callingID.equals("-2")) {
			callRecordCursor = getCursor();
		} else {
			callRecordCursor = getCallCursor(callingID);
		}

		if (callRecordCursor != null) {

			while (callRecordCursor.moveToNext()) {
				String name;
				int temp_priority;
				String contactId;
				String number = callRecordCursor.getString(1);
				HashMap<String, Object[]> contactsIdNumberMap = GlobalData
						.getContactsIdNumberMap();
				// Lookup key is the number normalized by ContactUtil.getNumber with spaces
				// removed. The GlobalData map's values hold the contact id at index 0 and the name
				// at index 1.
				String key = ContactUtil.getNumber(number).replace(" ", "");
				Object[] objs = contactsIdNumberMap.get(key);
				if (objs != null) {
					// The id is round-tripped through Integer.parseInt, so a non-numeric id here
					// throws NumberFormatException.
					contactId = new StringBuilder(String.valueOf(Integer
							.parseInt(objs[0].toString()))).toString();
					name = objs[1].toString();
					// chinese2pinyin gives the full pinyin at index 0 and the initials at index 1,
					// which the matcher uses for name search.
					objs_pinyin = UsualUseNumbers.chinese2pinyin(name);
					pinyin = objs_pinyin[0];
					shoupin = objs_pinyin[1];
					temp_priority = CALLRECORD_PRIORITY;// 在通讯录中

				} else {
					// Unknown number: the number doubles as the name and there is no pinyin.
					name = number;
					contactId = "";
					pinyin = "";
					shoupin = "";
					temp_priority = NU_CONTACT_CALLRECORD_PRIORITY;// 在通话记录中非联系人
				}
				contactId = new StringBuilder(String.valueOf(contactId))
						.toString();
				ContactSmart smart = new ContactSmart(contactId, name, number,
						number, pinyin, shoupin, 0);
				smart.setPriority(temp_priority);
				allNumbers.add(number);
				contactSmarts.add(smart);
			}

			// On SDK levels below 14 the cursor is closed once read; on newer levels it stays
			// open.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) < 14) {
				callRecordCursor.close();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 means the started screen changed contacts, so the search data is rebuilt
		// before the list is refreshed.
		if (resultCode == 11) {
			// 当联系人改变时，重新获取数据源
			cur = ContactInfoProvider.contactsTableMatrixCursor;
			setCRandContactsData();
			switch (listType) {
			case IS_CONTACT_LIST:
				// 当前为通讯录列表
				if (searchResultContactList.size() == 1) {
					listType = IS_ADD_CONTACT_LIST;
					changeToAddContactAdapter();
					break;
				}

				// choicePosition, when present, is the index in searchResultContactList of the
				// changed entry; that entry is dropped before rebinding with the current text.
				int position = data.getIntExtra("choicePosition", -1);
				if (position > -1) {
					searchResultContactList.remove(position);
				}

				changeToContactAdapter1(searchResultContactList, edit_Number
						.getText().toString());
				break;
			case IS_CALL_LIST:
				adapterCall.notifyDataSetChanged();
				break;
			case IS_ADD_CONTACT_LIST:
				break;
			default:
				break;
			}
		}
	}

	/** 初始化View */
	private void findViewsAndsetListeners() {
		// 注册删除事件
		btn_Delete = (Button) findViewById(R.id.button14);
		title_bar = (TextView) findViewById(R.id.title_bar);
		title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar_layout);
		title_bar_img = (ImageView) findViewById(R.id.title_bar_img);
		tv_title_number = (TextView) findViewById(R.id.tv_title_number);
		ImageButton btn_0 = (ImageButton) findViewById(R.id.button11); // 0
		ImageButton btn_1 = (ImageButton) findViewById(R.id.button1); // 1
		ImageButton btn_2 = (ImageButton) findViewById(R.id.button2); // 2
		ImageButton btn_3 = (ImageButton) findViewById(R.id.button3); // 3
		ImageButton btn_4 = (ImageButton) findViewById(R.id.button4); // 4
		ImageButton btn_5 = (ImageButton) findViewById(R.id.button5); // 5
		ImageButton btn_6 = (ImageButton) findViewById(R.id.button6); // 6
		ImageButton btn_7 = (ImageButton) findViewById(R.id.button7); // 7
		ImageButton btn_8 = (ImageButton) findViewById(R.id.button8); // 8
		ImageButton btn_9 = (ImageButton) findViewById(R.id.button9); // 9
		ImageButton numXing = (ImageButton) findViewById(R.id.button10); // *
		ImageButton numJing = (ImageButton) findViewById(R.id.button12); // #

		layout_setDefault = findViewById(R.id.layout_setDefault);

		// Opens the number-group popup. The list starts with a "-2" entry, loses its "0" entry
		// when main-number use is off, and loses every other entry whose bussinessStatus is not
		// "1".
		title_bar_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layoutDial.getVisibility() == View.VISIBLE) {
					layoutDial.setVisibility(View.GONE);
				}

				// 弹出号码分组列表
				vicelist = NumberNameProvider.query(ActivityCallList.this);
				ViceNumberInfo vice = new ViceNumberInfo();
				vice.CallingID = "-2";
				vicelist.add(0, vice);
				if (!GuideProvider.getMainNumberState(ActivityCallList.this)) {
					for (ViceNumberInfo currView : vicelist) {
						if ("0".equals(currView.CallingID)) {
							vicelist.remove(currView);
							break;
						}
					}
				}

				// Removing in place shifts later entries left, so i steps back to examine the
				// entry that moved into the slot. Example: with A, B, C and B removed at i=1, C
				// moves to index 1 and i-- makes the next pass check it.
				for (int i = 0; i < vicelist.size(); i++) {
					ViceNumberInfo viceNumberInfo = vicelist.get(i);
					if (!viceNumberInfo.bussinessStatus.equals("1")
							&& !viceNumberInfo.CallingID.equals("-2")
							&& !viceNumberInfo.CallingID.equals("0")) {
						// 移除未开通的副号
						vicelist.remove(viceNumberInfo);
						i--;
					}

				}
				GroupWindow = new ContactPopupWindow(ActivityCallList.this,
						vicelist, viceItemClick, null, handler);
				GroupWindow.showPOPBottom(title_view_layout);

				// Shows the up arrow while the popup is open; UPDATE_TITLE sets the down arrow
				// back.
				title_bar_img.setImageDrawable(getResources().getDrawable(
						R.drawable.h_dropup1));
			}
		});
		dialogGuide = new DialogGuide(this);
		edit_Number = (VoipDialSmartEditText) findViewById(R.id.editText1);
		intputTipsTextView = (TextView) findViewById(R.id.inputTips);
		noCallRecord = (TextView) findViewById(R.id.noCallRecord);
		layoutDial = (LinearLayout) findViewById(R.id.linearLayout2);
		LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.relativeLayout1);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);

		listView = (ListView) findViewById(R.id.listView1);

		listType = IS_CALL_LIST;

		setInputTextSize();

		listView.setOnItemClickListener(itemListener);

		listView.setOnItemLongClickListener(listener1);

		// 统一对话框工厂
		dialogFactory = new DialogFactory();

		cmb = (ClipboardManager) ActivityCallList.this
				.getSystemService(ActivityCallList.this.CLIPBOARD_SERVICE);

		// 长按输入框时粘贴剪贴板中的号码
		edit_Number.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press pastes the clipboard only when it consists entirely of digits, +, -,
				// * and #. For example "+86-10" is pasted with the cursor moved to its end, while
				// "abc1" clears the field.
				if (!TextUtils.isEmpty(cmb.getText())) {
					String pasteStr = cmb.getText().toString();
					if (!"".equals(pasteStr)) {
						String pattern = "[0123456789\\+\\-\\*#]+";
						Pattern p = Pattern.compile(pattern);
						Matcher match = p.matcher(pasteStr);
						if (!match.matches()) {
							edit_Number.setText("");
						} else {
							edit_Number.setText(pasteStr);
							edit_Number.setSelection(pasteStr.length());
						}
					}

				}
				return true;
			}
		});

		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		/*
		 * 将输入框的系统自带软键盘去掉 Java反射机制注意只能通过类名调用 getMethod可以获得其共有方法
		 * 但是注意方法是否要指定参数类型
		 */
		Class<EditText> cls = EditText.class;

		// Turns off the system keyboard for the number field through setShowSoftInputOnFocus,
		// found by reflection; if the lookup or the call throws, the exception is logged and the
		// field keeps its default keyboard behavior.
		try {
			Method setSoftInputShownOnFocus;
			setSoftInputShownOnFocus = cls.getMethod(
					"setShowSoftInputOnFocus", boolean.class);
			setSoftInputShownOnFocus.setAccessible(false);
			setSoftInputShownOnFocus.invoke(edit_Number, false);

			setSoftInputShownOnFocus.invoke(edit_Number, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果有输入就开始搜索
		edit_Number.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				listView.setOnTouchListener(listViewTouch);

				String keyword = String.valueOf(s);
				int length = keyword.length();// 获取输入框的长度
				Log.i(TAG, " onTextChanged  s = " + s + "  keyword = "
						+ keyword + " length = " + length + " start =  "
						+ start + " before =   " + before + " count = " + count);
				// Non-empty text: the keyword is queued before resetSearchCondition submits the
				// task that takes it from the queue, so each search finds its keyword waiting.
				if (keyword.length() > 0) {

					new WriteSearchResult(s.toString()).run();

					btn_Delete.setEnabled(true);
					intputTipsTextView.setVisibility(View.GONE);

					// 用于重置搜索条件
					resetSearchCondition(keyword, length);

					// 做到通讯录搜索界面时
					Intent in = new Intent();
					in.setAction("com.search.result");
					in.putExtra("isHasWord", true);
					in.putExtra("inputWord", keyword);
					sendBroadcast(in);
				} else {
					/** 做到通讯录搜索界面时 */
					Intent in = new Intent();
					in.setAction("com.search.result");
					in.putExtra("isHasWord", false);
					sendBroadcast(in);

					btn_Delete.setEnabled(false);
					// Zeroing both counters means the next keystroke searches all of contactSmarts
					// instead of the old results.
					lastInputNum = 0;
					currentInputNum = 0;// 输入模式下的。
					intputTipsTextView.setVisibility(View.VISIBLE);

					latest++;// 如果用户清空了输入框，用此方法让正在进行的搜索失效
					listView.setAdapter(adapterCall);
					listType = IS_CALL_LIST;
					setNoCallShowOrHidden(false);
					listView.setOnTouchListener(listViewTouch);
					listView.setOnScrollListener(onScrollListener);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, " afterTextChanged  s = " + s);
			}

		});

		// Each key vibrates and inserts its character at the cursor through addText; the delete
		// key removes the character before the cursor.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean callEnable = false;
				switch (v.getId()) {

				case R.id.button14: // 删除键
					vibrator();
					removeText();
					break;
				case R.id.button1:

					addText("1");
					vibrator();
					break;
				case R.id.button2:

					vibrator();
					addText("2");
					break;
				case R.id.button3:

					vibrator();
					addText("3");

					break;
				case R.id.button4:

					vibrator();
					addText("4");
					break;
				case R.id.button5:

					vibrator();
					addText("5");
					break;
				case R.id.button6:

					vibrator();
					addText("6");
					break;
				case R.id.button7:

					vibrator();
					addText("7");
					break;
				case R.id.button8:

					vibrator();
					addText("8");
					break;
				case R.id.button9:

					vibrator();
					addText("9");
					break;
				case R.id.button10:

					vibrator();
					addText("*");
					break;
				case R.id.button11:

					vibrator();
					addText("0");
					break;
				case R.id.button12:

					addText("#");
					vibrator();
					break;

				default:
					break;
				}
				if (callEnable) {
					edit_Number.setText("");
				}
			}
		};

		btn_1.setOnClickListener(onClickListener);
		btn_2.setOnClickListener(onClickListener);
		btn_3.setOnClickListener(onClickListener);
		btn_4.setOnClickListener(onClickListener);
		btn_5.setOnClickListener(onClickListener);
		btn_6.setOnClickListener(onClickListener);
		btn_7.setOnClickListener(onClickListener);
		btn_8.setOnClickListener(onClickListener);
		btn_9.setOnClickListener(onClickListener);
		btn_0.setOnClickListener(onClickListener);
		numJing.setOnClickListener(onClickListener);
		numXing.setOnClickListener(onClickListener);
		btn_Delete.setOnClickListener(onClickListener);

		// 长按监听器
		OnLongClickListener onLongClickListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				addText("+");
				vibrator();
				return true;
			}
		};
		// Long press on 0 inserts + instead of 0.
		btn_0.setOnLongClickListener(onLongClickListener);

		OnLongClickListener onLongClickListener1 = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				edit_Number.setText("");
				vibrator();
				edit_Number.setSelection(0);
				return true;
			}
		};
		// Long press on delete clears the whole number.
		btn_Delete.setOnLongClickListener(onLongClickListener1);

		// 限制面板中空白区域的触摸事件
		relativeLayout.setOnClickListener(null);
		linearLayout.setOnClickListener(null);

		// 当输入框获取焦点时显示光标
		edit_Number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_Number.setFocusable(true);
				edit_Number.setCursorVisible(true);

			}
		});
	}

	/**
	 * Shows the default-number tip only on a dual-SIM phone with both IMSIs non-empty, and only
	 * while GuideProvider still allows tips. Closing the tip saves false so it stays hidden.
	 */
	private void setTopTipsViews() {
		boolean dualSIM = DoubleSimSDK.isDualSIM(this);
		String SIM1 = DoubleSimSDK.getIMSI(this, false);
		String SIM2 = DoubleSimSDK.getIMSI(this, true);
		boolean isNull1 = SIM1 == null ? true : "".equals(SIM1) ? true : false;
		boolean isNull2 = SIM2 == null ? true : "".equals(SIM2) ? true : false;

		// 如果有单卡或者是没插号，这个东西就没用了
		if (dualSIM && !(isNull1 || isNull2)) {

			// 是否展示
			boolean isShow = GuideProvider.isShowTips(this);
			if (isShow) {
				// 显示标签
				layout_setDefault.setVisibility(View.VISIBLE);
				setTv = (TextView) findViewById(R.id.tvSetDefault);
				closeImg = (ImageView) findViewById(R.id.imgDeleteDefault);
				closeImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GuideProvider.saveHasShowTips(ActivityCallList.this,
								false);
						layout_setDefault.setVisibility(View.GONE);
					}
				});

				// With no numbers from ViceNumberProvider, the tip offers an underlined link that
				// broadcasts com.change.sim.card and sets Utils.showDialog.
				if (fuHaoCount < 1) {
					// 读取不到副号码
					((TextView) findViewById(R.id.tvDetail))
							.setText("未读取到SIM卡1的副号信息");

					setTv.setText(setTextStyle(setTv.getText().toString()));
					setTv.setVisibility(View.VISIBLE);
					setTv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction("com.change.sim.card");
							sendBroadcast(intent);
							Utils.showDialog = true;

						}
					});
				} else {
					((TextView) findViewById(R.id.tvDetail))
							.setText("使用副号拨号，需将SIM卡2设为默认");

					setTv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Wraps the text in one UnderlineSpan over its full length; SPAN_EXCLUSIVE_EXCLUSIVE keeps
	 * text later inserted at either end from being underlined.
	 */
	public SpannableStringBuilder setTextStyle(String content) {

		// 加下划线
		SpannableStringBuilder style = new SpannableStringBuilder(content);

		CharacterStyle span = new UnderlineSpan();
		style.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}

	private void setInputTextSize() {

		// A width of 1080 or more in PhoneUtil.nowWidth, set by getDisplayMetrics in onCreate,
		// gets the larger text sizes.
		if (PhoneUtil.nowWidth >= 1080) {
			edit_Number.setTextSize(26);
			intputTipsTextView.setTextSize(20);
		} else {
			edit_Number.setTextSize(23);
			intputTipsTextView.setTextSize(16);
		}
	}

	/**
	 * The empty-log text only appears in call-log mode; in search and add-contact modes the list
	 * is always shown. In call-log mode the text shows when isShow is true or the call adapter has
	 * no rows, and its top margin is 114 with the dial pad visible or 204 without.
	 */
	private void setNoCallShowOrHidden(boolean isShow) {
		if (listType == IS_CALL_LIST) {

			LayoutParams lp = (LayoutParams) noCallRecord.getLayoutParams();

			lp.topMargin = layoutDial.getVisibility() == View.VISIBLE ? 114
					: 204;
			if (isShow || adapterCall != null && adapterCall.getCount() < 1) {
				noCallRecord.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

			} else {
				if (listView.getVisibility() != View.VISIBLE) {
					listView.setVisibility(View.VISIBLE);
				}
				noCallRecord.setVisibility(View.GONE);
			}
			noCallRecord.setLayoutParams(lp);
		} else {
			if (listView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
			}
			noCallRecord.setVisibility(View.GONE);
		}
	}

	/**
	 * A search is current only if no newer search started and the field was not cleared after it
	 * took its number, since both increment latest. Example: search A takes 5, the user types
	 * again and search B takes 6, so A's result is dropped.
	 */
	private boolean isLatest(int latest) {
		return latest == this.latest;
	}

	@Override
	/** 重载OnResume事件 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 获取最全副号
		fuHaoCount = ViceNumberProvider.getViceNumbers(this, -2).size();

		setTopTipsViews();

		// 做出判断是否要重新拉取数据
		initCursor();

		handlerOtherPhoneTypeCondition();

		if (adapterCall != null && adapterCall.getCount() == 0) {
			adapterCall.notifyDataSetChanged();
		}

		listView.setOnTouchListener(listViewTouch);
		listView.setOnScrollListener(onScrollListener);
		if (!TextUtils.isEmpty(edit_Number.getText().toString())) {
			layoutDial.setVisibility(View.VISIBLE);
		}

		// 电话输入框初始化配置；清空已经输入的电话号码，并且选中要输入的起始位置
		listType = IS_CALL_LIST;
		// 默认显示通话记录
		edit_Number.setText("");
		// The field was just cleared, which runs the watcher's empty branch and restores the call
		// log; the cursor now goes to the start.
		edit_Number.setSelection(0);
		layoutDial.setVisibility(View.VISIBLE);

		setNoCallShowOrHidden(false);

		// When main-number use is off and the notice was never acknowledged, a dialog explains it,
		// and its button saves the acknowledgment so it does not return. The first visit only
		// builds the dialog through dialogFactory; later visits call show when it is not showing.
		if (!GuideProvider.getMainNumberState(this)) {
			// 如果关闭主号码且未提示过，显示提示
			if (!GuideProvider.getCallDailogState(ActivityCallList.this)) {
				if (statusdialog == null) {
					statusdialog = dialogFactory
							.getDialog(
									ActivityCallList.this,
									"提示",
									"关闭在“软件内使用主号”后，客户端将不能使用主号打电话、发短信",
									"我知道了", new OnClickListener() {
										public void onClick(View v) {
											dialogFactory.dismissDialog();
											statusdialog.dismiss();
											GuideProvider.saveCallDailogState(
													ActivityCallList.this,
													true);
										};
									});
				} else if (statusdialog != null && !statusdialog.isShowing()) {
					statusdialog.show();
				}
			}
		}

		// Repoints the call adapter at the cursor for the current callingID and sets the title.
		// With main SMS state off it uses the "-3" cursor; otherwise "0" is titled 主号, "-2" 通话记录
		// and other ids 副号 plus the id, with the group number shown when ContactInfoProvider finds
		// one.
		if (adapterCall != null) {
			if (!GuideProvider.getMainSmsState(ActivityCallList.this)) {
				title_bar.setText("通话记录");
				tv_title_number.setVisibility(View.GONE);
				adapterCall.changeCursor(getCallCursor("-3"));
			} else {
				ContactInfoProvider CIP = new ContactInfoProvider();
				String groupNameAndGroupNumber[] = CIP
						.getGroupNameAndGroupNumberById(
								ActivityCallList.this, callingID);
				if (groupNameAndGroupNumber != null) {
					tv_title_number.setVisibility(View.VISIBLE);
				} else {
					tv_title_number.setVisibility(View.GONE);
				}
				if (callingID.equals("0")) {
					title_bar.setText("主号");
					if (groupNameAndGroupNumber != null) {
						tv_title_number.setText(groupNameAndGroupNumber[1]);
					}
				} else if (callingID.equals("-2")) {
					title_bar.setText("通话记录");
				} else {
					title_bar.setText("副号" + callingID);
					if (groupNameAndGroupNumber != null) {
						tv_title_number.setText(groupNameAndGroupNumber[1]);
					}
				}

				adapterCall.changeCursor(getCallCursor(callingID));
			}

		}
		listView.setAdapter(adapterCall);

		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);

		Log.e("login", "call 1001");

		edit_Number.setFocusable(true);
		edit_Number.setFocusableInTouchMode(true);
		edit_Number.requestFocus();
		edit_Number.requestFocusFromTouch();

		// Final visibility: rows show the list, no rows show the empty-log text.
		if (adapterCall != null && adapterCall.getCount() > 0) {
			adapterCall.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			noCallRecord.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noCallRecord.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only on GT-I9108: replaces adapterCall with one over a fresh getCursor result, and binds it
	 * when the call log is the current list.
	 */
	private void handlerOtherPhoneTypeCondition() {

		if (is9108) {
			adapterCall = new AdapterCall(ActivityCallList.this, getCursor());
			if (listType == IS_CALL_LIST) {
				listView.setAdapter(adapterCall);
			}
		}
	}

	@Override
	/** 重载Destroy事件 */
	protected void onDestroy() {
		super.onDestroy();

		// The receiver was registered in onCreate; unregistering is wrapped so an exception there
		// does not stop teardown.
		if (newIntercept != null) {
			try {
				unregisterReceiver(newIntercept);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Stops new searches; tasks already submitted are not interrupted by shutdown.
		mExec.shutdown();
	}

	/**
	 * The add-contact adapter's row positions drive itemListener: 0 creates a contact, 1 adds to
	 * an existing one, later rows send a message.
	 */
	private void changeToAddContactAdapter() {
		VoipDialSmartAdapterAdd adapterAdd = new VoipDialSmartAdapterAdd(this);
		listView.setAdapter(adapterAdd);
	}

	private void changeToContactAdapter1(ArrayList<ContactSmart> list,
			String key) {
		VoipDialSmartAdapter1 adapte1 = new VoipDialSmartAdapter1(this,
				listView, list, key);

		listView.setAdapter(adapte1);
	}

	/**
	 * Vibrates only when the system haptic-feedback setting is 1, and an unset setting counts as
	 * 1. The pattern waits 1 ms, buzzes 15 ms, waits 1 ms and buzzes 15 ms, and -1 means it does
	 * not repeat.
	 */
	private void vibrator() {
		int flag = Settings.System.getInt(this.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);

		if (flag == 1) {
			mVibrator.vibrate(new long[] { 1, 15, 1, 15 }, -1);
		}

	}

	/** 添加或更新联系人 */
	public void addToContact(String number) {
		Intent intent = new Intent(this, ActivityAddToContact.class);
		intent.putExtra("number", ContactUtil.getNumber(number));
		startActivity(intent);
	}

	/** 点选通话记录后拨号 */
	protected void showCallRecordItemClickDialog(Object object) {
		// Chooses how to dial. A Cursor row gives the number from column 1 and the call type from
		// column 3, while a ContactSmart or String gives only the number and leaves type at -1.
		// From the search list the number is dialed at once; otherwise a linked entry in
		// FuHaoDBContentResolver decides the line, and without one the call type decides.
		if (object != null) {
			String number = null;
			int type = -1;
			if (object instanceof Cursor) {
				Cursor cursor = (Cursor) object;
				number = cursor.getString(1);
				type = cursor.getInt(3);

			} else if (object instanceof ContactSmart) {
				ContactSmart contactSmart = (ContactSmart) object;
				number = contactSmart.getNumber();
			} else if (object instanceof String) {
				number = (String) object;
			}
			// Numbers picked from search results are dialed directly.
			if (listType == IS_CONTACT_LIST) {
				CallPhone call = new CallPhone(ActivityCallList.this);
				call.callNumber(number, 0, false);
			} else {
				// 关联SIM卡
				FuHaoDBContentResolver fuHaoDB = new FuHaoDBContentResolver(
						this);
				List<FuHaoBean> beans = fuHaoDB
						.queryFuHaoByContactNumber(number);
				if (beans != null && beans.size() > 0) {
					ContactOperate.call(this, number, beans.get(0)
							.getCallingId());
				} else {
					// The CALL_MISS, CALL_RECEIVE and CUT_DOWN types are dialed through CallPhone;
					// CALL_DIAL and VOICEMAIL_TYPE go through ContactOperate. Any other type,
					// including -1, dials nothing here.
					if ((type == Utils.CALL_MISS)
							|| (type == Utils.CALL_RECEIVE)
							|| (type == Utils.CUT_DOWN)) {
						CallPhone call = new CallPhone(ActivityCallList.this);
						call.callNumber(number, 0, false);
					} else if (type == Utils.CALL_DIAL
							|| type == Utils.VOICEMAIL_TYPE) {

						ArrayList<ViceNumberInfo> allNumberInfos = NumberNameProvider
								.query(this);

						// For numbers containing 12583, the character at index 5 (the one after
						// the prefix when the number starts with it) is compared with each
						// CallingID from NumberNameProvider. Example: "125832..." gives "2", so if
						// an entry has CallingID "2" ContactOperate dials through it, else
						// CallPhone does. With at most one entry it dials as "0".
						if (number.indexOf("12583") != -1) {

							String str = number.substring("12583".length(),
									"12583".length() + 1);

							if (allNumberInfos.size() > 1) {
								boolean isHaveSame = false;

								for (ViceNumberInfo info : allNumberInfos) {
									if (info.CallingID.equals(str)) {
										isHaveSame = true;
										break;
									}
								}

								if (isHaveSame) {
									// 执行副号码拨号
									ContactOperate.call(this, number, str);
								} else {
									// 执行移动拨号
									CallPhone call = new CallPhone(
											ActivityCallList.this);
									call.callNumber(number, 0, false);
								}
							} else {
								// 执行主号拨号
								ContactOperate.call(this, number, "0");
							}
						} else {
							// 执行主号拨号
							ContactOperate.call(this, number, "0");
						}

					}
					adapterCall.notifyDataSetChanged();
					if (adapterCall.getCount() == 0 && listType != IS_CONTACT_LIST) {
					} else {
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 搜索条件的重置
	 * 
	 * @param keyword
	 * @param length
	 */
	private void resetSearchCondition(String keyword, int length) {

		// Example: typing "1" with lastInputNum 0 searches all of contactSmarts; typing "12" next
		// (2 > 1) narrows searchResultContactList; deleting back to "1" (1 is not greater than 2)
		// searches everything again.
		currentInputNum = length;
		Log.i(TAG, "resetSearchCondition   keyword =  " + keyword
				+ "   length = " + length);
		/*
		 * length大于lastinputnum时说明为增加字符，而当为一个字符时，lastinputnum为0
		 */
		if (currentInputNum > lastInputNum && lastInputNum != 0) {
			Log.i(TAG, " resetSearchCondition  listType = " + listType
					+ " searchResultContactList = " + searchResultContactList);
			lastInputNum = length;
			// In add-contact mode the previous search found nothing, so no task is submitted for a
			// longer keyword and its queued keyword is removed.
			if (listType != IS_ADD_CONTACT_LIST) {
				Log.i(TAG, "resetSearchCondition   currentInputNum =  "
						+ currentInputNum + "   lastInputNum = " + lastInputNum);
				searchContacts(searchResultContactList, keyword);
			} else {
				Log.i(tag, "search no result");
				mQueue.remove(keyword);
			}

		} else {
			lastInputNum = length;
			searchContacts(contactSmarts, keyword);
		}

	}

	/**
	 * 在给定的列表中搜索
	 * 
	 * @param cc
	 */
	private void searchContacts(ArrayList<ContactSmart> cc, String keyword) {
		// Submits one search task for the keyword just queued on this thread. Keystrokes that start
		// no search take their keyword back off the queue, so each queued keyword has one task and
		// no task is left waiting to search a later keyword in an older list.
		mExec.execute(new SearchResultContact(cc));
	}

	// 点击监听
	OnItemClickListener itemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// What a tap does depends on which adapter is bound, as tracked by listType.
			switch (listType) {
			case IS_CONTACT_LIST:
				// Search rows carry the number in personNum, passed on as a String.
				TextView textview = (TextView) view
						.findViewById(R.id.personNum);
				showCallRecordItemClickDialog(textview.getText().toString());
				break;
			case IS_CALL_LIST:
				ListView listView1 = (ListView) parent;
				Cursor itemCursor = (Cursor) listView1
						.getItemAtPosition(position);
				showCallRecordItemClickDialog(itemCursor);
				break;
			case IS_ADD_CONTACT_LIST:
				// Row positions follow VoipDialSmartAdapterAdd: 0 new contact, 1 add to an
				// existing one, any later row sends a message to the typed number.
				switch (position) {
				case 0:
					// 创建新联系人
					gotoNewContact(edit_Number.getText().toString());
					break;
				case 1:
					// 添加到联系人
					addToContact(edit_Number.getText().toString());
					break;
				default:
					/**
					 * 个人化短信-发送短信
					 */
					ContactOperate.SendMSG(ActivityCallList.this, -1,
							ContactUtil.getNumber(edit_Number.getText()
									.toString()), listView);
					break;

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 列表滚动时切换拨号盘的显示
	 */
	AbsListView.OnScrollListener itemListener1 = new OnScrollListener() {

		// A scroll starting by touch or fling toggles the dial pad through showOrHiddenKeyboard.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case OnScrollListener.SCROLL_STATE_FLING:
				showOrHiddenKeyboard();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * 按下删除按钮
	 */
	private void removeText() {

		// Deletes the character before the cursor and moves the cursor back one. Example: "123"
		// with the cursor at 2 becomes "13" with the cursor at 1; at position 0 nothing happens.
		int i = edit_Number.getSelectionStart();
		if (i != 0) {

			String str = edit_Number.getText().toString();
			String str_BeforeCursorIndex = str.substring(0, i);
			String str_AfterCursorIndex = str.substring(i, str.length());
			str_BeforeCursorIndex = str_BeforeCursorIndex.substring(0,
					str_BeforeCursorIndex.length() - 1);
			str = str_BeforeCursorIndex + str_AfterCursorIndex;

			edit_Number.setText(str);
			edit_Number.setSelection(i - 1);
		}

	}

	/**
	 * Inserts c at the cursor and moves the cursor past it. Example: "13" with the cursor at 1 and
	 * c "2" becomes "123" with the cursor at 2.
	 */
	private void addText(String c) {
		String str = edit_Number.getText().toString();
		if (str.length() < MAX_INPUT) {
			int i = edit_Number.getSelectionStart();
			String str_BeforeCursorIndex = str.substring(0, i);
			String str_AfterCursorIndex = str.substring(i, str.length());
			str = str_BeforeCursorIndex + c + str_AfterCursorIndex;
			edit_Number.setText(str);
			edit_Number.setSelection(i + 1);
		}
	}

	/**
	 * 长按通话记录列表的Item
	 */
	OnItemLongClickListener listener1 = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Each long click is counted in both BuriedPoint and MobclickAgent before acting.
			BuriedPoint.getInstance();
			BuriedPoint.goToMaidian(getBaseContext(),
					BuriedPoint.CALLING_LIST_LONGCLICK);
			MobclickAgent.onEvent(ActivityCallList.this,
					BuriedPoint.CALLING_LIST_LONGCLICK);

			switch (listType) {
			// Search rows: dials the entry's original number through showLongClickCallItemDialog.
			case IS_CONTACT_LIST:
				showLongClickCallItemDialog(searchResultContactList
						.get(position));
				break;
			case IS_CALL_LIST:
				// Call-log rows: the number comes from personNum, or from personName when
				// personNum is hidden. ActivityChooseCallRecord receives it with the saved scroll
				// position and the row id from column 0 of the adapter's cursor.
				TextView personNum = (TextView) view
						.findViewById(R.id.personNum);
				CharSequence numstr = personNum.getText();
				if (personNum.getVisibility() == View.GONE) {
					TextView personName = (TextView) view
							.findViewById(R.id.personName);
					numstr = personName.getText();
				}
				Intent intent = new Intent(ActivityCallList.this,
						ActivityChooseCallRecord.class);
				intent.putExtra("personNum", numstr.toString());
				intent.putExtra("itemScroll", mFirstItem);
				intent.putExtra("itemTopScroll", mFirstItemTop);
				intent.putExtra("call_id_arg", ((Cursor) adapterCall.getItem(position)).getInt(0));
				startActivity(intent);
				break;

			case IS_ADD_CONTACT_LIST:
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * 显示长按通话记录Item
	 * 
	 * @param contactSmart
	 */
	protected void showLongClickCallItemDialog(ContactSmart contactSmart) {
		// An empty contact id becomes -1; any other is parsed with Integer.valueOf.
		showLongClickCallItemDialog(null, contactSmart.getName(),
				TextUtils.isEmpty(contactSmart.getContactId()) ? -1
						: Integer.valueOf(contactSmart.getContactId()),
				contactSmart.getOrginNumber());
	}

	/**
	 * 长按通话记录列表中的联系人
	 * 
	 * @param number
	 */
	protected void showLongClickCallItemDialog(Cursor cursor,
			final String name, final int contactID, final String number) {
		// Dials at once: the number normalized by ContactUtil.getNumber goes to CallPhone with the
		// flag true, where ordinary taps pass false.
		CallPhone call = new CallPhone(ActivityCallList.this);
		call.callNumber(ContactUtil.getNumber(number), 0, true);
	}

	/**
	 * 跳转到设置默认号码页面
	 */
	protected void goToSetDefaultNum(String number, String firstName,
			int contactID) {
		// Sends the contact id, first name and normalized number to ActivityDefaultsCallNumberSet.
		Intent intent = new Intent(ActivityCallList.this,
				ActivityDefaultsCallNumberSet.class);

		intent.putExtra("contactId", contactID);
		intent.putExtra("firstName", firstName);
		intent.putExtra("number", ContactUtil.getNumber(number));

		startActivity(intent);
	}

	/**
	 * 删除通话记录的条件
	 */
	private StringBuffer where;

	private StringBuffer content;

	public void deleteCallLog(boolean ifDeleteAll, String number,
			int type) {
		// Only a single-number delete is built here. After confirmation it removes log rows whose
		// number is the given one or one of eight prefixed forms, matching the nine placeholders
		// in where.
		content = new StringBuffer();
		if (!ifDeleteAll) {
			where = new StringBuffer("number in (?,?,?,?,?,?,?,?,?) ");
			content.append("删除" + ContactUtil.getNumber(number) + "的通话记录成功！");

			dialogFactory.getTwoButtonDialog(ActivityCallList.this,
					getString(R.string.clear_callrecord), "确定清除该号码的的通话记录?",
					getString(R.string.yes), getString(R.string.no),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							getContentResolver().delete(
									Calls.CONTENT_URI,
									where.toString(),
									new String[] { number,
											"086" + number, "+86" + number,
											"86" + number, "12593" + number,
											"12520" + number,
											"125831" + number,
											"125832" + number,
											"125833" + number

									});
							Toast.makeText(ActivityCallList.this,
									content.toString(), Toast.LENGTH_SHORT)
									.show();

							// If the deleted number was the last row, the empty-log text is shown
							// before the adapter refreshes.
							if (adapterCall.getCount() == 1) {
								setNoCallShowOrHidden(true);
							}
							adapterCall.notifyDataSetChanged();
							handlerOtherPhoneTypeCondition();
							dialogFactory.dismissDialog();

						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogFactory.dismissDialog();

						}
					});
		}

	}

	/**
	 * 跳转到新建联系人页面
	 */
	public void gotoNewContact(String phoneContact) {
		Intent it = new Intent(ActivityCallList.this, ActivityContactEditor1.class);
		Bundle bund = new Bundle();
		// The number passes through ContactProvider.removeNumberPrefix before it goes to the
		// editor.
		bund.putString("phonenumber",
				ContactProvider.removeNumberPrefix(phoneContact));

		it.putExtras(bund);
		startActivity(it);
	}

	public void copyText(String text) {

		// Copies the number as normalized by ContactUtil.getNumber, not the raw text.
		cmb.setText(ContactUtil.getNumber(text));
	}

	/**
	 * 自定义的实时搜索结果线程
	 */
	private class WriteSearchResult implements Runnable {

		String text;

		WriteSearchResult(String text) {
			this.text = text;
		}

		@Override
		public synchronized void run() {
			try {
				Log.i(TAG, " WriteSearchResult  text =  " + text);

				// Runs on the UI thread, so it never waits: a keyword that finds FILE_QUEUE_SIZE (10)
				// keywords queued is dropped.
				mQueue.offer(text, 0, java.util.concurrent.TimeUnit.MILLISECONDS);

				Log.i(TAG, " WriteSearchResult  text =  " + text
						+ "  mQueue.size()  = " + mQueue.size());
				if (!(mQueue.size() <= 0)) {
					this.notifyAll();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 将要按关键字匹配结果
	 */
	private class SearchResultContact implements Runnable {
		/**
		 * Source list fixed when the task is created: the full contactSmarts or the previous
		 * results.
		 */
		ArrayList<ContactSmart> mContactSmarts;

		SearchResultContact(ArrayList<ContactSmart> mContactSmarts) {
			this.mContactSmarts = mContactSmarts;
		}

		@Override
		public synchronized void run() {

			// Takes the oldest queued keyword, sleeping 100 ms between polls until one arrives.
			String key = mQueue.poll();
			while (key == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				key = mQueue.poll();
			}

			// Stamps the search before matching, so a later search or a cleared field makes this
			// one stale.
			latest++;
			int currentSearchNumber = latest;

			ArrayList<ContactSmart> result;
			// Matching holds the activity lock that setCRandContactsData also takes, so the source
			// list is not rebuilt mid-search.
			synchronized (ActivityCallList.this) {
				result = fetchContactByKeyword(mContactSmarts, key);
			}

			// Only the newest search writes searchResultContactList and key and tells the handler
			// which adapter to show.
			if (isLatest(currentSearchNumber)) {
				searchResultContactList = result;
				if (searchResultContactList.size() != 0) {
					ActivityCallList.this.key = key;
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putSerializable("searchresult",
							searchResultContactList);
					msg.setData(bundle);
					msg.what = MESSAGE_CHANGE_TO_CONTACT_ADAPTER;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MESSAGE_CHANGE_TO_ADD_CONTACT_ADAPTER);
				}

			}
		}

	}

	/**
	 * Matches key against each entry and returns name matches first, then number matches. Name
	 * matches come from MatchUtilBetter2.isMatch and are sorted by ContactSmartNameComparator;
	 * number matches are substring hits on the entry's number, with known-contact entries ahead of
	 * unknown call-log numbers. Match data is written into the shared ContactSmart objects
	 * themselves.
	 */
	private ArrayList<ContactSmart> fetchContactByKeyword(
			ArrayList<ContactSmart> contactsArrayList, String key) {
		ArrayList<ContactSmart> list = new ArrayList<ContactSmart>();
		ArrayList<ContactSmart> list_NameMatched = new ArrayList<ContactSmart>();
		ArrayList<ContactSmart> list_NumberMatched = new ArrayList<ContactSmart>();
		// 如果要筛选出全字符匹配的
		ArrayList<ContactSmart> list_CallNameMatched = new ArrayList<ContactSmart>();

		ArrayList<ContactSmart> list_Full_CallNameMatched = new ArrayList<ContactSmart>();
		ArrayList<ContactSmart> list_NuContact_CallNumberMatched = new ArrayList<ContactSmart>();

		ArrayList<ContactSmart> list_Full_Contact_NameMatched = new ArrayList<ContactSmart>();
		ArrayList<ContactSmart> list_ContactNumberMatched = new ArrayList<ContactSmart>();

		// With no source entries or no contact data the add-contact menu is requested and an empty
		// list returned; the caller, finding it empty, requests the same menu again if still
		// current.
		if (contactsArrayList == null
				|| contactsArrayList.size() == 0
				|| ContactInfoProvider.contactsTableMatrixCursor == null
				|| ContactInfoProvider.contactsTableMatrixCursor.getCount() == 0) {

			handler.sendEmptyMessage(MESSAGE_CHANGE_TO_ADD_CONTACT_ADAPTER);
			return list;
		}
		Log.i(TAG, " contactsArrayList.size() = " + contactsArrayList.size());
		for (ContactSmart contact : contactsArrayList) {
			String number = contact.getNumber();

			// A result longer than one element is a match. result[1] of "2" marks a full match;
			// otherwise result[3] is the matched count and result[4] the start index.
			String[] result = MatchUtilBetter2.isMatch(key, contact);

			boolean isMatched = result.length > 1 ? true : false;
			if (isMatched) {/* 如果匹配成功 */
				if ("2".equals(result[1])) {
					contact.setFullMatch(2);
				} else {
					contact.setFullMatch(1);
					contact.setMatchNumber(Integer.valueOf(result[3]));
					try {
						contact.setMatchIndex(Integer.valueOf(result[4]));
					} catch (Exception e) {
						System.out.println("出错：" + Arrays.toString(result)
								+ "=======================" + contact + "输入："
								+ key);
						e.printStackTrace();
					}

				}

				StringBuffer sb = new StringBuffer();
				for (String string : result) {
					sb.append(string + ",");
				}
				// Only name matches with a non-zero match count and priority 0 or 1 go into a
				// list; any other matched entry is not added, since the continue below skips the
				// number check.
				if (contact.getMatchNumber() != 0) {
					switch (contact.getPriority()) {
					case CALLRECORD_PRIORITY:/* 通话记录 */
						if (contact.getFullMatch() == 2) {
							list_Full_CallNameMatched.add(contact);
						} else {
							list_CallNameMatched.add(contact);
						}
						break;
					case CONTACT_PRIORITY:/*
										 * 通讯录不在通话记录中的联系人
										 */
						if (contact.getFullMatch() == 2) {
							list_Full_Contact_NameMatched.add(contact);
						} else {
							list_CallNameMatched.add(contact);
						}
						break;
					default:
						break;

					}
				}
				continue;
			} else if (number != null) {
				// Unmatched entries fall back to a substring test on the number: key "23" finds
				// "0123", while "0123" with key "31" goes to no list.
				if (number.indexOf(key) != -1) {
					if (contact.getPriority() == NU_CONTACT_CALLRECORD_PRIORITY) {
						list_NuContact_CallNumberMatched.add(contact);
					} else {
						list_ContactNumberMatched.add(contact);
					}
				} else {
					continue;
				}
			}
		}

		// Partial name matches are sorted, the full matches are put in front, and the whole list
		// is sorted again, so the final order is comparator order over all name matches.
		ContactSmartNameComparator contactSmartNameComparator = new ContactSmartNameComparator();
		Collections.sort(list_CallNameMatched, contactSmartNameComparator);

		list_CallNameMatched
				.addAll(0, list_Full_Contact_NameMatched);
		list_CallNameMatched.addAll(0, list_Full_CallNameMatched);
		Collections.sort(list_CallNameMatched, contactSmartNameComparator);

		// Number matches from known contacts come before those from unknown call-log numbers.
		list_NuContact_CallNumberMatched.addAll(0, list_ContactNumberMatched);

		list_NameMatched.addAll(0, list_CallNameMatched);
		list_NumberMatched.addAll(list_NuContact_CallNumberMatched);
		list_NameMatched.addAll(list_NumberMatched);

		return list_NameMatched;
	}

	/**
	 * Orders for display: higher full-match value first, then more matched characters, then
	 * shorter name, then earlier match index. compare returns the negated difference so larger
	 * values come first; for example fullMatch 2 against 1 gives flag 1 and returns -1, putting
	 * the full match first.
	 */
	class ContactSmartNameComparator implements Comparator<ContactSmart> {

		@Override
		public int compare(ContactSmart contactSmart0, ContactSmart contactSmart1) {
			int flag = contactSmart0.getFullMatch()
					- contactSmart1.getFullMatch();

			// 在全匹配相同的情况下，比较匹配数字个数
			if (flag == 0) {
				flag = contactSmart0.getMatchNumber()
						- contactSmart1.getMatchNumber();
			}
			// 在匹配数量相同的情况下，比较名字长度
			if (flag == 0) {
				// Reversed here and again by the final negation: names of length 2 and 4 give flag
				// 2 and return -2, so the shorter name comes first.
				flag = contactSmart1.getName().length()
						- contactSmart0.getName().length();
			}

			// 在名字长度相同的情况下，比较匹配起始位置的索引
			if (flag == 0) {

				// Same double reversal: match indexes 0 and 3 give flag 3 and return -3, so the
				// earlier match comes first.
				flag = contactSmart1.getMatchIndex()
						- contactSmart0.getMatchIndex();
			}
			return -flag;
		}
	}

	TextView noCallRecord;

	@SuppressWarnings("deprecation")
	private Cursor getCursor() {

		// Creates the CallRecordManager1 singleton on first use. With main-number use off the "-3"
		// cursor is returned, otherwise the manager's full call-list cursor.
		if (CallRecordManager1.getInstance() == null) {
			CallRecordManager1.createInstance(this);
		}

		Cursor cursor;

		if (!GuideProvider.getMainNumberState(this)) {// 关闭主号
			cursor = getCallCursor("-3");
		} else {
			cursor = CallRecordManager1.getInstance().initCallListCursor();
		}

		return cursor;
	}

	/**
	 * Cursor for one callingID from CallRecordManager1, creating the singleton if needed.
	 */
	private Cursor getCallCursor(String CallingID) {
		if (CallRecordManager1.getInstance() == null) {
			CallRecordManager1.createInstance(this);
		}
		Cursor cursor;
		cursor = CallRecordManager1.getInstance().initCallListCursor(CallingID);
		return cursor;
	}

	/**
	 * 全局的listViewTouch
	 */
	private OnTouchListener listViewTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the list hides the dial pad and saves the first visible row and its top
			// offset, which long clicks pass to ActivityChooseCallRecord. Returning false lets the
			// list still scroll and handle clicks.
			if (layoutDial.getVisibility() == View.VISIBLE) {

				layoutDial.setVisibility(View.GONE);
			}

			// 获取首条目当前所处位置
			mFirstItem = listView.getFirstVisiblePosition();
			mFirstItemTop = 0;
			if (listView.getChildAt(0) != null) {
				mFirstItemTop = listView.getChildAt(0).getTop();
			}

			return false;
		}
	};

	/**
	 * Scroll position saved by the touch and scroll listeners; mFirstItemTop is the top edge of
	 * the first visible child.
	 */
	private int mFirstItem = 0;
	private int mFirstItemTop = 0;

	/**
	 * 全局的onScrollListener
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Any scroll state change hides the dial pad; once scrolling is idle (state 0) the
			// position is saved.
			if (layoutDial.getVisibility() == View.VISIBLE) {
				layoutDial.setVisibility(View.GONE);
			}

			if (scrollState == 0) {
				mFirstItem = view.getFirstVisiblePosition();
				mFirstItemTop = view.getChildAt(0).getTop();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	BroadcastReceiver newIntercept = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The com.show.keyboard broadcast either clears the number, when its clear extra is
			// true, or toggles the dial pad and rechecks the empty-log text.
			if (intent.getBooleanExtra("clear", false)) {
				edit_Number.setText("");
			} else {
				if (layoutDial != null) {
					if (layoutDial.getVisibility() == View.VISIBLE) {
						layoutDial.setVisibility(View.GONE);
					} else {
						layoutDial.setVisibility(View.VISIBLE);
					}

				}
				setNoCallShowOrHidden(false);
			}
		};

	};

	/**
	 * Toggles the dial pad using isShown, which is false whenever the pad or any ancestor is
	 * hidden.
	 */
	public void showOrHiddenKeyboard() {
		if (layoutDial.isShown()) {
			layoutDial.setVisibility(View.GONE);
		} else {
			layoutDial.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		LinearLayout testPoputWindonLinearLayout = (LinearLayout) LayoutInflater
				.from(this).inflate(R.layout.test_poput_window, null);

		// The first MENU press shows a bottom popup with one exit item; BACK returns false without
		// calling super, and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			popupWindowFactory3.getBottomMenuPopupWindow(this,
					testPoputWindonLinearLayout, new int[] {
							R.drawable.h_menu_quit }, new String[] {
							getString(R.string.exit), }, new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:
								showExitAppDialog();
								break;

							}
							popupWindowFactory3.dismissPopupWindow();
						}
					}, true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹出退出程序dialog
	 */
	protected void showExitAppDialog() {
		// Confirming finishes UserGuideActivity.instance when it exists and is not finishing, then
		// this activity; an exception from that check is logged.
		dialogFactory
				.getTwoButtonDialog(this, getString(R.string.exit),
						getString(R.string.exit_app), getString(R.string.yes),
						getString(R.string.no), new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();

								try {

									if (UserGuideActivity.instance != null
											&& !UserGuideActivity.instance
													.isFinishing())
										UserGuideActivity.instance.finish();

								} catch (Exception e) {
									e.printStackTrace();

								}

								ActivityCallList.this.finish();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogFactory.dismissDialog();
							}
						});
	}

	/**
	 * 通话记录异步查询
	 * 
	 */
	class CallRecordAsynTast extends Thread {

		/**
		 * Runs off the main thread: queries the call log, tells the handler to bind it, then fills
		 * placeMap through CallRecordManager1.getCallNum and reports that; the two messages arrive
		 * in this order.
		 */
		@Override
		public void run() {

			callRecordCursor = getCursor();
			handler.sendEmptyMessage(GET_CALL_SUCCESS);

			CallRecordManager1.getInstance().getCallNum(placeMap,
					ActivityCallList.this);

			handler.sendEmptyMessage(LOADLOCATION_FINISH);
		}
	}

	/**
	 * Filled by getCallNum on the call-record thread and handed to the adapter by
	 * LOADLOCATION_FINISH.
	 */
	private Map<String, String> placeMap = new HashMap<String, String>();
	/**
	 * Currently chosen number group, "-2" by default; it selects the cursor in AddCallRecords,
	 * setCRandContactsData, onResume and viceItemClick.
	 */
	private String callingID = "-2";

	AdapterView.OnItemClickListener viceItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The popup row's tv_item3 carries the chosen CallingID in its tag; the matching
			// vicelist entry supplies the number shown under the title.
			GroupWindow.dismiss();
			TextView tv = (TextView) view.findViewById(R.id.tv_item3);
			callingID = (String) tv.getTag();
			String Number = null;

			for (ViceNumberInfo currView : vicelist) {

				if (callingID.equals(currView.CallingID)) {
					Number = currView.Number;
					break;
				}
			}

			// "-2" shows the list titled 通话记录, using the "-3" cursor when main-number use is off;
			// "0" and other ids log an analytics event, load their own cursor and show the number
			// when known.
			if (callingID.equals("-2")) {

				title_bar.setText("通话记录");
				tv_title_number.setVisibility(View.GONE);
				if (!GuideProvider.getMainNumberState(ActivityCallList.this)) {// 关闭主号
					adapterCall.changeCursor(ActivityCallList.this
							.getCallCursor("-3"));
				} else {
					adapterCall.changeCursor(getCallCursor("-2"));
				}

			} else if (callingID.equals("0")) {
				Log.e("ljc", "主号分组");
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(getBaseContext(),
						BuriedPoint.CALLING_LIST_MAINGROUP);
				MobclickAgent.onEvent(ActivityCallList.this,
						BuriedPoint.CALLING_LIST_MAINGROUP);

				title_bar.setText("主号");
				if (Number != null && !Number.equals("")) {
					tv_title_number.setVisibility(View.VISIBLE);
					tv_title_number.setText(Number);
				} else {
					tv_title_number.setVisibility(View.GONE);
				}

				adapterCall.changeCursor(getCallCursor("0"));
			} else {
				Log.e("ljc", "副号分组");
				BuriedPoint.getInstance();
				BuriedPoint.goToMaidian(getBaseContext(),
						BuriedPoint.CALLING_LIST_VICEGROUP);
				MobclickAgent.onEvent(ActivityCallList.this,
						BuriedPoint.CALLING_LIST_VICEGROUP);

				title_bar.setText("副号" + callingID);
				if (Number != null && !Number.equals("")) {
					tv_title_number.setVisibility(View.VISIBLE);
					tv_title_number.setText(Number);
				} else {
					tv_title_number.setVisibility(View.GONE);
				}

				adapterCall.changeCursor(getCallCursor(callingID));
			}

			// After the cursor swap, FILTER_STATUS rechecks whether the list is empty.
			Message msg = Message.obtain();
			msg.what = FILTER_STATUS;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 副号选择
	 */
	protected ArrayList<ViceNumberInfo> vicelist; // 指向号码
}
