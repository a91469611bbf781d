/*
 * Shows one SMS conversation, single or group, and sends new messages into it. onCreate reads the
 * intent extras and then calls initView, which builds the header, the input hint and the message
 * list from the system SMS provider, and restores any draft. Sending goes from onClick or the
 * long-click listener through sendSms, which picks a number prefix either directly or through
 * showSmsChooseDialog, and then hands off to sendSmsByDefault. Background threads post result
 * codes to the shared handler, which updates the views on the main thread. The fields tmb,
 * address, threadId, isGroup and contactId are set up during creation and read by almost every
 * later step.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.CreatAndShowMsgAdapter;
import com.dorvonor.numberportable.Adapter.GroupNameAdapter;
import com.dorvonor.numberportable.bean.Draft;
import com.dorvonor.numberportable.bean.SmsInfo;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.PreferencesUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.SmsContentObserver;
import com.dorvonor.numberportable.util.SmsUtil;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.utils.BitmapUtils;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.view.ContactPopupWindow;
import com.dorvonor.numberportable.view.GroupListView;
import com.dorvonor.numberportable.view.SettingLoadingProgressBarView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 详细信息展示页面(短信的单发群发等)
 * 
 */
public class ActivityShowMessage extends Activity implements OnClickListener {

	/**
	 * Menu dialog shown on a long press of a message row; its dismiss listener turns the adapter's
	 * edit mode back off.
	 */
	private DialogFactory longClickDialog;
	private ListView listview;
	/**
	 * Stays 0 when the intent has no thread id; initView then takes it from tmb when tmb holds a
	 * positive thread id.
	 */
	private long threadId = 0;
	/**
	 * For a single chat this is the peer number. For a group, initView replaces it with all
	 * receiver numbers joined by "；".
	 */
	private String address = null;
	private EditText etSendMsg;
	private CreatAndShowMsgAdapter adapter;
	private Button btnSend;
	private ImageButton image_back;
	private TextView tvName;
	private TextView tvNumber;
	private TextView tvOnlyName;
	private ImageButton btnCall;
	private ImageButton btn_more;
	private ClipboardManager cmb;
	private GroupNameAdapter groupNameAdapter;
	private ImageButton groupNames;
	private GroupListView lv_groupNames;
	/**
	 * Any value above -1 makes gotoMain reopen ActivityMain on tab 1 before finishing.
	 */
	private int index = -1;// 点击进入页面时对应tab的index序号
	private String contactName = null;
	/**
	 * Set only in the group branch of initView; it decides whether drafts and sends go through the
	 * single-message or the group-message SmsUtil calls.
	 */
	private boolean isGroup = false;
	private RelativeLayout layoutMain;
	private RelativeLayout layout_send;
	private boolean isFromNotification = false;
	ContactPopupWindow cpw;
	private LinearLayout doLayout;
	private RelativeLayout layoutCTitle;
	private FuHaoDBContentResolver resolver;
	/**
	 * Column list used only by the XiaoMi form of getSmsCursor, where it opens a hand-built
	 * select.
	 */
	private String projects = "_ID,THREAD_ID,ADDRESS,BODY,DATE,TYPE,STATUS";
	private ImageView image_head;
	private TextView image_head1;
	private ImageView img_all_showdow;
	/**
	 * Indexed by the parsed calling id from the default-number map, so that id must be 0 to 3 to
	 * select one of these four images.
	 */
	private int[] fh_news_flag = { R.drawable.fh_news_img_main,
			R.drawable.fh_news_img_one, R.drawable.fh_news_img_two,
			R.drawable.fh_news_img_three };

	ImageView imgBack;

	private RelativeLayout layoutTop;// 顶部背景布局

	/**
	 * Set by the row long-click listener and read by the item menu (copy, forward) and by
	 * deleteSms.
	 */
	private int longPressId = 0;// 短信长按id
	private String longPressBody = null;// 短信长按内容

	private SettingLoadingProgressBarView loading;// loading对话框

	private DialogFactory deleteDialog;// 短信删除对话框
	/**
	 * Either passed in through the intent or built in initView from the address and contactName
	 * extras.
	 */
	private ThreadMsgBean tmb;
	private PreferencesUtil preferencesUtil;
	private RelativeLayout linearLayoutGuideSend;
	private ImageView imageViewGuideSend;

	/**
	 * Read once by showKeyBroad during initView; it comes from the "showKeyBroad" extra.
	 */
	boolean isShowKeyBroad;// 是否显示键盘
	private AndroidApplication application;
	private Bitmap bitmap;
	/**
	 * Filled from the contacts id map by initView, initContact and updateInfo. A value above 0
	 * switches the more-menu to the contact variant.
	 */
	private int contactId;

