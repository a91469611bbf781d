/*
 * Runs the compose screen for a new SMS: the user gathers recipients in a ContactsEditText, types
 * a body, and the text is handed to SmsUtil with a sender prefix that is either empty or "12583"
 * followed by a chosen CallingID. Recipients arrive from intent extras or URI data (queued through
 * `handler` with a 300 ms delay), from live search results produced by ContactsTextWatcher and
 * LoadContactsSearchedTask, or from the picker activity whose result `handleResult` merges. A send
 * click goes through `sendSms`, which picks the prefix from the contact's stored default, the
 * available number lists or a chooser dialog, then calls `sendSmsByDefault`. That method posts to
 * `goHandler` to clear the fields, open the conversation and finish. Leaving with recipients and
 * text saves a draft. A Timer polls the recipient line count every 100 ms until `onDestroy`
 * cancels it.
 */
package com.dorvonor.numberportable;

import MyTools.GetThreadId;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.ContactAdapter;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.contactProvider.QueryContact;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.popupWindow.PopupWindowFactory;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.PreferencesUtil;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.SmsUtil;
import com.dorvonor.numberportable.utils.BitmapUtils;
import com.dorvonor.numberportable.utils.BuriedPoint;
import com.dorvonor.numberportable.view.ContactsEditText;
import com.dorvonor.numberportable.view.ContactsEditText.MyContact;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Handles its own clicks (back, send, guide overlay, picker button, recipient summary) and touches
 * on the search result list, which hide the soft keyboard.
 */
public class ActivityCreateMessage extends Activity implements OnClickListener, OnTouchListener {
	/**
	 * Matches strings made only of ASCII digits, one or more: "123" matches, "12a" and "" do not.
	 */
	private static final String regex = "^[0-9]+$";
	/**
	 * `what` codes for `handler`. EXIT is also posted by `saveDraft` and by the confirm button of
	 * every exit dialog. Codes 3, 4 and 5 are used as bare literals in `handler`.
	 */
	private static final int EXIT = 0;
	private static final int APPEND_CONTACT = 1;
	private static final int APPEND_CONTACT_LIST = 2;
	/**
	 * Request code for the contact picker; `onActivityResult` ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_CODE = 110;
	/**
	 * Static, so it is fetched from GlobalData once per class load. It is keyed by normalized
	 * number, and each value is an Object[] whose [0] is the contact id and [1] the display name,
	 * as `showConversation` and `showSmsChooseDialog` read it.
	 */
	private static HashMap<String, Object[]> contactsIdNumberMap = GlobalData.getContactsIdNumberMap();
	ContactsEditText et_linkers;
	Button btn_linkers_search, btn_msg_send;
	private ImageButton imgBack;
	private RelativeLayout layoutView;
	EditText et_send_msg;
	DialogFactory chDialog;
	ListView lv_contacts;
	// 保存没被选取的号码
	private ArrayList<MyContact> numbersList = new ArrayList<MyContact>();
	private String address = null;// 联系人号码
	private String contactName = null;// 联系人姓名
	private AndroidApplication app = null;// app
	private String from = null;// 上一个页面
	TextView contactsDetail, personCount;
	ContactsTextWatcher contactsTextWatcher;
	// 输入联系人时，查询到的联系人
	public String searchContent;
	QueryContact queryContact;
	ContentResolver contentResolver;

	// 选择的联系人
	ArrayList<MyContact> choosedContacts = new ArrayList<MyContact>();
	/**
	 * Snapshot of the editor's chosen contacts, refreshed after every recipient text change and on
	 * focus loss. `showChooseContact` rebuilds the spans from it when focus returns.
	 */
	ArrayList<MyContact> choosedContacts2;
	MyContact myContact;
	// 弹出框
	PopupWindowFactory popupWindowFactory = new PopupWindowFactory();
	// 菜单
	PopupWindowFactory menuPopWindow;
	SendMsgWatcher sendMsgWatcher;
	PopupWindowFactory promptPopupWindow;
	private String msgContent; // 短信内容
	