	/**
	 * All extras must be read before initView runs, because initView reads tmb, address,
	 * contactName and threadId to build the header and the query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_creat_and_show_message);

		threadId = getIntent().getLongExtra("threadId", 0);
		address = getIntent().getStringExtra("address");
		contactName = getIntent().getStringExtra("contactName");
		tmb = (ThreadMsgBean) getIntent().getSerializableExtra(
				"threadMsgBean");
		isFromNotification = getIntent().getBooleanExtra(
				"isFromNotification", false);
		isShowKeyBroad = getIntent().getBooleanExtra("showKeyBroad", false);
		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Local store of per-contact sending-number bindings (FuHaoBean rows), looked up by
		// contact number for hints and for choosing a prefix.
		resolver = new FuHaoDBContentResolver(this);

		index = getIntent().getIntExtra("index", -1);

		longClickDialog = new DialogFactory();

		// The guide overlay is looked up after initView, and initView never touches it, so its
		// setup does not depend on the list.
		initView();
		linearLayoutGuideSend = (RelativeLayout) findViewById(R.id.linearLayoutGuideSend);
		imageViewGuideSend = (ImageView) findViewById(R.id.imageViewGuideSend);
		linearLayoutGuideSend.setOnClickListener(this);

		preferencesUtil = new PreferencesUtil(ActivityShowMessage.this);
		// The guide overlay appears only while the "first_send_msg" preference is empty. Saving
		// "1" right away means it shows once per install.
		if(TextUtils.isEmpty(preferencesUtil.get("first_send_msg"))){
			linearLayoutGuideSend.setBackgroundResource(R.drawable.mask);
			try {
				// If decoding runs out of memory, the error is caught and the overlay is still
				// made visible, with the mask background but no guide image.
				bitmap = BitmapUtils.decodeSampledBitmapFromResource(ActivityShowMessage.this , getResources(), R.drawable.guide_send);
				imageViewGuideSend.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				System.out.println("内存溢出3");
				e.printStackTrace();
			}
			linearLayoutGuideSend.setVisibility(View.VISIBLE);
			preferencesUtil.save("first_send_msg", "1");
		}else{
			linearLayoutGuideSend.setVisibility(View.GONE);
		}
		
		// Registers the app start with the Umeng push agent for this screen.
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * Wires the views and decides, from tmb, whether this is a single or a group chat. It then
	 * sets the header, the input hint and the list cursor, restores the draft and starts the
	 * read-marking thread.
	 */
	private void initView() {
		etSendMsg = (EditText) findViewById(R.id.et_send_msg);

		// Needs etSendMsg to be assigned first, because the delayed keyboard task uses it.
		showKeyBroad();

		btnSend = (Button) findViewById(R.id.btn_msg_send);
		tvName = (TextView) findViewById(R.id.tv_top_display_name);
		groupNames = (ImageButton) findViewById(R.id.btn_expand_goupsend_names);
		btnCall = (ImageButton) findViewById(R.id.btn_call);
		lv_groupNames = (GroupListView) findViewById(R.id.lv_groupNames);
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		tvNumber = (TextView) findViewById(R.id.tv_top_number);
		tvOnlyName = (TextView) findViewById(R.id.tv_top_only_name);

		layoutCTitle = (RelativeLayout) findViewById(R.id.layoutCTitle);
		imgBack = (ImageView) findViewById(R.id.imgBack); // 批量删除时显示
		imgBack.setOnClickListener(this);

		image_head = (ImageView) findViewById(R.id.image_head);
		image_head1 = (TextView) findViewById(R.id.image_head1);
		img_all_showdow = (ImageView) findViewById(R.id.img_all_showdow);

		layoutTop = (RelativeLayout) findViewById(R.id.layout_top); // 顶部背景布局

		image_back = (ImageButton) findViewById(R.id.image_back);
		btn_more = (ImageButton) findViewById(R.id.btn_more);
		doLayout = (LinearLayout) findViewById(R.id.doLayout);

		btn_more.setOnClickListener(this);
		btnCall.setOnClickListener(this);

		etSendMsg.addTextChangedListener(watcher);

		image_back.setOnClickListener(this);
		btnSend.setOnLongClickListener(longClick);
		btnCall.setOnLongClickListener(longClick);

		image_head.setVisibility(View.GONE);
		image_head1.setVisibility(View.GONE);
		// Without a bean, a single-chat bean is built with contact id -1. Name falls back to
		// contactName, then to address, then "". For example, address "10086" with no contactName
		// gives {"10086","10086"}, which later takes the name-only header path.
		if (tmb == null) {
			String[] addressToNameArray = new String[2];
			addressToNameArray[0] = (address == null ? "" : address);
			addressToNameArray[1] = "";
			if (contactName != null) {
				addressToNameArray[1] = contactName;
			} else if (address != null) {
				addressToNameArray[1] = address;
			}
			tmb = new ThreadMsgBean((int) threadId, addressToNameArray, -1,
					false);
		}
		if (!tmb.isGroup()) {
			if (tmb.getAddressToNameArray()[0] != null
					&& !tmb.getAddressToNameArray()[0].equals("")) {
				address = tmb.getAddressToNameArray()[0];
			}
			// With no contact id, and a name that normalizes to the same number as the address,
			// the name is just the number, so only the one-line header is shown.
			if (tmb.getContactId() < 0
					&& ContactUtil.getNumber(tmb.getAddressToNameArray()[0])
							.equals(ContactUtil
									.getNumber(tmb.getAddressToNameArray()[1]))) {
				tvOnlyName.setVisibility(View.VISIBLE);
				tvOnlyName.setText(tmb.getAddressToNameArray()[1]);
			} else {
				tvName.setVisibility(View.VISIBLE);
				tvNumber.setVisibility(View.VISIBLE);
				tvNumber.setText(address);
				if (tmb.getAddressToNameArray()[1].equals("")
						&& contactName != null) {
					tvName.setText(contactName);
				} else {
					tvName.setText(tmb.getAddressToNameArray()[1]);
				}

				String showName = tvName.getText().toString();
				if (tvName.getText().toString().length() > 0) {
					showName = showName.substring(showName.length() - 1,
							showName.length());
				}

				// Map values are arrays whose element 0 is the contact id and whose element 1 is
				// the display name (see updateInfo), keyed by the normalized number.
				Object[] objs = GlobalData.getContactsIdNumberMap().get(
						ContactUtil.getNumber(address));

				if (objs != null) {
					contactId = Integer.valueOf(String.valueOf(objs[0]));
				}
				// A number with a default calling id gets that index's badge. Without one, the
				// default badge is used as a background instead.
				String callingID = GlobalData.getViceDefaultNumberMap().get(
						ContactUtil.getNumber(address));
				if (callingID == null) {

					image_head.setBackgroundResource(R.drawable.fh_news_default);
				} else {
					image_head
							.setImageResource(fh_news_flag[Integer
									.parseInt(callingID)]);
				}
			}
			// A stored binding sets the hint: calling id "0" means main-number sending, and any
			// other id names that secondary number. With no binding, the hint falls back to the
			// address prefix.
			List<FuHaoBean> fuHaoBeans = resolver
					.queryFuHaoByContactNumber(address);
			if (fuHaoBeans != null && fuHaoBeans.size() > 0) {
				FuHaoBean fu = fuHaoBeans.get(0);
				String callingID = fu.getCallingId();
				if (!callingID.equals("0")) {
					etSendMsg.setHint("副号" + callingID + "发送");
				} else {
					etSendMsg
							.setHint(GuideProvider.getMainSmsState(this) ? "主号发送"
									: "请输入信息");
				}
			} else {
				if (address != null) {
					// The digit after "12583" selects hint 1, 2 or 3. Any other address gets the
					// main-number hint when main-number SMS is enabled, and a generic prompt
					// otherwise.
					if (address.startsWith("125831")) {
						etSendMsg.setHint("副号1发送");
					} else if (address
							.startsWith("125832")) {
						etSendMsg.setHint("副号2发送");
					} else if (address
							.startsWith("125833")) {
						etSendMsg.setHint("副号3发送");
					} else {
						etSendMsg
								.setHint(GuideProvider.getMainSmsState(this) ? "主号发送"
										: "请输入信息");
					}
				}
			}

		} else {
			// Group beans hold names and numbers joined by "===". For example, names "A===B===C"
			// show as "A；B；C" with "3人" as the count line.
			tvName.setVisibility(View.VISIBLE);
			tvNumber.setVisibility(View.VISIBLE);
			isGroup = true;
			String receivers = tmb.getAddressToNameArray()[1].replace("===",
					"；");
			tvName.setText(receivers);
			tvNumber.setText(tmb.getAddressToNameArray()[1].split("===").length
					+ "人");

			address = tmb.getAddressToNameArray()[0].replace("===", "；");// 群发拼接在一起

			// Hides the per-contact action row and shows the expand arrow for the receiver list
			// instead.
			doLayout.setVisibility(View.GONE);
			groupNames.setVisibility(View.VISIBLE);
			groupNames.setImageResource(R.drawable.title_arrow_down);

			// 群发根据第一个号码的前缀来提示
			firstNumber = address;
			// The hint follows the first receiver only. With no "；" the whole address is the first
			// number.
			String[] numbers = address.split("；");
			if (numbers.length > 0) {
				firstNumber = numbers[0];
			}
			if (firstNumber.startsWith("125831")) {
				etSendMsg.setHint("副号1发送");
			} else if (firstNumber
					.startsWith("125832")) {
				etSendMsg.setHint("副号2发送");
			} else if (firstNumber
					.startsWith("125833")) {
				etSendMsg.setHint("副号3发送");
			} else {
				etSendMsg.setHint(GuideProvider.getMainSmsState(this) ? "主号发送"
						: "请输入信息");
			}
		}
		// Lets a conversation opened without a threadId extra still query, mark read and delete
		// drafts by the bean's thread id.
		if (threadId <= 0 && tmb.getThreadId() > 0) {
			threadId = tmb.getThreadId();
		}
		listview = (ListView) findViewById(R.id.lv_messages);
		listview.setCacheColorHint(0);
		// Starts with no cursor; changeCursor below supplies the rows once the adapter is
		// attached.
		adapter = new CreatAndShowMsgAdapter(this, null, tmb.isGroup(),
				handler, (int) threadId, contactId);
		listview.setAdapter(adapter);

		// Any touch on the list closes the group receiver dropdown and its shadow. Returning false
		// lets the list still scroll and handle clicks.
		listview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lv_groupNames.setVisibility(View.GONE);
				img_all_showdow.setVisibility(View.GONE);
				return false;
			}
		});
		// Takes the row's cursor (positioned at that row by the adapter), keeps its _id and body
		// for the menu actions, and enters edit mode until the menu is dismissed.
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				Cursor itemCursor = (Cursor) listView
						.getItemAtPosition(position);

				longPressId = itemCursor
						.getInt(itemCursor.getColumnIndex("_id"));
				longPressBody = itemCursor.getString(itemCursor
						.getColumnIndex("body"));

				longClickDialog.getListViewDialog(ActivityShowMessage.this,
						longPressBody,
						getResources().getStringArray(R.array.sms_long_items),
						itemClick).setOnDismissListener(onDismiss);
				adapter.setEdit(true);
				return true;
			}
		});

		btnSend.setOnClickListener(this);
		groupNames.setOnClickListener(this);
		// Selecting the last position after loading scrolls the conversation to its newest
		// message.
		adapter.changeCursor(getSmsCursor());
		listview.setSelection(listview.getCount());
		initGroupContact();

		// The draft is read before doInBack deletes it in the background, so its text moves into
		// the input box; leaving with text saves it again.
		Draft draft = SmsUtil.getDraftInfoByThreadID(
				ActivityShowMessage.this, threadId);
		if (draft != null) {
			etSendMsg.setText(draft.getBody());
			etSendMsg.setSelection(etSendMsg.length());
		}
		doInBack();
		// Runs last, after address has reached its final value, because that address is handed to
		// the observer.
		initNotiData();
	}
	
	/**
	 * Refreshes the header on each resume, for example after a contact was added from the
	 * more-menu.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateInfo();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	DialogFactory numberChooseDialog;

	/**
	 * 更新状态
	 */
	public void updateInfo() {
		new Thread() {
			@Override
			public void run() {
				// 单发短信更新title
				if (!tmb.isGroup()) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Object[] objs = GlobalData.getContactsIdNumberMap().get(
							ContactUtil.getNumber(address));
					if (objs != null) {
						contactId = Integer.parseInt(objs[0].toString());
						Message msg = handler.obtainMessage();
						msg.obj = objs[1].toString();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						contactId = 0;
						Message msg = handler.obtainMessage();
						msg.obj = tmb.getAddressToNameArray()[0];
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Handler code 3 calls this with the name found in the contacts map; a null name keeps the
	 * current header text.
	 */
	private void initContact(String name) {
		tvName.setVisibility(View.VISIBLE);
		tvNumber.setVisibility(View.VISIBLE);
		tvNumber.setText(address);

		Log.e("updateInfo", "name:" + name);
		if (name != null) {
			tvName.setText(name);
		}
		String showName = tvName.getText().toString();
		if (tvName.getText().toString().length() > 0) {
			showName = showName.substring(showName.length() - 1,
					showName.length());
		}

		Object[] objs = GlobalData.getContactsIdNumberMap().get(
				ContactUtil.getNumber(address));

		if (objs != null) {
			contactId = Integer.valueOf(String.valueOf(objs[0]));
		}

	}

	/**
	 * The soft keyboard is requested 300 ms later on a Timer thread, after focus is set, so that
	 * the input field is attached when showSoftInput runs.
	 */
	private void showKeyBroad() {

		if (isShowKeyBroad) {

			etSendMsg.setFocusable(true);
			etSendMsg.setFocusableInTouchMode(true);
			etSendMsg.requestFocus();

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) etSendMsg
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(etSendMsg, 0);
				}

			}, 300);
		}
	}

	/**
	 * Starts empty; the receiver numbers are filled in on the first expand in onClick.
	 */
	private void initGroupContact() {
		groupNameAdapter = new GroupNameAdapter(this,
				new ArrayList<String>());
		lv_groupNames.setAdapter(groupNameAdapter);
	}

	private OnDismissListener onDismiss = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			adapter.setEdit(false);
		}
	};

	/**
	 * Positions follow the order of R.array.sms_long_items: 0 copies the body, 1 forwards it
	 * through ActivityCreateMessage and closes this screen, 2 asks to delete the message.
	 */
	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			longClickDialog.dismissDialog();
			switch (position) {
			case 0:
				cmb.setText(longPressBody);
				ToastUtil.showToastAtBottom(ActivityShowMessage.this, "短信复制成功");
				break;
			case 1:
				Intent intent = new Intent();
				intent.setClass(ActivityShowMessage.this,
						ActivityCreateMessage.class);
				intent.putExtra("msgContent", longPressBody);
				intent.putExtra("zhuanfa", true);
				startActivity(intent);
				ActivityShowMessage.this.finish();
				break;
			case 2:
				deleteSms();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Makes sure the application-wide SMS observer exists and tells it the number of the open
	 * conversation; onDestroy resets it to an empty string.
	 */
	public void initNotiData() {
		application = AndroidApplication.getApplication();
		if (application.getSmsContentObserver() == null) {
			application.smsContentObserver = new SmsContentObserver(
					new ActivityMain());
		}
		application.getSmsContentObserver()
				.setCurrentNumberNotificationID(address);
	}

	/**
	 * Loads the thread with one row per (date, type) group, so that a group send stored as many
	 * rows shows once. The ids, addresses and types are concatenated with "===". The result is
	 * also kept in the cursor field.
	 */
	private Cursor getSmsCursor() {
		boolean isXiaoMi = GuideProvider.getIsXiaoMi(this);

		try {
			String noMainSms = "";
			// With main-number SMS turned off, only drafts (type 3), addresses starting "12583"
			// that are longer than 8 characters, or bodies starting with the two bracket tags are
			// shown.
			if (!GuideProvider.getMainSmsState(this)) {
				noMainSms = " and ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
			}
			// 小米手机
			if (isXiaoMi) {
				// On XiaoMi devices the single projection entry carries the whole from, where,
				// group and order clauses. The trailing "--" turns whatever the provider appends
				// after the projection into an SQL comment.
				String[] project = new String[] { projects
						+ ","
						+ "group_concat(_id,'===') as sms_ids,"
						+ "group_concat(address,'===') as addresses,"
						+ "group_concat(type,'===') as types,max(type) as max_type"
						+ " from (select * from sms where deleted = 0 "
						+ noMainSms + " order by date) where thread_id > 0  and thread_id=" + threadId
						+ " group by date,type order by date asc--" };
				cursor = getContentResolver().query(Uri.parse("content://sms/"),
						project, null, null, "");
			} else {

				// Eleven entries, so the column count matches the union below: seven real columns
				// plus sms_ids, addresses, types and max_type. The four "person" entries only fill
				// those slots.
				String[] project = new String[] { "_ID", "THREAD_ID",
						"ADDRESS", "BODY", "DATE", "TYPE", "STATUS", "person",
						"person", "person", "person" };
				// The selection starts with a condition that is never true, closes a parenthesis
				// and unions the grouped subquery. The first half yields no rows, so every row
				// comes from the subquery, sorted by date ascending.
				String selection = " 1>1) union select * from ("
						+ "select _ID,THREAD_ID,ADDRESS,BODY,DATE,TYPE,STATUS,"
						+ "group_concat(_id,'===') as sms_ids,"
						+ "group_concat(address,'===') as addresses,"
						+ "group_concat(type,'===') as types,max(type) as max_type"
						+ " from (select * from sms where thread_id=" + threadId + " " + noMainSms + " order by date desc) where thread_id > 0  and thread_id=" + threadId
						+ " group by date,type order by date asc ";
				cursor = getContentResolver().query(Uri.parse("content://sms/"),
						project, selection, null, " date asc");

			}
			// With no cursor, the list is hidden rather than left empty.
			if (cursor == null) {
				listview.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listview.setVisibility(View.GONE);
		}
		return cursor;
	}

	private String firstNumber;
	private Cursor cursor = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back in the title bar keeps non-empty input as a draft (single or group form) and
		// otherwise drops the thread's draft, then leaves through gotoMain.
		case R.id.image_back:
			String senderMsg = etSendMsg.getText().toString();
			if (senderMsg != null && senderMsg.length() > 0) {
				if (!isGroup) {
					SmsUtil.insertSingleMsgToDraft(
							ActivityShowMessage.this, senderMsg, address);
				} else {
					SmsUtil.insertFSendMsgToDraft(
							ActivityShowMessage.this, senderMsg,
							tmb.getAddressToNameArray()[0]);
				}
				Toast.makeText(ActivityShowMessage.this, "信息已存为草稿。",
						Toast.LENGTH_SHORT).show();
			} else {
				SmsUtil.deleteDraftMsg(ActivityShowMessage.this,
						threadId);
			}
			gotoMain();
			break;

		case R.id.btn_call:
			CallPhone call = new CallPhone(ActivityShowMessage.this);
			// A short press passes false and a long press (see longClick) passes true as the last
			// argument of callNumber.
			call.callNumber(address, 1, false);
			break;

		case R.id.btn_more:
			String[] item;
			// Known contacts get the contact menu. Unknown numbers get the menu whose first two
			// items create or add a contact; showPopWindow tells the two apart by item count.
			if (contactId > 0) {
				item = getResources().getStringArray(R.array.domore_mycontans);
			} else {
				item = getResources().getStringArray(R.array.domore_news);
			}
			showPopWindow(item);

			break;

		case R.id.btn_msg_send:
			Log.e("ljc", "短信短按发送");
			BuriedPoint.getInstance();
			BuriedPoint.goToMaidian(this, BuriedPoint.MSG_SHORT_SEND);
			MobclickAgent.onEvent(this, BuriedPoint.MSG_SHORT_SEND);
			// A short press sends with no forced dialog; the prefix is then chosen from the stored
			// binding or the vice-number list.
			sendSms(false);
			break;

		case R.id.btn_expand_goupsend_names:
			// The receiver list is built once, from the bean's numbers split on "===" (by way of
			// "；"), and afterwards only toggled, together with its shadow and the arrow icon.
			if (!lv_groupNames.isShown()) {
				if (groupNameAdapter.getCount() == 0) {
					ArrayList<String> numbers = new ArrayList<String>();
					String[] nums = tmb.getAddressToNameArray()[0].replace(
							"===", "；").split("；");
					if (nums != null) {
						for (String num : nums) {
							numbers.add(num);
						}
					}
					groupNameAdapter.updateList(numbers);
				}
				lv_groupNames.setVisibility(View.VISIBLE);
				img_all_showdow.setVisibility(View.VISIBLE);
				groupNames.setImageResource(R.drawable.title_arrow_up);
			} else {
				lv_groupNames.setVisibility(View.GONE);
				img_all_showdow.setVisibility(View.GONE);
				groupNames.setImageResource(R.drawable.title_arrow_down);
			}
			break;
		// Leaves multi-select mode: clears the selected ids, restores the send bar and the normal
		// title, and hides the edit title.
		case R.id.imgBack:
			adapter.setIdList(new ArrayList<String>());
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();
			layout_send.setVisibility(View.VISIBLE);
			layoutTop.setVisibility(View.VISIBLE);
			layoutCTitle.setVisibility(View.GONE);

			break;
		// Closing the guide drops its drawables before recycling the bitmap, so no view keeps
		// drawing a recycled bitmap.
		case R.id.linearLayoutGuideSend:
			if(linearLayoutGuideSend != null){
				linearLayoutGuideSend.setBackgroundDrawable(null);
			}
			if(imageViewGuideSend != null){
				imageViewGuideSend.setImageDrawable(null);
			}
			linearLayoutGuideSend.setVisibility(View.GONE);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			break;
		default:
			break;
		}
	}

	/**
	 * Checkbox state of the send-number dialog; when set, the chosen number is saved as this
	 * contact's binding. Reset after each selection.
	 */
	private boolean ischecked = false;
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			ischecked = isChecked;
		}
	};

	/**
	 * A menu with more than one item maps position 0 to creating a new contact and any other
	 * position to adding to an existing one. A single-item menu opens the call detail screen for
	 * this number and contact id.
	 */
	private void showPopWindow(String[] item) {
		AdapterView.OnItemClickListener menuItemClick;
		if (item.length > 1) {
			menuItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cpw.dismiss();
					if (position == 0) {
						gotoNewContact(address);
					} else {
						addToContact(address);
					}
				}
			};
		} else {
			menuItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cpw.dismiss();
					Intent intent = new Intent(ActivityShowMessage.this,
							ActivityCallDetail.class);
					intent.putExtra("number", address);
					intent.putExtra("contactId", contactId);
					intent.putExtra("showType", 0);
					startActivity(intent);
				}
			};
		}
		cpw = new ContactPopupWindow(this, item, menuItemClick, null);
		cpw.showPOPBottom2(btn_more);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor = null;
		fh_news_flag = null;
		// Relies on initNotiData having run from initView, which sets the application field.
		application.getSmsContentObserver().setCurrentNumberNotificationID("");
		System.gc();
	}

	public void addToContact(String number) {
		Intent intent = new Intent(this, ActivityAddToContact.class);
		// The number is normalized with ContactUtil.getNumber before it is handed on, whereas
		// gotoNewContact strips the prefix with ContactProvider.removeNumberPrefix.
		intent.putExtra("number", ContactUtil.getNumber(number));
		startActivity(intent);
	}

	public void gotoNewContact(String number) {
		Intent it = new Intent(this, ActivityContactEditor1.class);
		Bundle bund = new Bundle();
		bund.putString("phonenumber", ContactProvider.removeNumberPrefix(number));
		it.putExtras(bund);
		startActivity(it);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The send button is enabled exactly when the input is non-empty.
			if (s.toString().equals("")) {
				btnSend.setEnabled(false);
			} else {
				btnSend.setEnabled(true);
			}

		}
	};

	/**
	 * Reads one message by id using column positions (1 address, 2 body). If no row matches, an
	 * empty SmsInfo is returned.
	 */
	private SmsInfo getInfoById(String id) {
		SmsInfo info = new SmsInfo();
		String[] project = new String[] { "_ID", "ADDRESS", "BODY", };

		String selection = " _id=" + id;

		Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"),
				project, selection, null, "");
		if (cursor != null && cursor.moveToFirst()) {
			info.body = cursor.getString(2);
			info.address = cursor.getString(1);
		}

		return info;
	}

	// 长按拨号或选择号码发送
	View.OnLongClickListener longClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A long press on call passes true to callNumber. A long press on send always opens
			// the number chooser. Returning false lets the click listener still run after the long
			// press.
			switch (v.getId()) {
			case R.id.btn_call:
				CallPhone call = new CallPhone(ActivityShowMessage.this);
				call.callNumber(address, 1, true);
				break;
			case R.id.btn_msg_send:
				sendSms(true);
				break;
			default:
				break;
			}
			return false;
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes from background work: 1 means the delete finished, 2 refreshes the list, 3
			// carries a contact name to show, and 4 carries the bare address for the one-line
			// header.
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				ArrayList<String> idList = data.getStringArrayList("idList");
				int count = adapter.getCount();
				int size = idList.size();
				break;
			case 1:
				loading.hidden();
				ToastUtil.showToastAtBottom(ActivityShowMessage.this,
						"删除短信成功");
				// Once the last message is deleted, the screen goes back instead of showing an
				// empty thread.
				if (adapter.getCount() > 0) {
					System.out.println("还有" + adapter.getCount() + "条信息");
					layout_send.setVisibility(View.VISIBLE);
					layoutTop.setVisibility(View.VISIBLE);
					layoutCTitle.setVisibility(View.GONE);
					adapter.setEdit(false);
					adapter.notifyDataSetChanged();
				} else {
					onBackPressed();
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 3:
				tvOnlyName.setVisibility(View.GONE);
				if (msg.obj != null) {
					initContact(msg.obj.toString());
				}
				break;
			case 4:
				tvName.setVisibility(View.GONE);
				tvNumber.setVisibility(View.GONE);

				tvOnlyName.setVisibility(View.VISIBLE);
				if (msg.obj != null) {
					tvOnlyName.setText(msg.obj.toString());
				}

				break;
			}
		}
	};

	/**
	 * After confirmation, shows the loading view and deletes the long-pressed message by its URI
	 * on a background thread, then posts code 1 so the toast and views update on the main thread.
	 */
	private void deleteSms() {
		loading = new SettingLoadingProgressBarView(ActivityShowMessage.this);
		deleteDialog = new DialogFactory();
		deleteDialog.getTwoButtonDialog(this, "删除短信", "确定删除所选短信?",
				"删除", "取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismissDialog();
						loading.show(layoutMain);
						new Thread() {
							public void run() {
								try {
									long starttime = System.currentTimeMillis();// 开始时间
									int result = 0;
									result += getContentResolver()
											.delete(ContentUris
													.withAppendedId(
															Uri.parse("content://sms/"),
															longPressId),
													null, null);

									long endtime = System.currentTimeMillis();// 结束时间

									Log.e("delete result", "result:" + result);
									Log.e("runtime",
											String.valueOf((endtime - starttime) / 1000));

									handler.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismissDialog();
					}
				});
	}

	/**
	 * Toggles select-all in edit mode. If the grouped row count equals the number already
	 * selected, the list stays empty, which clears the selection. For example, 5 rows with 5
	 * selected gives 0, and 5 rows with 2 selected gives all 5 ids.
	 */
	private void selectAll() {
		try {
			Cursor cursor = null;
			boolean isXiaoMi = GuideProvider
					.getIsXiaoMi(ActivityShowMessage.this);
			String noMainSms = "";
			if (!GuideProvider
					.getMainSmsState(ActivityShowMessage.this)) {
				noMainSms = " and ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
			}

			if (isXiaoMi) {
				String[] project = new String[] { " _ID,THREAD_ID,DATE from (select * from sms where deleted = 0 "
						+ noMainSms + " order by date) where thread_id > 0  and thread_id=" + threadId
						+ " group by date,type order by date asc--" };
				cursor = getContentResolver().query(Uri.parse("content://sms/"),
						project, null, null, "");
			} else {
				String[] project = new String[] { "_ID", "THREAD_ID", "DATE" };

				String selection = " 1>1) union select * from (select _ID,THREAD_ID,DATE from sms where thread_id > 0 and thread_id="
						+ threadId + " " + noMainSms + " group by date,type ";
				cursor = getContentResolver().query(Uri.parse("content://sms/"),
						project, selection, null, " date asc");

			}

			if (cursor != null) {
				ArrayList<String> list = new ArrayList<String>();
				if (cursor.getCount() != adapter.getIdList().size()) {
					while (cursor.moveToNext()) {
						list.add(String.valueOf(cursor.getInt(0)));
					}
				}
				adapter.setIdList(list);
				adapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putStringArrayList("idList", list);
				msg.setData(data);
				handler.sendMessage(msg);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	private void sendSms(boolean showDialog) {

		// An empty or missing VERSION_SDK leaves 0, which skips the default-SMS-app check.
		int version_sdk = 0;
		if (GlobalData.VERSION_SDK != null
				&& !"".equals(GlobalData.VERSION_SDK)) {
			version_sdk = Integer.parseInt(GlobalData.VERSION_SDK);
		}

		String myPackageName = getPackageName();
		// On API 19 and above, only the default SMS app can write to the provider. If this app is
		// not the default, it asks the user to switch and nothing is sent on this press.
		if (version_sdk >= 19
				&& !myPackageName.equals(
						Telephony.Sms.getDefaultSmsPackage(this))) {
			// API 19及以上且本应用不是默认短信应用时，请求设为默认
			Intent setIntent = new Intent(
					Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			setIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
					myPackageName);
			startActivity(setIntent);
		} else {
			String sendMsg = etSendMsg.getText().toString();
			if (sendMsg.length() == 0) {
				Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(ActivityShowMessage.this, "请选择联系人！",
						Toast.LENGTH_SHORT).show();
			} else {

				// The draft is removed before sending so it does not stay beside the sent message.
				if (threadId > 0) {
					SmsUtil.deleteDraftMsg(ActivityShowMessage.this,
							threadId);
				}
				// A forced dialog lists named main/vice numbers when main-number SMS is on, and
				// only vice numbers otherwise.
				if (showDialog) {
					ArrayList<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
					if (GuideProvider
							.getMainSmsState(ActivityShowMessage.this)) {
						list = NumberNameProvider.query(this);
					} else {
						list = ViceNumberProvider.getViceNumbers(
								ActivityShowMessage.this, -2);
					}

					showSmsChooseDialog(sendMsg, true, list, showDialog);
				} else {
					List<FuHaoBean> fuHaoBeans = resolver
							.queryFuHaoByContactNumber(address);
					// Group sends on a short press go out with an empty prefix.
					if (tmb.isGroup()) {
						String pre = "";
						sendSmsByDefault(sendMsg, pre);
					} else {
						if (fuHaoBeans != null && fuHaoBeans.size() > 0) {
							FuHaoBean fu = fuHaoBeans.get(0);
							String pre = "";
							// A bound calling id other than "0" sends with prefix "12583" plus
							// that id; for example "2" gives "125832". Id "0" with main SMS on
							// sends with no prefix. Id "0" with main SMS off picks a vice number:
							// one sends directly, several open the chooser.
							if (!fu.getCallingId().equals("0")
									|| GuideProvider
											.getMainSmsState(ActivityShowMessage.this)) {
								if (!fu.getCallingId().equals("0")) {
									pre = "12583"
											+ fu.getCallingId();
								}
								sendSmsByDefault(sendMsg, pre);
							} else {
								ArrayList<ViceNumberInfo> list = ViceNumberProvider
										.getViceNumbers(
												ActivityShowMessage.this, -2);
								if (list != null) {
									if (list.size() == 1) {
										pre = "12583"
												+ list.get(0).CallingID;
										sendSmsByDefault(sendMsg, pre);
									} else {
										showSmsChooseDialog(sendMsg, false,
												list, showDialog);
									}
								}
							}
						} else {
							// With no binding, the chooser decides. The hint is refreshed from the
							// address prefix right after the chooser is set up.
							ArrayList<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
							if (GuideProvider
									.getMainSmsState(ActivityShowMessage.this)) {
								list = NumberNameProvider.query(this);
							} else {
								list = ViceNumberProvider.getViceNumbers(
										ActivityShowMessage.this, -2);
							}

							showSmsChooseDialog(sendMsg, false, list,
									showDialog);
							if (address != null) {
								if (address
										.startsWith("125831")) {
									etSendMsg.setHint("副号1发送");
								} else if (address
										.startsWith("125832")) {
									etSendMsg.setHint("副号2发送");
								} else if (address
										.startsWith("125833")) {
									etSendMsg.setHint("副号3发送");
								} else {
									etSendMsg
											.setHint(GuideProvider.getMainSmsState(ActivityShowMessage.this) ? "主号发送"
													: "请输入信息");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Prefix shared by the chooser paths and reset at the start of each showSmsChooseDialog call.
	 */
	private String smsPre = "";

	private void showSmsChooseDialog(final String sendMsg,
			final boolean groupRemovePre,
			final ArrayList<ViceNumberInfo> numberList, boolean showDialog) {
		smsPre = "";
		// Reads the newest row (the list is in ascending date order). With at least one message
		// and no forced dialog, its address decides the prefix and no dialog appears.
		Cursor itemCursor = (Cursor) listview.getItemAtPosition(adapter
				.getCount() - 1);
		if (itemCursor == null || showDialog) {
			final Object[] conInfo = GlobalData
					.getContactsIdNumberMap().get(
							ContactUtil.getNumber(ContactUtil
									.getNumber(address)));
			numberChooseDialog = new DialogFactory();
			String checkBoxStr = "加入号码分组";
			String title = "为" + address + "选择发送号码";
			if (conInfo != null) {
				title = "为" + conInfo[1].toString() + "选择发送号码";
			}
			ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
			if (numberList != null) {
				// Entries with id "0" are shown only when main-number SMS is on. smsPre ends as
				// the prefix of the last vice entry, which is what a one-entry list sends with.
				for (ViceNumberInfo vice : numberList) {
					if (!vice.CallingID.equals("0")) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("main", "副号" + vice.CallingID);
						map.put("minor", vice.Number);
						map.put("three", vice.Status ? "" : "已关机");
						smsPre = "12583"
								+ vice.CallingID;
						datas.add(map);
					} else {
						if (GuideProvider
								.getMainSmsState(ActivityShowMessage.this)) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("main", vice.NickName);
							map.put("minor", vice.Number);
							map.put("three", vice.Status ? "" : "已关机");
							datas.add(map);
						}
					}

				}
			}
			// Single chats send at once when there is exactly one entry. With main SMS off and
			// several entries, a plain chooser appears; otherwise the chooser has a "加入号码分组"
			// checkbox.
			if (!isGroup) {
				AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						numberChooseDialog.dismissDialog();
						if (!numberList.get(position).CallingID.equals("0")) {
							smsPre = "12583"
									+ numberList.get(position).CallingID;
						} else {
							smsPre = "";
						}
						// Picking the number equal to the stored main number logs the main-number
						// event, and any other pick logs the vice event, both in-house and to
						// Umeng.
						if (numberList
								.get(position)
								.Number
								.trim()
								.equals(SettingUtil
										.getMainNumber(ActivityShowMessage.this))) {
							Log.e("ljc", "//短信长按发送-选择主号");
							BuriedPoint.getInstance();
							BuriedPoint.goToMaidian(ActivityShowMessage.this,
									BuriedPoint.MSG_LONG_SEND_MAIN);
							MobclickAgent.onEvent(ActivityShowMessage.this,
									BuriedPoint.MSG_LONG_SEND_MAIN);
						} else {
							Log.e("ljc", "//短信长按发送-选择副号");
							BuriedPoint.getInstance();
							BuriedPoint.goToMaidian(ActivityShowMessage.this,
									BuriedPoint.MSG_LONG_SEND_VICE);
							MobclickAgent.onEvent(ActivityShowMessage.this,
									BuriedPoint.MSG_LONG_SEND_VICE);
						}

						sendSmsByDefault(sendMsg, smsPre);

						// With the box checked, the contact's old binding is replaced by the
						// picked number. ContactUtil.changNumberByNumber gets the prefix from
						// GlobalData.getVicePre, and the hint is updated to match.
						if (ischecked) {
							etSendMsg.setText("");
							String jubunumber = ContactUtil
									.getNumber(address);
							resolver.deleteFuHao(jubunumber);
							FuHaoBean fuHaoBean = new FuHaoBean();
							fuHaoBean.setCallingId(numberList.get(position).CallingID);
							fuHaoBean.setFuHaoNumber(numberList.get(position).Number);
							fuHaoBean.setContactNumber(jubunumber);
							if (conInfo != null) {
								fuHaoBean.setContactName(conInfo[1].toString());
								fuHaoBean.setContactId(conInfo[0].toString());
							} else {
								fuHaoBean.setContactName(jubunumber);
								fuHaoBean.setContactId("-1");
							}
							fuHaoBean.setFuHaoName(numberList.get(position).NickName);
							ContactUtil
									.changNumberByNumber(
											ActivityShowMessage.this,
											fuHaoBean.getContactNumber(),
											GlobalData.getVicePre(fuHaoBean.getCallingId(),fuHaoBean.getContactNumber()));
							resolver.insert(fuHaoBean);

							String callingID = fuHaoBean.getCallingId();
							if (!callingID.equals("0")) {
								etSendMsg.setHint("副号" + callingID + "发送");
							} else {
								etSendMsg
										.setHint(GuideProvider
												.getMainSmsState(ActivityShowMessage.this) ? "主号发送"
												: "请输入信息");
							}
						}
						ischecked = false;
					}
				};
				if (datas.size() == 1) {
					sendSmsByDefault(sendMsg, smsPre);
				} else if (!GuideProvider
						.getMainSmsState(ActivityShowMessage.this)
						&& datas.size() > 1) {
					numberChooseDialog.getDialog(ActivityShowMessage.this,
							title, datas, itemClickListener);
				} else {
					ischecked = false;
					numberChooseDialog
							.getListViewThreeTextViewCheckDialog(
									ActivityShowMessage.this, title, datas,
									ischecked, checkBoxStr, itemClickListener,
									checkListener);
				}
			} else {
				// Groups always get a chooser. When groupRemovePre is true, each receiver number
				// is normalized before the group insert.
				title = "请选择群发号码";
				numberChooseDialog.getDialogCancel(ActivityShowMessage.this,
						title, datas, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								if (!numberList.get(position).CallingID
										.equals("0")) {
									smsPre = "12583"
											+ numberList.get(position).CallingID;
								} else {
									smsPre = "";
								}
								String[] myNumber = tmb.getAddressToNameArray()[0]
										.split("===");
								if (groupRemovePre) {
									for (int k = 0; k < myNumber.length; k++) {
										myNumber[k] = ContactUtil
												.getNumber(myNumber[k]);
									}
								}
								SmsUtil.insertFSendMsg(
										ActivityShowMessage.this,
										tmb.getThreadId(), sendMsg,
										myNumber, smsPre);
								etSendMsg.setText("");
								numberChooseDialog.dismissDialog();

							}
						});
			}

		} else {
			// 沿用最后一条短信号码的副号前缀
			String lastAddress = itemCursor.getString(itemCursor
					.getColumnIndex("address"));

			// For an address beginning with "12583" and longer than 6 characters, the next
			// character is the calling id. For example, "1258329999" gives smsPre "125832".
			if (lastAddress.startsWith("12583")
					&& lastAddress.length() > "12583".length() + 1) {
				smsPre = "12583"
						+ lastAddress.substring("12583".length(),
								"12583".length() + 1);
			}
			sendSmsByDefault(sendMsg, smsPre);
		}

	}

	/**
	 * Clears the input on the calling thread first, then writes the message on a new thread. A
	 * single chat gets one insert to pre plus the normalized address; a group gets one call with
	 * every number split on "===" and the prefix.
	 */
	private void sendSmsByDefault(final String sendMsg, final String pre) {
		etSendMsg.setText("");
		try {
			new Thread() {
				@Override
				public void run() {
					if (!isGroup) {

						SmsUtil.insertSingleMsg(
								ActivityShowMessage.this, tmb.getThreadId(),
								sendMsg,
								pre
										+ ContactUtil
												.getNumber(address));
					} else {
						SmsUtil.insertFSendMsg(
								ActivityShowMessage.this, tmb.getThreadId(),
								sendMsg,
								tmb.getAddressToNameArray()[0].split("==="),
								pre);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks the thread read and drops its draft off the main thread. initView has already read the
	 * draft into the input box by this point.
	 */
	public void doInBack() {
		new Thread() {
			@Override
			public void run() {
				updateSmsRead(threadId);
				SmsUtil.deleteDraftMsg(ActivityShowMessage.this, threadId);
			}
		}.start();
	}

	/**
	 * Does nothing for a thread id of 0 or less. Otherwise every unread row of the thread is set
	 * to read = 1 in a single update.
	 */
	public void updateSmsRead(long threadId) {
		ContentValues cv = new ContentValues();
		cv.put("read", Integer.valueOf(1));
		if (threadId > 0) {
			StringBuffer selection = new StringBuffer(" read = 0 ");
			selection.append(" and thread_id=" + threadId);
			int result = getContentResolver().update(Uri.parse("content://sms/"),
					cv, " " + selection.toString(), null);
			Log.e("updateSmsRead", "++" + result);
		}
	}

	public void gotoMain() {

		// A screen opened from a tab or a notification saves tab 1 and brings ActivityMain back on
		// that tab. Otherwise it only finishes.
		if (index > -1 || isFromNotification) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityMain.class);
			SettingUtil.saveTabIndex(ActivityShowMessage.this, 1);
			Bundle bundle = new Bundle();
			bundle.putInt("index", 1);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, not auto-repeats. Edit mode is left first and the
		// event consumed, without touching the draft.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			
			if (adapter.isEdit()) {
				adapter.setIdList(new ArrayList<String>());
				adapter.setEdit(false);
				adapter.notifyDataSetChanged();
				layout_send.setVisibility(View.VISIBLE);
				layoutTop.setVisibility(View.VISIBLE);
				layoutCTitle.setVisibility(View.GONE);
				return true;
			}
			// The draft is saved or dropped before checking the dropdown, so even a back press
			// that only closes the receiver list updates the draft.
			String senderMsg = etSendMsg.getText().toString();
			if (senderMsg != null && senderMsg.length() > 0) {
				if (!isGroup) {
					if (address != null) {
						SmsUtil.insertSingleMsgToDraft(
								ActivityShowMessage.this, senderMsg, address);
						Toast.makeText(ActivityShowMessage.this, "信息已存为草稿。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					SmsUtil.insertFSendMsgToDraft(
							ActivityShowMessage.this, senderMsg,
							tmb.getAddressToNameArray()[0]);
					Toast.makeText(ActivityShowMessage.this, "信息已存为草稿。",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				SmsUtil.deleteDraftMsg(ActivityShowMessage.this,
						threadId);
			}
			if (lv_groupNames.isShown()) {
				lv_groupNames.setVisibility(View.GONE);
				img_all_showdow.setVisibility(View.GONE);
				groupNames.setBackgroundResource(R.drawable.selector_title_arrow_down);
				return true;
			} else {
				 gotoMain();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

}