	private FuHaoDBContentResolver resolver;
	/**
	 * A long press on send always opens the sender-number chooser (showDialog = true), bypassing
	 * the empty-body and empty-recipient checks of the normal click.
	 */
	View.OnLongClickListener longClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.btn_msg_send:
				sendSms(et_send_msg.getText().toString(), true);
				break;
			}
			return false;
		}
	};

	/**
	 * `init` must run first because the guide overlay code below and `showChoosePersonCount` use
	 * views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_create_message);
		app = (AndroidApplication) this.getApplication();
		init();

		linearLayoutGuideSend = (RelativeLayout) findViewById(R.id.linearLayoutGuideSend);
		imageViewGuideSend = (ImageView) findViewById(R.id.imageViewGuideSend);
		linearLayoutGuideSend.setOnClickListener(this);

		
		preferencesUtil = new PreferencesUtil(this);

		// The guide overlay appears only while the "first_send_msg" preference is empty. The
		// preference is saved as "1" straight after showing it, so every later launch hides it.
		if (TextUtils.isEmpty(preferencesUtil.get("first_send_msg"))) {
			linearLayoutGuideSend.setBackgroundResource(R.drawable.mask);
			// An OutOfMemoryError while decoding is caught so the screen still opens; in that case
			// the mask is shown without the guide image.
			try {
				bitmap = BitmapUtils.decodeSampledBitmapFromResource(this,
						getResources(), R.drawable.guide_send);

				imageViewGuideSend.setImageBitmap(bitmap);

			} catch (OutOfMemoryError e) {
				System.out.println("内存溢出2");
				e.printStackTrace();
			}
			linearLayoutGuideSend.setVisibility(View.VISIBLE);
			preferencesUtil.save("first_send_msg", "1");
		}else {
			linearLayoutGuideSend.setVisibility(View.GONE);
		}

		// Starts the 100 ms polling timer that shows or hides the person count.
		showChoosePersonCount();
		PushAgent.getInstance(this).onAppStart();

	}

	@SuppressWarnings("unused")
	private void setTitleWidth() {
		app.getWp();
		TextView view = (TextView) findViewById(R.id.createMSG_title);
	}
	/**
	 * Guide overlay views and their bitmap. The bitmap is recycled when the overlay is tapped
	 * away.
	 */
	RelativeLayout linearLayoutGuideSend;
	ImageView imageViewGuideSend;
	Bitmap bitmap;
	/** 初始化变量和控件 **/
	boolean isShowKeyBroad;
	PreferencesUtil preferencesUtil;
	/**
	 * Looks up views, wires the listeners and reads the intent. `et_send_msg` and `et_linkers`
	 * must be assigned before `showKeyBroad`, which focuses one of them. Contacts taken from the
	 * intent are not added at once: they are queued to `handler` 300 ms later.
	 */
	private void init() {
		// Intent flag deciding whether the body field gets focus and the keyboard on entry.
		isShowKeyBroad = getIntent().getBooleanExtra("showKeyBroad", false);
		resolver=new FuHaoDBContentResolver(this);
		layoutView = (RelativeLayout) findViewById(R.id.layoutView);
		// 副号码
		viceNumbers = ViceNumberProvider.getNumbers(this, false);
		// 软键盘
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化自定义联系人查询类
		queryContact = new QueryContact();
		// 获取联系人
		contentResolver = this.getContentResolver();
		// 获取输入联系的输入框
		et_linkers = (ContactsEditText) findViewById(R.id.et_linkers);
		contactsTextWatcher = new ContactsTextWatcher();//搜索TextWatcher
		et_linkers.addTextChangedListener(contactsTextWatcher);
		// Switches between the editable span list and the one-line summary as the recipient field
		// gains or loses focus.
		et_linkers.setOnFocusChangeListener(onFocusChangeListener);
		btn_linkers_search = (Button) findViewById(R.id.btn_linkers_search);
		// 获取输入短信内容的输入框
		et_send_msg = (EditText) findViewById(R.id.et_send_msg);
		
		
		showKeyBroad();
		sendMsgWatcher = new SendMsgWatcher();
		et_send_msg.addTextChangedListener(sendMsgWatcher);
		imgBack = (ImageButton) findViewById(R.id.imgBack);
		layout_add_receiver = (RelativeLayout) findViewById(R.id.layout_add_receiver);
		personCount = (TextView) findViewById(R.id.personCount);
		contactsDetail = (TextView) findViewById(R.id.contactsDetail);

		contactsDetail.setOnClickListener(this);
		// When the body gets focus, any half-typed recipient text is turned into a contact span,
		// so it counts as a recipient.
		et_send_msg.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_linkers.changeTextToSpan();
				}

			}
		});
		// 发送按钮
		btn_msg_send = (Button) findViewById(R.id.btn_msg_send);
		// Stays disabled until both watchers see at least one chosen contact and a non-empty body.
		btn_msg_send.setEnabled(false);// 设置为不可用
		btn_msg_send.setOnClickListener(this);
		btn_msg_send.setOnLongClickListener(longClick);

		// 获取显示搜索联系人结果的ListView
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		btn_linkers_search.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		Intent intent = getIntent();
		// 获取短信内容
		msgContent = intent.getStringExtra("msgContent");
		String sendMSG = intent.getStringExtra("sendMSG");
		// "sendMSG" takes precedence over "msgContent". A null msgContent becomes an empty body.
		// Both may still be replaced by EXTRA_TEXT further down.
		if (null != sendMSG) {
			et_send_msg.setText(sendMSG);
		} else {
			et_send_msg
			.setText(null == msgContent ? "" : msgContent);
		}

		// Sender number passed by the caller. It only affects the body hint after a search result
		// is tapped.
		vni = (ViceNumberInfo) getIntent().getSerializableExtra("ViceNumberInfo");
		/** 获取联系人电话号码 **/
		address = getIntent().getStringExtra("address");
		contactName = getIntent().getStringExtra("contactName");

		// Intent data such as "smsto:123" splits on ':' into ["smsto", "123"], and "123" replaces
		// any "address" extra. With more colons only the second piece is kept.
		Uri uri = intent.getData();// 从uri中获取号码
		if (uri != null) {
			String[] adds = intent.getData().toString().split(":");
			if (adds.length > 1) {
				address = adds[1];
			}
		}

		// A single known address becomes one MyContact whose name falls back to the number.
		// Otherwise the extras are parsed as a group list by `initGroupBundleData`.
		if (address != null) {
			if (contactName == null || contactName.equals("")) {
				contactName = address;
			}
			myContact = new ContactsEditText.MyContact(contactName, address);
			Message msg = new Message();
			msg.what = APPEND_CONTACT;
			handler.sendMessageDelayed(msg, 300);

		} else {
			initGroupBundleData(getIntent().getExtras());
		}

		// Shared text (EXTRA_TEXT) overrides whatever body was set from "sendMSG" or "msgContent".
		if (intent != null && intent.getExtras() != null) {
			String extra_text = intent.getExtras().getString(Intent.EXTRA_TEXT);
			if (extra_text != null) {
				et_send_msg.setText(extra_text);
			}
		}
		from = intent.getStringExtra("from");// 获取上个页面的来源

		// ListView的适配器
		adapter = new ContactAdapter(this, null);
		lv_contacts.setAdapter(adapter);
		lv_contacts.setOnTouchListener(this);

		// 给联系人列表添加单击事件
		lv_contacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取数据库中的游标
				Cursor cur = (Cursor) lv_contacts.getItemAtPosition(position);

				// 取得_id
				int contact_id = cur.getInt(cur.getColumnIndex(android.provider.ContactsContract.Contacts._ID));
				// 取得姓名
				String name = cur.getString(cur.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// 取得号码
				String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				// 去掉"-"
				number = ContactUtil.getNumber(number);

				MyContact myContact = new MyContact(contact_id, name, number);
				if (myContact != null) {
					// Copies the current recipients, adds the tapped one only if the list does not
					// already contain it (MyContact equality), then hands the whole list back to
					// the editor.
					ArrayList<MyContact> list = new ArrayList<MyContact>();
					list.addAll(et_linkers.getChoosedContacts());
					if (!list.contains(myContact)) {
						list.add(myContact);
					}
					et_linkers.appendChoosedContacts(list);
					lv_contacts.setVisibility(View.GONE);
				}
				// A hint is visible only while the body is empty. With a passed sender whose
				// CallingID is "0" while main-number SMS is off, the generic hint is used;
				// otherwise the sender's NickName is shown.
				if (et_send_msg.getText().toString().length()==0) {
					if (vni != null) {
			    		  if ("0".equals(vni.CallingID)&&!GuideProvider.getMainSmsState(ActivityCreateMessage.this)) {
			    			  et_send_msg.setHint("请输入信息");
						 }else {
							 et_send_msg.setHint(vni.NickName + "发送，请输入短信内容");
						}
					}else {
						et_send_msg.setHint("请输入信息");
					}
				}
			}
		});
	}

	/**
	 * Focuses the body when "showKeyBroad" is set, otherwise focuses the recipients when "zhuanfa"
	 * is set. Each branch schedules a one-shot Timer that asks for the soft keyboard 300 ms later,
	 * after the window has had time to attach. Without either flag nothing is focused.
	 */
	private void showKeyBroad() {
		if (isShowKeyBroad) {
			et_send_msg.setFocusable(true);
			et_send_msg.setFocusableInTouchMode(true);
			et_send_msg.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager) et_send_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_send_msg, 0);
				}
			}, 300);
		}else if(getIntent().getBooleanExtra("zhuanfa", false)){
			et_linkers.setFocusable(true);
			et_linkers.setFocusableInTouchMode(true);
			et_linkers.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager) et_linkers.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_linkers, 0);
				}
			}, 300);
		}
	}

	// 页面获得焦点时
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with `onPause` so MobclickAgent records the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			if (0 == resultCode && null != data) {
				handleResult(data);
			}
			break;

		default:
			break;
		}

	}


	// ----------------短信编辑界面传递过来的数据-----------------------------------------------------
	// 获取从短信编辑界面传来的数据
	@SuppressLint({ "InflateParams", "NewApi" })
	private void initGroupBundleData(Bundle bundle) {
		if (bundle != null) {
			ArrayList<String> chooseContactID = bundle.getStringArrayList("chooseContactID");
			ArrayList<String> choosedContactsList = bundle.getStringArrayList("chooseContactList");
			ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
			if (null != choosedContactsList) {
				for (int i = 0; i < choosedContactsList.size(); i++) {
					String str = choosedContactsList.get(i);
					String[] nameAndNumber = str.split(":");
					if (nameAndNumber.length == 2) {
						String[] nums = nameAndNumber[1].split(",");
						if (nums.length > 1) {
							for (String num : nums) {
								HashMap<String, String> map = new HashMap<String, String>();
								MyContact contact = new MyContact(Integer.parseInt(chooseContactID.get(i)), nameAndNumber[0], num);
								numbersList.add(contact);

								map.put("main", nameAndNumber[0]);
								map.put("minor", num);
								datas.add(map);
							}
						} else {
							MyContact contact = new MyContact(Integer.parseInt(chooseContactID.get(i)), nameAndNumber[0], nums[0]);
							if (!choosedContacts.contains(contact)) {
								choosedContacts.add(contact);
							}
						}
					}
				}
				if (datas.size() > 0) {
					chDialog = new DialogFactory();
					// 显示选择号码的Dialog

					chDialog.getListViewMultiSelectDialog(this, "选择联系人", datas, "确定", "取消", handler);
				}
				// Single-number contacts are appended after 300 ms through APPEND_CONTACT_LIST,
				// which replaces the editor's contents with choosedContacts.
				if (choosedContacts.size() > 0) {
					Message msg = new Message();
					msg.what = APPEND_CONTACT_LIST;
					handler.sendMessageDelayed(msg, 300);
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// 退出的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, ignoring repeats. With recipients and text the draft
		// is saved. With recipients but no text a discard dialog opens. With text but no
		// recipients a discard warning opens, and only that branch returns true to consume the
		// key. All other cases fall through to super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			String sendMsg = et_send_msg.getText().toString();
			if (et_linkers.getChoosedContacts().size() > 0 && !et_send_msg.getText().toString().equals("")) {
				saveDraft(sendMsg);
			} else if ((et_linkers.getChoosedContacts().size() > 0) && (et_send_msg.getText().toString().equals(""))) {

				exitDialog = new DialogFactory();
				exitDialog.getTwoButtonDialog(this, this.getString(R.string.msg_prompt), "是否放弃本次短信编辑?", "确定", "取消", exitDialogClick, exitDialogClick);

			}  else {
				if (sendMsg.length() > 0) {
					exitDialog = new DialogFactory();
					exitDialog.getTwoButtonDialog(this, this.getString(R.string.msg_prompt), "您的信息没有有效的接收者，将被舍弃", "确定", "取消", exitDialogClick, exitDialogClick);

					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出时保存草稿
	 * 
	 * @param sendMsg
	 */
	public void saveDraft(final String sendMsg) {
		final ArrayList<MyContact> receivers = et_linkers.getChoosedContacts();

		Toast.makeText(this, "信息已存为草稿。", Toast.LENGTH_SHORT).show();
		new Thread() {

			public void run() {
				try {
					if (receivers.size() == 1) {
						SmsUtil.insertSingleMsgToDraft(ActivityCreateMessage.this, sendMsg, receivers);
					} else if (receivers.size() > 1) {
						// Numbers are joined with "===" and the trailing separator is cut off, so
						// "10" and "20" give "10===20===" and then "10===20".
						String prefix = "";
						StringBuilder addresses = new StringBuilder();
						for (MyContact contact : receivers) {
							addresses.append(prefix + contact.number + "===");
						}
						SmsUtil.insertFSendMsgToDraft(ActivityCreateMessage.this, sendMsg, addresses.toString().substring(0, addresses.length() - "===".length()));
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(EXIT);
			};
		}.start();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item; the visible menu is the popup built in `onMenuOpened`.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Each open request toggles the bottom popup: the first builds it with a single discard
		// entry, the next dismisses it. Returning false keeps the system menu from opening.
		if (menuPopWindow != null) {
			menuPopWindow.dismissPopupWindow();
			menuPopWindow = null;
		} else {
			menuPopWindow = new PopupWindowFactory();
			int[] imgs = { R.drawable.h_menu_delete };
			String[] txts = { "丢弃" };
			menuPopWindow.getBottomMenuPopupWindow(this, layoutView, imgs, txts,
					new OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					exitDialog = new DialogFactory();
					exitDialog.getTwoButtonDialog(ActivityCreateMessage.this, "提示", "确定要丢弃该条信息吗?", "确定", "取消", exitDialogClick, exitDialogClick);
					menuPopWindow.dismissPopupWindow();
				}
			}, true);
		}
		return false;
	}

	// 对话框点击事件的处理
	View.OnClickListener exitDialogClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.buttonConfirm) {// 确定
				handler.sendEmptyMessage(EXIT);
			}
			if (null != exitDialog) {
				exitDialog.dismissDialog();
			}
		}
	};
	private DialogFactory exitDialog;
	DialogFactory sureDialog;
	ViceNumberInfo vni;
	private DialogFactory numberChooseDialog;
	ArrayList<ViceNumberInfo> viceNumbers;
	/**
	 * Back arrow, send, guide overlay, picker button and recipient summary all route here by view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Mirrors the back-key rules with different dialog wording. With neither recipients nor
		// text it finishes at once.
		case R.id.imgBack:
			String content = et_send_msg.getText().toString();
			if (et_linkers.getChoosedContacts().size() > 0 && !et_send_msg.getText().toString().equals("")) {
				saveDraft(content);
			} else if (content.length() > 0) {
				exitDialog = new DialogFactory();
				exitDialog.getTwoButtonDialog(this, this.getString(R.string.msg_prompt), "您的信息没有有效的接收者，将被舍弃", "确定", "取消", exitDialogClick, exitDialogClick);
			} else {
				if (et_linkers.getChoosedContacts().size() > 0) {
					exitDialog = new DialogFactory();
					exitDialog.getTwoButtonDialog(this, this.getString(R.string.msg_prompt), "是否放弃本次编辑", "是", "否", exitDialogClick, exitDialogClick);
				} else {
					finish();
				}
			}
			break;
		case R.id.btn_msg_send:
			// Typed but unconverted recipient text is turned into spans first, so a number typed
			// without pressing Enter still counts. The check is then on the editor's text, not on
			// the chosen-contact list.
			et_linkers.changeTextToSpan();
			String linkers = et_linkers.getText().toString().trim();
			String sendMsg = et_send_msg.getText().toString();
			if (sendMsg.length() == 0) {
				Toast.makeText(ActivityCreateMessage.this, "请输入内容！", Toast.LENGTH_SHORT ).show();
				break;
			}
			if (linkers.length() <= 0) {
				Toast.makeText(ActivityCreateMessage.this, "您的信息没有有效的接收者！", Toast.LENGTH_SHORT ).show();
				break;
			}
			try {
				sendSms(sendMsg, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.linearLayoutGuideSend:
			// Drawables are cleared from both views before the bitmap is recycled, so neither view
			// keeps drawing a recycled bitmap.
			if (null != linearLayoutGuideSend) {
				linearLayoutGuideSend.setBackgroundDrawable(null);
			}
			if (null != imageViewGuideSend) {
				imageViewGuideSend.setImageDrawable(null);
			}
			linearLayoutGuideSend.setVisibility(View.GONE);
			if (null!=bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap=null;
			}
			System.gc();
			break;
		case R.id.btn_linkers_search:
			// Pending text becomes a span before the picker opens, so `createActivityForResult`
			// sends it along with the other chosen contacts.
			et_linkers.changeTextToSpan();
			et_linkers.setScrollToBottom(true);
			createActivityForResult();
			break;
			case R.id.contactsDetail:
			// Expands the summary back into the editor. The "N人" count is shown only when the
			// spans wrap beyond one line.
			et_linkers.setVisibility(View.VISIBLE);
			contactsDetail.setVisibility(View.GONE);
			et_linkers.requestFocus();
			if (et_linkers.getLineCount()>1) {
				personCount.setVisibility(View.VISIBLE);
				personCount.setText(et_linkers.getChoosedContacts().size()+"人");
			}else {
				personCount.setVisibility(View.GONE);
			}


			break;
		}

	}



	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void sendSms(String sendMsg, boolean showDialog) {
		int version_sdk = 0;
		if (GlobalData.VERSION_SDK != null) {// 此处可以用SdkVersion ,在此直接用GlobalData.VERSION_SDK
												// 直接用是为了避免频繁调用
			if (!GlobalData.VERSION_SDK.equals("")) {
				version_sdk = Integer.parseInt(GlobalData.VERSION_SDK);
			}
		}

		String myPackageName = getPackageName();

		if (version_sdk >= 19) {
			if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
				Intent setIntent = new Intent(
						Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				setIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
						myPackageName);
				startActivity(setIntent);
				return;
			}
		}

		ArrayList<MyContact> myContacts = et_linkers.getChoosedContacts();
		// Group sending means more than one chosen recipient.
		boolean isFSend = myContacts.size() > 1 ? true : false;

		// The forced-dialog path lists NumberNameProvider entries when main-number SMS is on,
		// otherwise the vice numbers from ViceNumberProvider with argument -2.
		if (showDialog) {
			ArrayList<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
			if (GuideProvider.getMainSmsState(this)) {
				list = NumberNameProvider.query(this);
			} else {
				list = ViceNumberProvider.getViceNumbers(this,-2);
			}
			showSmsChooseDialog(sendMsg, true, list, isFSend);
		} else {
			if (isFSend) {
				boolean same_number;
				same_number = false;
				if (!same_number) {
					ArrayList<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
					// Group send with main-number SMS on: more than one entry opens the chooser,
					// and otherwise the message goes without a prefix. With it off, exactly one
					// vice number gives the prefix "12583" + CallingID; with CallingID "2" that is
					// "125832".
					if (GuideProvider.getMainSmsState(this)) {
						list = NumberNameProvider.query(this);
						if (list.size()>1) {
							showSmsChooseDialog(sendMsg, false, list, isFSend);
						} else {
							sendSmsByDefault(sendMsg, "", isFSend);
						}
					} else {
						list = ViceNumberProvider.getViceNumbers(this,-2);
						if (list.size()>1) {
							showSmsChooseDialog(sendMsg, false, list, isFSend);
						} else if (list.size() == 1) {
							sendSmsByDefault(sendMsg, "12583" + list.get(0).CallingID, isFSend);
						} else {
							sendSmsByDefault(sendMsg, "", isFSend);
						}
					}
				}
			} else {
				// Single recipient: the first stored default sender row for this number decides
				// the prefix. If there is no stored row, the chooser dialog opens.
				List<FuHaoBean> fuHaoBeans = resolver.queryFuHaoByContactNumber(myContacts.get(0).number);

				if (fuHaoBeans != null && fuHaoBeans.size() > 0) {
					FuHaoBean fu = fuHaoBeans.get(0);
					String pre = "";

					// A stored CallingID of "0" while main-number SMS is off falls back to the
					// vice numbers: exactly one is used directly, and any other count opens the
					// chooser. A non-"0" CallingID always yields "12583" + CallingID. A "0" with
					// main-number SMS on sends without a prefix.
					if (fu.getCallingId().equals("0") && !GuideProvider.getMainSmsState(this)) {
						ArrayList<ViceNumberInfo> list = ViceNumberProvider.getViceNumbers(this,-2);
						if (list != null) {
							if (list.size() == 1) {
								pre = "12583" + list.get(0).CallingID;
								sendSmsByDefault(sendMsg, pre, isFSend);
							} else {
								showSmsChooseDialog(sendMsg, false, list, isFSend);
							}
						}
					} else {
						if (!fu.getCallingId().equals("0")) {
							pre = "12583" + fu.getCallingId();
						}
						sendSmsByDefault(sendMsg, pre, isFSend);
					}
				} else {
					ArrayList<ViceNumberInfo> list = new ArrayList<ViceNumberInfo>();
					if (GuideProvider.getMainSmsState(this)) {
						list = NumberNameProvider.query(this);
					} else {
						list = ViceNumberProvider.getViceNumbers(this,-2);
					}
					showSmsChooseDialog(sendMsg, true, list, isFSend);
				}
			}
		}
	}
	/**
	 * 执行发送短信
	 * 
	 * @param sendMsg
	 *            短信内容
	 * @param smsPre
	 *            前缀
	 */
	private void sendSmsByDefault(final String sendMsg, final String smsPre, final boolean isFSend) {
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					msg.what = 0;
					Bundle data = new Bundle();
					data.putString("pre", smsPre);
					
					msg.setData(data);
					goHandler.sendMessage(msg);
					
					SmsUtil.insertSingleMsg(ActivityCreateMessage.this, smsPre, 9999, sendMsg, et_linkers.getChoosedContacts(),isFSend);

					goHandler.sendEmptyMessage(1);

				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Created during construction on the main thread, so `handleMessage` runs there even though
	 * `sendSmsByDefault` posts from a background thread.
	 */
	Handler goHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				String pre = msg.getData().getString("pre");

				// 清除内容
				et_linkers.setText("");
				et_send_msg.setText("");
			
				// A body containing "KTYKDH" sets the show-SMS setting. When this screen was
				// opened with from = "login", ActivityMain is also started with isFirstTime and
				// logined set to true. Any other body opens the sent conversation without a
				// transition animation.
				if (msgContent != null && msgContent.contains("KTYKDH")) {
					SettingUtil.saveShowSms(ActivityCreateMessage.this,
							true);
					if (from != null && from.equals("login")) {
						Intent intent = new Intent();
						intent.setClass(ActivityCreateMessage.this,
								ActivityMain.class);
						Bundle data = new Bundle();
						data.putBoolean("isFirstTime", true);
						data.putBoolean("logined", true);
						intent.putExtras(data);
						startActivity(intent);
					}
				} else if (msgContent != null && msgContent.contains("KTYKDH")) {
					SettingUtil.saveShowSms(ActivityCreateMessage.this,
							true);
				} else {
					try {
						showConversation(pre);
						overridePendingTransition(0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 1:
				finish();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Number of the single recipient for the chooser currently open. Its item listener reads it
	 * when saving a default sender. It stays "" for group sends.
	 */
	String singlenumber = "";

	private Pattern pattern = Pattern.compile(regex);

	/**
	 * 显示选择发送号码的Dialog
	 */
	private void showSmsChooseDialog(final String sendMsg,
			boolean showMainNumber, final ArrayList<ViceNumberInfo> viceNumbers, final boolean isFSend) {
		ArrayList<MyContact> myContacts = et_linkers.getChoosedContacts();
		singlenumber = "";
		if (!isFSend) {
			singlenumber = myContacts.get(0).number;
		}
		
		final Object[] conInfo = GlobalData.getContactsIdNumberMap().get(
				ContactUtil.getNumber(ContactUtil.getNumber(singlenumber)));
		numberChooseDialog = new DialogFactory();
		String checkBoxStr = "加入号码分组";
		String s1 = "为" + address + "选择发送号码";
		String title;
		
		if (conInfo != null) {
		title = "为" + conInfo[1].toString() + "选择发送号码";

		} else {
			title = "为" + myContacts.get(0).number + "选择发送号码";

		}

		// Reset here, then left holding the prefix of the last non-"0" row added. That value is
		// what the one-row shortcut below sends with.
		smsPre = "";
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		final ArrayList<ViceNumberInfo> shownNumbers = new ArrayList<ViceNumberInfo>();
		if (viceNumbers != null) {
			HashMap<String, String> map  = null; 
			for (ViceNumberInfo vice : viceNumbers) {
				// Vice numbers (CallingID not "0") are always listed as "副号" + CallingID. The main
				// number (CallingID "0") is listed only when main-number SMS is on. Powered-off
				// entries get a third text, "已关机".
				if (!vice.CallingID.equals("0")) {
					map  = new HashMap<String, String>();
					map.put("main", "副号" + vice.CallingID);
					map.put("minor", vice.Number);
					map.put("three", vice.Status?"":"已关机");
					smsPre = "12583" + vice.CallingID;
					datas.add(map);
					shownNumbers.add(vice);
				}else {
					if (GuideProvider.getMainSmsState(this)) {
						 map = new HashMap<String, String>();
						map.put("main", vice.NickName);
						map.put("minor", vice.Number);
						map.put("three", vice.Status?"":"已关机");
						datas.add(map);
						shownNumbers.add(vice);
					}
				}
			}
		}
		if (!isFSend) {
			OnItemClickListener itemClickListener = new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The tapped row sets the prefix: "12583" + CallingID, or empty for
							// the main number. The event is recorded in both analytics calls
							// before sending.
							numberChooseDialog.dismissDialog();
							if (!shownNumbers.get(position).CallingID.equals("0")) {
								smsPre = "12583"+shownNumbers.get(position).CallingID;
							} else {
								smsPre = "";
							}
							Log.e("CreateMessage", "//短信弹窗-发送");
							BuriedPoint bp=BuriedPoint.getInstance();
							BuriedPoint.goToMaidian(ActivityCreateMessage.this, bp.MSG_SHOWWD_SEND);
							MobclickAgent.onEvent(ActivityCreateMessage.this, bp.MSG_SHOWWD_SEND);
							sendSmsByDefault(sendMsg, smsPre,isFSend);
							// With the checkbox ticked, the chosen number becomes this contact's
							// stored default: the old row is deleted before the new one is
							// inserted, so one row per contact number remains. Contacts unknown to
							// the map are stored with their number as name and id "-1". The
							// contact's number is then rewritten through ContactUtil with the
							// prefix from GlobalData.getVicePre.
							if (ischecked) {
								FuHaoBean fuHaoBean = new FuHaoBean();
								fuHaoBean.setCallingId(shownNumbers.get(position).CallingID);
								fuHaoBean.setFuHaoNumber(shownNumbers.get(position).Number);
								fuHaoBean.setContactNumber(ContactUtil.getNumber(singlenumber));
								if (conInfo != null) {
									fuHaoBean.setContactName(conInfo[1].toString());
									fuHaoBean.setContactId(conInfo[0].toString());
								} else {
									fuHaoBean.setContactName(ContactUtil.getNumber(singlenumber));
									fuHaoBean.setContactId("-1");
								}
								fuHaoBean.setFuHaoName(shownNumbers.get(position).NickName);
								//删除此联系人默认号码
								resolver.deleteFuHao(ContactUtil.getNumber(singlenumber));
								//插入此联系人默认号码
								resolver.insert(fuHaoBean);
								//changeNumber
								ContactUtil.changNumberByNumber(ActivityCreateMessage.this, fuHaoBean.getContactNumber(), GlobalData.getVicePre(fuHaoBean.getCallingId(), fuHaoBean.getContactNumber()));
							}
							ischecked = false;
						}
					};
					
			// 显示选择副号选择对话框
			if (datas.size()==1) {
				sendSmsByDefault(sendMsg, smsPre, isFSend);
			} else {
				// The checkbox dialog (save as default) is used when main-number SMS is on or
				// there are no rows; otherwise a plain list dialog opens. `ischecked` is reset
				// first so an earlier tick does not carry over.
				if (GuideProvider.getMainSmsState(this) || datas.size()<=1) {
					ischecked = false;
					numberChooseDialog.getListViewThreeTextViewCheckDialog(this,title, datas,ischecked, checkBoxStr,itemClickListener,checkListener);
				}else {
					numberChooseDialog.getDialog(this,title,datas,itemClickListener);
				}
			}
		} else {
			// Group sends ignore the per-contact title and use one cancellable list dialog.
			title = "请选择群发号码";
			numberChooseDialog.getDialogCancel(this, title, datas,
					new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int position, long arg3) {
							numberChooseDialog.dismissDialog();
							
							// Counts the recipients that have no stored default row for the chosen
							// CallingID. For example, with three recipients of which one is stored
							// under this CallingID, notDefaultCount ends at 2.
							ArrayList<FuHaoBean> fuhaolist = resolver.queryFuHaoByCallingId(shownNumbers.get(position).CallingID);//拿到该号码所有联系人
							
							int notDefaultCount =0;//群收件人个数默认号码不对应的个数
							ArrayList<MyContact> cs = et_linkers.getChoosedContacts();
							notDefaultCount = cs.size();
							String strs ="";
							for (MyContact mc : cs) {//群收件人集合
								strs +=","+mc.number;
								for (FuHaoBean fh : fuhaolist) {//该号码的所有收件人
									if (fh.getContactNumber().equals(mc.number)) {
										notDefaultCount--;
										break;
									}
								}
							}
							// The numbers become a parenthesised comma list, e.g. "(10,20,30)". If
							// the lookup returns no rows, the count is forced to 0 and the message
							// is sent without a warning.
							strs ="("+strs.substring(1, strs.length())+")";
							ArrayList<FuHaoBean> fuhaolist2 = resolver.queryFuHaoByFuHaoNumbers(strs);//分组中对应联系人默认号码，不一定都在群发读者中
							if (fuhaolist2.size()==0) {//若分组没有默认号码
								notDefaultCount =0;
							}
							// A positive count asks for confirmation before sending with the
							// chosen number. Cancelling only dismisses the dialog, so nothing is
							// sent.
							if (notDefaultCount>0) {//当群发号码下面所有收件人，存在群发列表中的默认号码不为当前群发号码。
								sureDialog=new DialogFactory();
								sureDialog.getTwoButtonDialog(ActivityCreateMessage.this, "群发提示",
										"您选择的收件人设置了其他号码为默认联系号码，是否继续用"+shownNumbers.get(position).Number+"发送信息?", "继续发送", "取消",
										
										new OnClickListener() {//继续发送监听
											@Override
											public void onClick(View v) {
												sureDialog.dismissDialog();
												if (!shownNumbers.get(position).CallingID
														.equals("0")) {
													smsPre = "12583"
														+ shownNumbers.get(position).CallingID;
												} else {
													smsPre = "";
													}
												sendSmsByDefault(sendMsg,smsPre,isFSend);
											}
										}, 

										new OnClickListener() {//取消发送监听
											@Override
											public void onClick(View v) {
												sureDialog.dismissDialog();
												
											}
										});
							}else {
								if (!shownNumbers.get(position).CallingID.equals("0")) {
								smsPre = "12583"+ shownNumbers.get(position).CallingID;
								} else {
									smsPre = "";
									}
								sendSmsByDefault(sendMsg, smsPre,isFSend);
							}
						}
					});
		}

	}

	/**
	 * Finds or creates the SMS thread id and opens ActivityShowMessage for it. A single recipient
	 * is looked up by its raw number, a group by the set of prefixed numbers. A thread id of 0 or
	 * less opens nothing.
	 */
	private void showConversation(String pre) {
		ArrayList<MyContact> contacts = et_linkers.getChoosedContacts();
		int threadID = 0;
		if (contacts.size() == 1) {
			threadID = (int) GetThreadId.getOrCreateThreadId(this,
					contacts.get(0).number);
		} else if (contacts.size() > 1) {
			Set<String> recipients = new HashSet<String>();
			for (MyContact con : contacts) {
				recipients.add(pre + con.number);
			}
			threadID = (int) GetThreadId.getOrCreateThreadId(this, recipients);
		}

		if (threadID > 0) {
			ThreadMsgBean tmb = new ThreadMsgBean();
			tmb.setThreadId(threadID);
			boolean isGroup = false;
			tmb.setGroup(isGroup);
			if (contacts.size() > 1) {
				isGroup = true;
				tmb.setGroup(isGroup);
				// ----------找出群发短信联系人完整号码-----------------------------
				StringBuilder sbAddresses = new StringBuilder();
				StringBuilder groupSendPersonsNames = new StringBuilder();
				for (MyContact temp : contacts) {
					temp.number = ContactUtil.getNumber(temp.number);
					sbAddresses.append(pre + temp.number + "===");
					groupSendPersonsNames.append(temp.name + "===");
				}
				String[] addressToNameArray = new String[2];
				addressToNameArray[0] = sbAddresses.toString().substring(0,
						sbAddresses.length() - "===".length());
				addressToNameArray[1] = groupSendPersonsNames.toString()
						.substring(
								0,
								groupSendPersonsNames.length()
								- "===".length());
				tmb.setAddressToNameArray(addressToNameArray);

			} else {
				// The display name starts as the normalized number. When the id/number map knows
				// that number, the contact's name and id replace it.
				String address = contacts.get(0).getNumber();
				// 去掉号码中的连接线
				address = ContactUtil.getNumber(address);
				String display_name = address;
				String[] addressToNameArray = { display_name,
						display_name };

				Object[] contactInfos = contactsIdNumberMap
						.get(ContactUtil.getNumber(address));
				if (contactInfos != null) {
					int contactId = Integer.parseInt(contactInfos[0].toString());
					String display_name1 = (String) contactInfos[1];
					addressToNameArray[1] = display_name1;
					tmb.setContactId(contactId);
				}

				tmb.setAddressToNameArray(addressToNameArray);
			}
			Intent intent = new Intent();
			intent.putExtra("threadMsgBean", tmb);
			intent.putExtra("threadId", (long) threadID);
			intent.setClass(this, ActivityShowMessage.class);
			// NEW_TASK with CLEAR_TOP so that an existing ActivityShowMessage on the stack is
			// reused rather than a second one pushed on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	/**
	 * State of the "save as default" checkbox. It is written only by checkListener, and reset
	 * before the dialog opens and after each item click.
	 */
	private boolean ischecked=false;
	/**
	 * Prefix shared between `showSmsChooseDialog` and the listeners it creates, which overwrite it
	 * when an item is chosen.
	 */
	private String smsPre="";

	CompoundButton.OnCheckedChangeListener checkListener=new CompoundButton.OnCheckedChangeListener() { //根据选中的状态设置改变 当前checkbox所在对象的状态值
	 public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
		 ischecked=isCheck;
	}
	};

	

	/*****************************************************************************/
	private class LoadContactsSearchedTask extends
	AsyncTask<Void, Void, Cursor> {
		String searchValue;

		public LoadContactsSearchedTask(String searchValue) {
			this.searchValue = searchValue;
			contactsTextWatcher.closeCursor();
		}

		@Override
		protected void onPostExecute(final Cursor cur) {
			if (cur != null) {
				if (adapter == null) {
					adapter = new ContactAdapter(ActivityCreateMessage.this, cur);
					adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
					adapter.setCondition(searchValue);
				} else {
					adapter.setCondition(searchValue);
					adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
					adapter.changeCursor(cur);
					adapter.notifyDataSetChanged();
					lv_contacts.setSelection(0);// 使列表滑到最顶部
				}
				// With no matches the typed term is offered as a single "添加到收件人" row. Tapping it
				// turns the typed text into a recipient span and removes the row.
				if (cur.getCount() == 0) {
					layout_add_receiver.setVisibility(View.VISIBLE);
					layout_add_receiver.removeAllViews();
					View vi = LayoutInflater.from(ActivityCreateMessage.this).inflate(R.layout.layout_add_receiver, null);
					TextView name=(TextView)vi.findViewById(R.id.content);
					TextView num=(TextView)vi.findViewById(R.id.contact_number_view);
					name.setText("添加到收件人");
					num.setText(searchValue);
					vi.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						et_linkers.changeTextToSpan();
						layout_add_receiver.setVisibility(View.GONE);
						layout_add_receiver.removeAllViews();
						}
					});
					layout_add_receiver.addView(vi);
				} else {
					layout_add_receiver.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			ContactInfoProvider CIP = new ContactInfoProvider();
			Map<String, Object> contain = CIP.queryContactForSee(ActivityCreateMessage.this, ContactInfoProvider.contactsTableMatrixCursor);
			//将所有联系人中以联系人名称或号码的方式查询，若找到，就返回搜索到的联系人名称以及其号码contactsTableMatrixCursor
			return CIP.queryCursorForSearch(searchValue, (Cursor) contain.get("searchCursor"));
		}
	}

	/**
	 * Drives live search and the send-button state from the recipient text. SPAN_END_STRING marks
	 * the end of each converted contact inside the text, so the search term is whatever follows
	 * the last marker: "A!@*&B!@*&12" searches for "12".
	 */
	class ContactsTextWatcher implements TextWatcher {
		private static final String SPAN_END_STRING = "!@*&";

		private Cursor cursorSearch;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A trailing space is deleted, and a trailing newline is deleted and also commits the
			// typed text as a span. Either edit changes the text again and re-enters this watcher.
			// Empty text removes any "add to recipients" row.
			lv_contacts.setVisibility(View.GONE);
			String content = s.toString();
			int length = content.length();
			if (length >= 1) {
				if (content.charAt(length - 1) == ' ') {
					et_linkers.getEditableText().delete(length - 1, length);
				} else if (content.charAt(length - 1) == '\n') {
					et_linkers.getEditableText().delete(length - 1, length);
					et_linkers.changeTextToSpan();
				}
			} else {
				layout_add_receiver.removeAllViews();
			}

			if (content.contains(SPAN_END_STRING)) {
				searchContent = content.substring(
						(content.lastIndexOf(SPAN_END_STRING)+SPAN_END_STRING.length()),
						content.length()).trim();
			} else {
				searchContent = content.trim();
			}
			if (et_linkers.getChoosedContacts() != null && et_linkers.getChoosedContacts().size() > 0 && et_send_msg.getText().length() > 0) {
				btn_msg_send.setEnabled(true);
			} else {
				btn_msg_send.setEnabled(false);
			}
			// A search runs only when the term is non-empty after trimming.
			if (searchContent.length()>0) {
				lv_contacts.setVisibility(View.VISIBLE);
				new LoadContactsSearchedTask(searchContent).execute();
			}


		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (!s.toString().equals("")) {
					ArrayList<MyContact> cs = et_linkers.getChoosedContacts();
					if (cs.size() > 0) {
						String name = null;
						String callingID = "";
						for (MyContact mc : cs) {
							List<FuHaoBean> fus = resolver.queryFuHaoByContactNumber(mc.number);
							if (fus!=null && fus.size()>0) {
								FuHaoBean fu = fus.get(0);
								if (name==null) {
									callingID =fu.getCallingId();
									if (fu.getCallingId().equals("0")) {
										if (GuideProvider.getMainSmsState(ActivityCreateMessage.this)) {
											et_send_msg.setHint("主号发送");
										} else {
											et_send_msg.setHint("请输入信息");
										}
										name = "主号发送";
									} else {
										name = "副号"	+ fu.getCallingId() + "发送";
										et_send_msg.setHint(name);

									}
								} else {
									if (fu.getCallingId().equals(callingID)) {
										
									} else {
										et_send_msg.setHint("请输入信息");
										break;
									}
								}
							} else {
								et_send_msg.setHint("请输入信息");
								break;
							}
						}
					} else {
						et_send_msg.setHint("请输入信息");
					}
				} else {
					et_send_msg.setHint("请输入信息");
				}
			} catch (Exception e) {
				e.printStackTrace();
				et_send_msg.setHint("请输入信息");
			}

			// Refreshes the snapshot that `showChooseContact` restores when focus returns.
			choosedContacts2 = et_linkers.getChoosedContacts();
		}

		public void closeCursor() {
		}

		public void setCursorSearch(Cursor cursorSearch) {
			this.cursorSearch = cursorSearch;
		}

	}

	/******************************************************************************/
	/** 给输入收件人的输入框添加焦点时 **/
	OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			showChooseContact(hasFocus);
		}
	};
	/**
	 * 显示、隐藏收件人
	 */
	@SuppressWarnings("unchecked")
	public void showChooseContact(boolean isFocus) {
		if (choosedContacts != null && choosedContacts.size() > 0) {
			if (isFocus) {
				et_linkers.setText("");
				ArrayList<MyContact> contacts = new ArrayList<MyContact>();
				contacts.addAll(choosedContacts2);
				et_linkers.clearData();
				et_linkers.appendChoosedContacts(contacts);
				contactsDetail.setVisibility(View.GONE);
			} else {	
				choosedContacts2 = et_linkers.getChoosedContacts();
				et_linkers.setVisibility(View.GONE);
				if (et_linkers.getText().toString()!="") {
					et_linkers.changeTextToSpan();
				}
				int size=et_linkers.getChoosedContacts().size();
				// The summary is empty for 0 contacts, the name for 1, and first name + "...等N人"
				// otherwise; three contacts starting with "A" give "A...等3人".
				contactsDetail.setText(size ==0?"":size==1?choosedContacts2.get(0).getName():choosedContacts2.get(0).getName()+"..."+"等"+et_linkers.getChoosedContacts().size()+"人");
				contactsDetail.setVisibility(View.VISIBLE);
				personCount.setVisibility(View.GONE);
			}
		}

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT:
				finish();
				break;
			case APPEND_CONTACT:// 明确给出号码的
				ArrayList<MyContact> chooseds = new ArrayList<MyContact>();
				chooseds.add(myContact);
				et_linkers.appendChoosedContacts(chooseds);
				lv_contacts.setVisibility(View.GONE);
				break;
			case APPEND_CONTACT_LIST:// 从短信界面带数据过来的

				et_linkers.setText("");
				et_linkers.clearData();
				et_linkers.appendChoosedContacts(choosedContacts);
				break;
			// Expects msg.obj to be a list of positions into numbersList. Those entries are
			// appended to choosedContacts, numbersList is cleared, and the editor is rebuilt from
			// the merged list.
			case 3:// 从筛选联系人过来的数据
				if (msg.obj != null) {
					ArrayList<Integer> indexs = (ArrayList<Integer>) msg.obj;
					for (int index : indexs) {
						choosedContacts.add(numbersList.get(index));
					}
					numbersList.clear();
					et_linkers.setText("");
					et_linkers.clearData();
					et_linkers.appendChoosedContacts(choosedContacts);

				}
				break;
			// Messages 4 and 5 come from the 100 ms poll: show "N人" when the spans wrap, hide it
			// otherwise.
			case 4:
				personCount.setVisibility(View.VISIBLE);
				personCount.setText(et_linkers.getChoosedContacts().size()+"人");
				break;
			case 5:
				personCount.setVisibility(View.GONE);
				break;	
			}
		}
	};
	/**
	 * Recipients with id 0 or below, such as typed numbers. They are set aside before the picker
	 * opens and appended back in `handleResult`.
	 */
	private ArrayList<MyContact> noOneContact = new ArrayList<MyContact>();
	ContactAdapter adapter;
	InputMethodManager imm;
	private RelativeLayout layout_add_receiver;
	/**
	 * 显示选择人数
	 */
	private void showChoosePersonCount() {

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (et_linkers.getLineCount() > 1) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}

			}
		}, 100, 100);
	}
	/**
	 * A field initializer, so it already exists when `onCreate` calls `showChoosePersonCount`.
	 */
	Timer timer = new Timer();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contactsTextWatcher.closeCursor();
		// 关闭定时器
		timer.cancel();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.lv_contacts:
				imm.hideSoftInputFromWindow(et_linkers.getWindowToken(), 0);

				break;

			default:

				break;
			}
			break;

		}
		return false;
	}
	/** 进入选择联系人页面 **/
	@SuppressLint("RtlHardcoded")
	private void createActivityForResult() {

		Intent addimport =new Intent();
		Bundle bundle = new Bundle();
		ArrayList<String> choosedContactsList = new ArrayList<String>();
		ArrayList<MyContact> contacts = et_linkers.getChoosedContacts();

		noOneContact.clear();
		for (MyContact contact : contacts) {
			String content = contact.id + ","
					+ contact.name + ","
					+ contact.number;
			choosedContactsList.add(content);
			if (contact.id <= 0) {
				noOneContact.add(contact);
			}else {
				selects.add(contact);
			}
		}

		bundle.putStringArrayList("idNumberName",choosedContactsList);
		bundle.putBoolean("isFromCreateMessage", true);
		bundle.putBoolean("isBatchMSG", true);
		bundle.putString("titleName", "添加联系人");
		bundle.putString("selectBtnName", "添加");
		addimport.setClass(ActivityCreateMessage.this,ActivityContactGroupAddContact.class);
		addimport.putExtras(bundle);
		startActivityForResult(addimport, REQUEST_CODE);

	}
	private ArrayList<MyContact> selects = new ArrayList<MyContact>();
	private ArrayList<MyContact> manyNumberList = new ArrayList<MyContact>();

	/**
	 * 返回选择的联系人
	 * 
	 * @param data
	 */
	@SuppressWarnings({ "rawtypes" })
	private void handleResult(Intent data) {

		choosedContacts.clear();
		ArrayList<String> chooseContactID = data.getExtras().getStringArrayList("chooseContactID");
		ArrayList<String> choosedContactsList = data.getExtras().getStringArrayList("chooseContactList");

		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < choosedContactsList.size(); i++) {
			String[] nameAndNumber = choosedContactsList.get(i).split(":");

			if (nameAndNumber.length == 2) {
				String[] nums = nameAndNumber[1].split(",");

				if (nums.length > 1) {
					boolean choosed=false;
					for (int k = 0; k < selects.size(); k++) {
						MyContact mc = selects.get(k);
						if (mc.id == Integer.parseInt(chooseContactID.get(i))) {
							choosed=true;
							manyNumberList.add(mc);
						}

					}
					if (!choosed) {
						for (String num : nums) {
							HashMap<String, String> map = new HashMap<String, String>();
							MyContact contact = new MyContact(0, num, num);
							map.put("main", nameAndNumber[0]);
							map.put("minor", num);
							datas.add(map);
							numbersList.add(contact);
							if (!choosedContacts.contains(contact)) {
								choosedContacts.add(contact);
							}
						}
					}else {
						for (MyContact m : manyNumberList) {
							if (!choosedContacts.contains(m)) {
								choosedContacts.add(m);
							}
						}
						manyNumberList.clear();
					}
				} else {
					MyContact contact = new MyContact(Integer.parseInt(chooseContactID .get(i)), nameAndNumber[0], nums[0]);
					if (!choosedContacts.contains(contact)) {
						choosedContacts.add(contact);
					}
				}
			}
		}
		selects.clear();
		manyNumberList.clear();
		for (MyContact m : noOneContact) {
			if (!choosedContacts.contains(m)) {
				choosedContacts.add(m);
			}
		}
		et_linkers.setText("");
		et_linkers.clearData();
		et_linkers.appendChoosedContacts(choosedContacts);
		if (choosedContacts != null && choosedContacts.size() > 0) {
			personCount.setVisibility(View.VISIBLE);
			personCount.setText(et_linkers.getChoosedContacts().size()+"人");
		}
		// Refreshes the summary or editor to match the current focus, since the recipient list has
		// just changed.
		showChooseContact(et_linkers.isFocused());
	}
	/**
	 * Applies the same enable rule as ContactsTextWatcher whenever the body changes: send is
	 * enabled only with at least one chosen contact and a non-empty body.
	 */
	class SendMsgWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (et_linkers.getChoosedContacts() != null && et_linkers.getChoosedContacts().size() > 0 && et_send_msg.getText().length() > 0) {
				btn_msg_send.setEnabled(true);
			} else {
				btn_msg_send.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

}
