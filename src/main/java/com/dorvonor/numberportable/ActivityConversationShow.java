/*
 * Shows one SMS conversation thread, either with a single contact or as a group send, for the main
 * number or for one vice number, and lets the user read, copy, forward, delete, resend and reply.
 * init reads the thread bean and number info from the Intent, then starts
 * LoadConversationMessagesTask. That task builds a SQL filter for the chosen number, queries the
 * SMS provider on a background thread, marks matching unread rows read, and hands the cursor to
 * ConversationMessagesAdapter. The adapter draws each row by its SMS type and builds the resend
 * panels for failed group sends. The task's constructor also sets conversationSendNumber and
 * prefix, which the send button and the back-key draft saving read later, so the task must be
 * constructed before either runs.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.bean.Draft;
import com.dorvonor.numberportable.bean.SingleMessageBean;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contacts.receiver.EventBroadCastReceiver;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.util.ContactGroupProvider;
import com.dorvonor.numberportable.util.MsgUtilDate;
import com.dorvonor.numberportable.util.SettingUtil;
import com.dorvonor.numberportable.util.SmsContentObserver;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.util.UtilAnalyticsEvent;
import com.dorvonor.numberportable.util.UtilCall;
import com.dorvonor.numberportable.view.ContactsEditText.MyContact;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 未完成：彩信的处理
 * */
public class ActivityConversationShow extends ActivityBase implements OnClickListener, OnScrollListener,
		OnItemLongClickListener {

	public static final int CLEAR_ALL_MESSAGES = 2;
	/**
	 * Message codes for handler: INIT_SoftInput records the composer's input type and EXIT
	 * finishes the activity; EXIT is reachable through the handler passed to deleteThreadMsg.
	 */
	private static final int INIT_SoftInput = 1;
	private static final int EXIT = 256;
	/**
	 * Set when init loads a stored draft or when bindView first meets a type 3 (draft) row, so
	 * only the first draft found fills the composer and later rebinds do not overwrite what the
	 * user typed.
	 */
	boolean hasDraft = false;
	AndroidApplication application;
	long conversationSendNumberThreadId = -1;
	/**
	 * Written by LoadConversationMessagesTask's constructor: the raw address for the main number,
	 * or the constant prefix plus CallingID plus the bare address for a vice number; single sends
	 * and single drafts use it as the destination.
	 */
	String conversationSendNumber = "";
	ContentResolver contentResolver;
	ListView msgListView;
	TextView tv_expand_groupsend_names;
	EditText etSendMsg;
	Button btn_call, btn_msg_send, btn_expand_goupsend_names;
	ImageView image_head;
	ConversationMessagesAdapter conversationMsgAdapter;
	LoadConversationMessagesTask mLoadConversationMsgTask;
	String deletedContent;
	ClipboardManager cmb;
	InputMethodManager imm;
	int inputType;
	/**
	 * Thread being shown, taken from the "threadMsgBean" extra; index 0 of its address-to-name
	 * array holds the address(es) and index 1 the display name(s), with group entries joined by
	 * "===".
	 */
	ThreadMsgBean tmb;
	ViceNumberInfo vni;
	/**
	 * True when the conversation belongs to the main number; init forces it to false whenever
	 * vni.CallingID is not "0", whatever the extra said.
	 */
	boolean isMainNumber;
	ArrayList<ViceNumberInfo> viceNumbers;
	SendMsgWatcher sendMsgWatcher;
	Resources resource;
	/**
	 * Holds the same value as LoadConversationMessagesTask's VICE_NUMBER_SEND_MSG_PREFIX.
	 */
	static final String SMS_PREFIX = "10658368";
	/**
	 * Never reassigned in this class, so the send handler always passes Integer.MAX_VALUE to
	 * setSelection.
	 */
	int position = Integer.MAX_VALUE;
	private RelativeLayout layoutMain;
	private String msgContent;
	private String from = null;
	private AndroidApplication app = null;
	// URI actions
	private String[] phoneURL_item = null;
	private String[] webURL_item = null;
	private String[] mailURL_item = null;
	/**
	 * Order matters: the long-press menu handler maps position 0 to forward, 1 to copy and 2 to
	 * delete.
	 */
	String[] menuItems = { "转发", "复制", "删除" };
	/*
	 * the text color of thread title which is chosed
	 */
	private int threadChoosedColor = 0;
	private int threadUnChoosedColor = 0;
	/**
	 * Set by the load task: empty for the main number, and the constant prefix followed by the
	 * CallingID for a vice number; group sends pass it to insertFSendMsg.
	 */
	String prefix = "";
	private MenuPopupWindow callMenu;
	/**
	 * Shared map keyed by an address normalised with ThreadMsgMenuUtil.formatAddress; each value
	 * holds the contact id (Integer) at index 0 and the display name (String) at index 1.
	 */
	private static HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager
			.getContactsIdNumberMap();
	MenuPopupWindow promptPopupWindow, menuPopupWindow, popUpWindow;
	/**
	 * True when the activity was opened from a notification; onResume then warms the contacts
	 * cache and the back key returns to ActivityMain instead of just closing.
	 */
	boolean comeFromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_conversation);
		app = (AndroidApplication) getApplication();
		// list_activity
		listActivity.add(this);
		// init needs the views from setContentView and starts the background load, so it runs
		// after the layout is set.
		init();
		phoneURL_item = getResources().getStringArray(R.array.msg_phone_url);
		webURL_item = getResources().getStringArray(R.array.msg_web_url);
		mailURL_item = getResources().getStringArray(R.array.msg_mail_url);

	}

	/**
	 * Chooses the title bar and shadow backgrounds by screen width, using the width cached on the
	 * application object; widths above 480 pixels get the h_ drawables.
	 */
	private void setTitleWidth() {
		int widthPixels = app.getWp();
		RelativeLayout titleBG = (RelativeLayout) findViewById(R.id.layout_top);
		ImageView titleShowdow = (ImageView) findViewById(R.id.conversation_title_showdow);
		if (widthPixels > 0) {
			if (widthPixels > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			// No cached width yet (zero or less), so measure the display, cache it, and call
			// again; the second call takes the branch above unless the measured width is itself
			// zero or less.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
			app.setWp(widthPixels);
			setTitleWidth();
		}
	}

	/**
	 * Binds the views and listeners, reads the extras, fills the title and avatar, starts the
	 * message load, then restores a draft or the preset text into the composer.
	 */
	private void init() {
		application = AndroidApplication.getApplication();
		cmb = (ClipboardManager) getSystemService(ActivityConversationShow.CLIPBOARD_SERVICE);
		contentResolver = getContentResolver();
		resource = getResources();
		threadChoosedColor = resource.getColor(R.color.msg_batch_deleted_choosed);
		threadUnChoosedColor = this.getResources()
				.getColor(android.R.color.transparent);
		msgListView = (ListView) findViewById(R.id.lv_messages);		
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_call.setOnClickListener(this);
		// 点击组名扩展

		btn_expand_goupsend_names = (Button) findViewById(R.id.btn_expand_goupsend_names);
		btn_expand_goupsend_names.setOnClickListener(this);
		tv_expand_groupsend_names = (TextView) findViewById(R.id.tv_expand_groupsend_names);
		tv_expand_groupsend_names.setMovementMethod(ScrollingMovementMethod
				.getInstance());


		etSendMsg = (EditText) findViewById(R.id.et_send_msg);
		sendMsgWatcher = new SendMsgWatcher();
		etSendMsg.addTextChangedListener(sendMsgWatcher);
		image_head = (ImageView) findViewById(R.id.image_head);
		btn_msg_send = (Button) findViewById(R.id.btn_msg_send);
		btn_msg_send.setEnabled(false);
		btn_msg_send.setOnClickListener(this);
		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		EtOnTouchListener listener = new EtOnTouchListener();
		etSendMsg.setOnTouchListener(listener);
		msgListView.setOnTouchListener(listener);
		msgListView.setOnItemLongClickListener(this);
		msgListView.setOnScrollListener(this);
		conversationMsgAdapter = new ConversationMessagesAdapter(this);
		Intent intent = getIntent();
		comeFromNotification = intent.getBooleanExtra("comeFromNotification",
				false);
		isMainNumber = intent.getBooleanExtra("isMainNumber", true);
		vni = (ViceNumberInfo) intent.getSerializableExtra("ViceNumberInfo");
		// CallingID "0" marks the main number, so any other value overrides the "isMainNumber"
		// extra; the "ViceNumberInfo" extra must be present or this line throws.
		if (!vni.CallingID.equals("0")) {
			isMainNumber = false;
		}
		msgContent = intent.getStringExtra("msgContent");
		from = intent.getStringExtra("from");
		viceNumbers = (ArrayList<ViceNumberInfo>) intent
				.getSerializableExtra("viceNumbers");
		tmb = (ThreadMsgBean) intent.getSerializableExtra("threadMsgBean");
		boolean isGroup = tmb.isGroup();

		if (!isGroup) {
			((TextView) findViewById(R.id.tv_top_display_name))
					.setText(tmb.getAddressToNameArray()[1]);
			// The avatar is looked up by contact id in the photo cache held by MessagesViewPager;
			// with no cached bitmap the layout's default image stays.
			Bitmap bitmap = MessagesViewPager.getphotosMap().get(tmb.getContactId());
			if (bitmap != null) {
				image_head.setImageBitmap(bitmap);
			}
		} else {
			// Group names are stored joined by "===", so they are shown separated by a full-width
			// semicolon; for example "A===B" becomes "A；B".
			String receivers = tmb.getAddressToNameArray()[1].replace("===",
					"；");
			((TextView) findViewById(R.id.tv_top_display_name))
					.setText(receivers);
			image_head.setImageResource(R.drawable.news_icon_group);
			btn_call.setVisibility(View.GONE);
			btn_expand_goupsend_names.setVisibility(View.VISIBLE);
		}
		// The constructor already cancels the notification and sets conversationSendNumber and
		// prefix on the activity; execute then queries on a background thread and swaps the
		// adapter cursor in onPostExecute.
		mLoadConversationMsgTask = new LoadConversationMessagesTask(
				isMainNumber, isGroup, tmb.getThreadId(),
				tmb.getAddressToNameArray()[0], vni, viceNumbers);
		mLoadConversationMsgTask.execute();
		msgListView.setFocusable(false);
		msgListView.setAdapter(conversationMsgAdapter);
		msgListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// A draft stored for this thread id is restored with the cursor at the end, and hasDraft
		// stops bindView from loading a draft row again.
		Draft draft = ThreadMsgMenuUtil.getDraftInfoByThreadID(tmb
				.getThreadId());
		if (draft != null) {
			hasDraft = true;
			etSendMsg.setText(draft.getBody());
			etSendMsg.setSelection(etSendMsg.length());
		}

		// Text passed in the "msgContent" extra replaces any restored draft, because it is set
		// after it.
		if (msgContent != null && !msgContent.equals("")) {
			etSendMsg.setText(msgContent);
		}

		// The hint names the sending number's nickname and is only set while the composer is
		// empty.
		if (etSendMsg.getText().toString().length() == 0 && vni != null) {
			etSendMsg.setHint(vni.NickName + "发送，请输入短信内容");
		}
	}

	/**
	 * Places a call to number from the vice number vni, first showing a confirmation popup when
	 * the call-window setting is on; finalName only changes the popup's title, and an empty name
	 * shows just the number.
	 */
	private void showCallMenu(String finalName, final String number, View view) {
		String text = vni.NickName + " " + vni.Number;
		final String content = "确认用" + text + "呼出?";
		String numberPart;
		String contactPart;

		if (finalName == null || "".equals(finalName)) {
			contactPart = "呼叫  " + number;
			numberPart = "";
		} else {
			contactPart = "呼叫  " + finalName + "  (" + number + ")";
			numberPart = "  (" + number + ")";
		}
		// Highlights the nickname inside the confirmation text; see setTextStyle for how the span
		// is placed.
		SpannableStringBuilder promptMSG = setTextStyle(vni.NickName, content);
		if (SettingUtil.getCallWindow(this))
		// 判断设置中是否显示呼出确认窗口
		{
			callMenu = new MenuPopupWindow(this, contactPart, promptMSG,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.btn_confirm) {
								// IsCallWin is called on the popup before dialing, and the popup
								// is hidden on every button, so cancelling just closes it.
								callMenu.IsCallWin(ActivityConversationShow.this);
								UtilCall.call(ActivityConversationShow.this,
										number, vni);
							}
							callMenu.hide();
						}
					});
			callMenu.show(view);
		} else {
			UtilCall.call(ActivityConversationShow.this, number, vni);
		}
	}

	/**
	 * Wraps content in a SpannableStringBuilder and colours the first occurrence of name; for
	 * example name "Work" in "Call Work now?" starts at index 5, so the span covers 5 to 9.
	 */
	public SpannableStringBuilder setTextStyle(String name, String content) {
		int start = content.indexOf(name);
		SpannableStringBuilder style = new SpannableStringBuilder(
				content);
		// When name does not occur, indexOf returns -1 and the text comes back with no span.
		if (start >= 0) {
			try {

				// 设置指定位置文字的前景颜色
				style.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.call_vice_name)), start,
						start + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return style;
	}

	/**
	 * Handles the three buttons: call the contact, toggle the full list of group recipients, and
	 * send the composer text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			UtilAnalyticsEvent.sendAnalyticsEvent(ActivityConversationShow.this,
					UtilAnalyticsEvent.Msg_call);
			// Strips the number prefix from the thread's address before calling; only threads
			// whose array has a name entry show the call menu.
			String number = ContactProvider.removeNumberPrefix((tmb
					.getAddressToNameArray()[0]));

			if (tmb != null && tmb.getAddressToNameArray().length > 1) {
				showCallMenu(tmb.getAddressToNameArray()[1], number, layoutMain);

			}

			break;
		case R.id.btn_expand_goupsend_names:
			// Toggles the expanded recipient list; each time it opens, the text is rebuilt from
			// the "===" joined names.
			if (tv_expand_groupsend_names.getVisibility() == View.GONE) {
				tv_expand_groupsend_names.setVisibility(View.VISIBLE);
				String receivers = tmb.getAddressToNameArray()[1].replace(
						"===", "；");
				tv_expand_groupsend_names.setText(receivers);

			} else {
				tv_expand_groupsend_names.setVisibility(View.GONE);

			}
			break;
		case R.id.btn_msg_send:
			String sendMsg = etSendMsg.getText().toString();
			if (sendMsg.length() == 0) {
				Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
				break;
			}
			// An empty list for the main number may mean the thread does not exist yet; if the id
			// is unknown, the thread gets the largest existing id plus one and the list is
			// reloaded under it before the insert below uses it.
			if (msgListView.getCount() == 0 && isMainNumber) {
				if (!ThreadMsgMenuUtil.isExistThreadId(this, tmb.getThreadId())) {
					tmb.setThreadId((ThreadMsgMenuUtil.getMaxThreadId(this)) + 1);
					mLoadConversationMsgTask = new LoadConversationMessagesTask(
							isMainNumber, tmb.isGroup(), tmb.getThreadId(),
							tmb.getAddressToNameArray()[0], vni, viceNumbers);
					mLoadConversationMsgTask.execute();
					conversationMsgAdapter.notifyDataSetChanged();
				}
			}
			// The analytics event depends on the application's selected vice number, not on vni;
			// CallingID "0" counts as a main-number send.
			AndroidApplication androidApp = (AndroidApplication) getApplicationContext();
			ViceNumberInfo vn = androidApp.getSelectedViceNumber();
			if (vn != null) {
				if (vn.CallingID.equals("0")) {
					UtilAnalyticsEvent.sendAnalyticsEvent(
							ActivityConversationShow.this,
							UtilAnalyticsEvent.Msg_MainSend);
				} else {
					UtilAnalyticsEvent.sendAnalyticsEvent(
							ActivityConversationShow.this,
							UtilAnalyticsEvent.Msg_ViceSend);
				}
			}
			// The composer is cleared and the stored draft deleted before inserting, so the
			// watcher disables the send button and no stale draft is left for this thread.
			etSendMsg.setText("");
			ThreadMsgMenuUtil.deleteDraftMsg(this, tmb.getThreadId());
			// Single threads send to conversationSendNumber; group threads split the "===" joined
			// addresses and send to each with the prefix chosen by the load task.
			if (!tmb.isGroup()) {
				// 单发
				ThreadMsgMenuUtil.insertSingleMsg(this, tmb.getThreadId(),
						sendMsg, conversationSendNumber);

			} else {
				// 群发

				ThreadMsgMenuUtil.insertFSendMsg(this, tmb.getThreadId(),
						sendMsg, tmb.getAddressToNameArray()[0].split("==="),
						prefix);
			}
			msgListView.setSelection(position);
			// The "BLDHTF" check must come first, because any text containing "BLDHTF" also
			// contains "BLDHT"; both branches finish every activity in freeActivity and this one
			// and save the show-SMS setting, and only the first may open ActivityMain.
			if (msgContent != null && msgContent.contains("BLDHTF")) {
				for (int index = 0; index < freeActivity.size(); index++) {
					Activity curActivity = freeActivity.get(index);
					if (curActivity != null) {
						curActivity.finish();
					}
				}
				freeActivity.clear();
				finish();
				// Coming from login, ActivityMain is started with both the first-time and
				// logged-in flags set to true.
				if (from != null && from.equals("login")) {
					Intent intent = new Intent();
					intent.setClass(ActivityConversationShow.this,
							ActivityMain.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFirstTime", true);
					bundle.putBoolean("logined", true);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				SettingUtil.saveShowSms(ActivityConversationShow.this,
						true);
			} else if (msgContent != null && msgContent.contains("BLDHT")) {
				SettingUtil.saveShowSms(ActivityConversationShow.this,
						true);
				for (int index = 0; index < freeActivity.size(); index++) {
					Activity curActivity = freeActivity.get(index);
					if (curActivity != null) {
						curActivity.finish();
					}
				}
				freeActivity.clear();
				finish();
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Long-pressing a message opens a menu to forward, copy or delete it; header rows are skipped,
	 * and returning true stops the press from also counting as a click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		ListView lv = (ListView) parent;
		if (position >= msgListView.getHeaderViewsCount()) {
			// getItem is overridden in the adapter to return a SingleMessageBean holding the row's
			// SMS ids and body.
			final SingleMessageBean smb = (SingleMessageBean) lv
					.getItemAtPosition(position);
			menuPopupWindow = new MenuPopupWindow(ActivityConversationShow.this,
					"请选择", menuItems, new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							menuPopupWindow.hide();
							switch (position) {
							case 0:	//转发
								
								// Forwarding closes this conversation first and then opens the
								// create-message screen with the body prefilled.
								finish();
								startCreateMessageActivity(smb.getSmsContent());
								break;
							case 1:
								cmb.setText(smb.getSmsContent());
								break;
							case 2:
								// Deleting asks for confirmation and then removes every SMS id
								// merged into the row, so all the copies of a group send go
								// together.
								promptPopupWindow = new MenuPopupWindow(ActivityConversationShow.this,
										"", "确定删除该短信吗？", new OnClickListener() {

											@Override
											public void onClick(View v) {
												promptPopupWindow.hide();
												if (v.getId() == R.id.btn_confirm) {
													ThreadMsgMenuUtil
															.deleteMsgBySmsIDs(
																	v,
																	
																	ActivityConversationShow.this,
																	smb.getSmsIds());
												}

											}
										});
								promptPopupWindow.show(view);
								break;

							default:
								break;
							}

						}
					});
			menuPopupWindow.show(view);
			
		}
		return true;
	}

	/**
	 * A placeholder item makes the system treat the activity as having a menu, so onMenuOpened is
	 * called when the menu key is pressed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Replaces the system menu with a popup of three icons; returning false keeps the system menu
	 * closed.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		popUpWindow = new MenuPopupWindow(this, true,
				new int[] {
						R.drawable.selector_conversations_clear_all,
						R.drawable.selector_setting, R.drawable.selector_exit },
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popUpWindow.hide();
						switch (v.getId()) {
						// Only id 0 is handled: after confirmation the whole thread is deleted
						// through deleteThreadMsg, which receives the number context and handler.
						case 0:
							promptPopupWindow = new MenuPopupWindow(ActivityConversationShow.this,
									"清除", "是否清空该信息所有会话？", new OnClickListener() {

										@Override
										public void onClick(View v) {
											promptPopupWindow.hide();
											if (v.getId() == R.id.btn_confirm) {
												ArrayList<ThreadMsgBean> al = new ArrayList<ThreadMsgBean>();
												al.add(tmb);
												ThreadMsgMenuUtil
														.deleteThreadMsg(
																v,
																
																ActivityConversationShow.this,
																isMainNumber,
																vni,
																viceNumbers,
																al,
																handler);
											}

										}
									});
							promptPopupWindow.show(v);
							break;
						default:
							break;
						}
					}
				});
		popUpWindow.show(etSendMsg);
		return false;
	}

	/**
	 * Runs on the main thread, so messages posted by helper code can touch etSendMsg and finish
	 * the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SoftInput:
				inputType = etSendMsg.getInputType();
				break;
			case EXIT:
				finish();
			default:
				break;
			}
		}
	};

	/**
	 * On the first back press (repeat count 0), saves the composer text as a draft or deletes the
	 * empty draft, then returns to ActivityMain when the screen was opened from a notification or
	 * from login.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			String senderMsg = etSendMsg.getText().toString();
			// Drafts go to the single address or to the "===" joined group addresses, matching how
			// the send button splits recipients.
			if (senderMsg != null && senderMsg.length() > 0) {
				if (!tmb.isGroup()) {
					// 单独的
					ThreadMsgMenuUtil.insertSingleMsgToDraft(this, senderMsg,
							conversationSendNumber);
				} else {
					// 群发
					ThreadMsgMenuUtil.insertFSendMsgToDraft(this, senderMsg, tmb
							.getAddressToNameArray()[0]);
				}
				Toast.makeText(this, "信息已存为草稿。", Toast.LENGTH_SHORT).show();
			} else {
				ThreadMsgMenuUtil.deleteDraftMsg(this, tmb.getThreadId());
			}
			// From a notification, ActivityMain is brought forward with the vice number selected
			// on the application; CLEAR_TOP with SINGLE_TOP reuses an existing instance, and the
			// event is consumed so super does not run.
			if (comeFromNotification) {
				Intent intent = new Intent();				
				application.setSelectedViceNumber(vni);
				intent.putExtra("comeFromNotification", true);
				intent.putExtra("callingID", vni.CallingID);
				intent.setClass(this, ActivityMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				return true;
			} else if (from != null && from.equals("login")) {
				SettingUtil.saveShowSms(ActivityConversationShow.this,
						true);
				Intent intent = new Intent();
				intent.setClass(ActivityConversationShow.this,
						ActivityMain.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFirstTime", true);
				bundle.putBoolean("logined", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared by the composer and the message list: pressing the composer moves the cursor to the
	 * end, pressing the list hides the soft keyboard.
	 */
	class EtOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.et_send_msg:
					etSendMsg.setSelection(etSendMsg.length());
					break;
				case R.id.lv_messages:
					imm.hideSoftInputFromWindow(etSendMsg.getWindowToken(), 0);
					// 隐藏软键盘
					break;
				}
				break;
			}
			// Returns false so the views still handle the touch normally, such as focusing,
			// scrolling and long-pressing.
			return false;
		}
	}

	/**
	 * Cursor adapter for the grouped rows from LoadConversationMessagesTask; each row is one date
	 * group holding the concatenated ids, addresses and types of the messages sent at that time.
	 */
	class ConversationMessagesAdapter extends CursorAdapter {
		class HolderCon {
			TextView tv_msg_time, v_send_status, tv_msg_content_receive,
					tv_msg_content_send, tv_send_status;
			LinearLayout layout_msg_content_inbox, layout_msg_content_send,
					layout_msg_content_fsend,layout_msg_content_send_not_group;
			Button btn_resend;
		}

		Context mContext;
		private LayoutInflater mInflater;
		private int msgStatusNormalColor = 0;
		private int msgStatusErrorColor = 0;
		/**
		 * Overwritten in the constructor by the sms_item_max_width dimension and used as the
		 * bubble width cap for rows that are not failures.
		 */
		private float maxWidth = 1000;

		public ConversationMessagesAdapter(Context context) {
			super(context, null);
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources resource = context.getResources();
			msgStatusNormalColor = resource.getColor(R.color.msg_status_color);
			msgStatusErrorColor = resource
					.getColor(R.color.msg_send_failure_color);
			maxWidth = getResources().getDimension(R.dimen.sms_item_max_width);
		}

		/**
		 * Builds a SingleMessageBean from the row: sms_ids such as "12===13" becomes the array
		 * [12, 13] alongside the body.
		 */
		@Override
		public Object getItem(int position) {
			Cursor cursor = (Cursor) super.getItem(position);
			if (cursor != null) {
				// super.getItem already moves the shared cursor; moving it again keeps the
				// position explicit before reading the columns.
				cursor.moveToPosition(position);
				String[] strIDs = cursor.getString(
						cursor.getColumnIndex("sms_ids")).split("===");
				long[] lIDS = new long[strIDs.length];
				int i = 0;
				for (String id : strIDs) {
					lIDS[i++] = Long.valueOf(id);
				}
				String body = cursor.getString(cursor.getColumnIndex("body"));
				return new SingleMessageBean(lIDS, body);
			}
			return null;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			HolderCon hcr = new HolderCon();
			View view = mInflater.inflate(
					R.layout.layout_conversation_list_item, parent, false);
			hcr.tv_msg_time = (TextView) view.findViewById(R.id.tv_msg_time);
			hcr.v_send_status = (TextView) view
					.findViewById(R.id.tv_send_status);
			hcr.tv_msg_content_receive = (TextView) view
					.findViewById(R.id.tv_msg_content_receive);
			hcr.tv_msg_content_send = (TextView) view
					.findViewById(R.id.tv_msg_content_send);
			hcr.btn_resend = (Button) view.findViewById(R.id.btn_resend);
			hcr.tv_send_status = (TextView) view
					.findViewById(R.id.tv_send_status);
			hcr.layout_msg_content_inbox = (LinearLayout) view
					.findViewById(R.id.layout_msg_content_inbox);
			hcr.layout_msg_content_send = (LinearLayout) view
					.findViewById(R.id.layout_msg_content_send);
			hcr.layout_msg_content_send_not_group = (LinearLayout) view
					.findViewById(R.id.layout_msg_content_send_not_group);
			hcr.layout_msg_content_fsend = (LinearLayout) view
					.findViewById(R.id.layout_msg_content_fsend);
			view.setTag(hcr);
			return view;
		}

		/**
		 * Fills a recycled row: hides every section, then shows the inbox, sent or failure section
		 * according to the message type.
		 */
		@Override
		public void bindView(View view, Context context,
				final Cursor cursor) {
			Log.e("bindView", "begin----------------");
			if (cursor == null || cursor.getCount() == 0) {
				return;
			}
			HolderCon holder = (HolderCon) view.getTag();

			// Rows are reused, so every section is reset to hidden before the type decides what to
			// show; otherwise a previous row's layout would stay visible.
			holder.layout_msg_content_inbox.setVisibility(View.GONE);
			holder.layout_msg_content_send.setVisibility(View.GONE);
			holder.layout_msg_content_fsend.setVisibility(View.GONE);
			holder.v_send_status.setVisibility(View.GONE);
			holder.btn_resend.setVisibility(View.GONE);
			holder.tv_send_status.setVisibility(View.GONE);
			holder.tv_msg_time.setVisibility(View.GONE);
			holder.layout_msg_content_fsend.setVisibility(View.GONE);
			holder.layout_msg_content_send_not_group
					.setVisibility(View.VISIBLE);
			int type = 0;

			// 获得单条短信的类型
			type = cursor.getInt(cursor.getColumnIndex("type"));

			// A group row merges several messages, so its max_type is used; for example types
			// "2===5===2" give max_type 5 and the row shows as a failure.
			boolean isGroup = tmb.isGroup();
			if (isGroup) {
				type = cursor.getInt(cursor.getColumnIndex("max_type"));
			}
			final String body = cursor.getString(cursor
					.getColumnIndex("body"));
			holder.tv_msg_content_receive.setText(body);
			Linkify.addLinks(holder.tv_msg_content_receive,
					Linkify.ALL);
			holder.tv_msg_content_receive.setFocusable(false);
			setTextLink(holder.tv_msg_content_receive);
			holder.tv_msg_content_send.setText(body);
			Linkify.addLinks(holder.tv_msg_content_send,
					Linkify.ALL);
			holder.tv_msg_content_send.setFocusable(false);
			setTextLink(holder.tv_msg_content_send);
			// The date column is read as text and parsed as a long time value, which is passed to
			// MsgUtilDate for display.
			final long time = Long.parseLong(cursor.getString(cursor
					.getColumnIndex("date")));

			// 5: 发送失败
			if (type == 5) {
				holder.tv_msg_content_send.setMaxWidth(188 * 2);
			} else {
				holder.tv_msg_content_send.setMaxWidth((int) maxWidth);
			}

			if (type == 1) {
				holder.layout_msg_content_inbox.setVisibility(View.VISIBLE);
				holder.tv_msg_time.setVisibility(View.VISIBLE);
				holder.tv_msg_time.setText(MsgUtilDate.getPreciseDate(time));
			} else if (type == 2
					|| type == 6) {
				holder.layout_msg_content_send.setVisibility(View.VISIBLE);
				holder.tv_msg_time.setVisibility(View.VISIBLE);
				holder.tv_msg_time.setText(MsgUtilDate.getPreciseDate(time));
			} else if (type == 3) {
				if (!hasDraft) {
					hasDraft = true;
					etSendMsg.setText(body);
					etSendMsg.setSelection(etSendMsg.length());
				}
			} else if (type == 5) {
				holder.layout_msg_content_send.setVisibility(View.VISIBLE);
				holder.tv_msg_time.setVisibility(View.VISIBLE);
				holder.tv_msg_time.setText(MsgUtilDate.getPreciseDate(time));
				holder.tv_send_status.setVisibility(View.VISIBLE);
				holder.tv_send_status.setText("发送失败");
				
				// Group failures get the per-recipient panel built from the row's addresses and
				// types; single failures keep the plain sent bubble.
				if (isGroup) {
					holder.layout_msg_content_fsend.setVisibility(View.VISIBLE);
					holder.layout_msg_content_send_not_group.setVisibility(
							View.GONE);
					String[] addresses = cursor.getString(
							cursor.getColumnIndex("addresses")).split("===");
					String[] types = cursor.getString(
							cursor.getColumnIndex("types")).split("===");
					initFsendFailureView(holder.tv_send_status,
							holder.layout_msg_content_fsend, time, body, addresses,
							types);
				} else {
					holder.layout_msg_content_fsend.setVisibility(View.GONE);
					holder.layout_msg_content_send_not_group
							.setVisibility(View.VISIBLE);
				}

				// The resend button's click only acts on single threads: it deletes the failed SMS
				// by id and inserts the same body again for the same thread and address.
				holder.btn_resend.setVisibility(View.VISIBLE);
				final long smsId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				final long threadId = cursor.getLong(cursor
						.getColumnIndex("thread_id"));
				final String address = cursor.getString(cursor
						.getColumnIndex("address"));
				holder.btn_resend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!tmb.isGroup()) {
							ThreadMsgMenuUtil.deleteSingleMsgNoPDialog(
									ActivityConversationShow.this, smsId);
							ThreadMsgMenuUtil.insertSingleMsg(
									ActivityConversationShow.this, threadId,
									body, address);
						}
					}
				});
			}

			Log.e("bindView", "end----------------");

		}

		/**
		 * Rebuilds the text so that each link Linkify found is carried by a MyURLSpan over the
		 * same range, which opens this screen's popup menus instead of the default link action.
		 */
		private void setTextLink(TextView tv) {
			CharSequence text = tv.getText();
			if (text instanceof Spannable) {

				int end = text.length();

				Spannable sp = (Spannable) tv.getText();

				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				SpannableStringBuilder style = new SpannableStringBuilder(text);

				// clearSpans removes the copied Linkify spans from the new builder, so only the
				// MyURLSpan objects added below remain; the span ranges are read from the old
				// text.
				style.clearSpans();// should clear old spans

				for (URLSpan url : urls) {

					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

					style.setSpan(myURLSpan, sp.getSpanStart(url),

					sp.getSpanEnd(url),

					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				tv.setText(style);

			}

		}

		/**
		 * Clickable span that opens an action popup for a tapped link; the URL's scheme chooses
		 * the menu, and links with any other scheme do nothing.
		 */
		class MyURLSpan extends ClickableSpan {

			private String mUrl;

			MyURLSpan(String url) {

				mUrl = url;

			}

			@Override
			public void onClick(View widget) {
				Log.e("star", "--------" + mUrl);

				if (mUrl.startsWith("tel:")) {
					// The text after the first colon is the number; for example "tel:12345" gives
					// "12345".
					final String phoneNumber = mUrl.substring(
							mUrl.indexOf(":") + 1, mUrl.length());
					menuPopupWindow = new MenuPopupWindow(ActivityConversationShow.this,
							phoneNumber, phoneURL_item, new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapter,
										View view, int position, long id) {
									menuPopupWindow.hide();
									String number = ContactProvider
											.removeNumberPrefix(phoneNumber);

									// Positions follow the msg_phone_url string array: call, send
									// a message, copy, new contact and add to an existing contact.
									switch (position) {
									case 0:
										UtilAnalyticsEvent.sendAnalyticsEvent(
												ActivityConversationShow.this,
												UtilAnalyticsEvent.Msg_call);
										if (number != null
												&& number.length() > 1) {
											showCallMenu("", number,
													layoutMain);

										}
										break;
									case 1:
										gotoSendMessage(number);
										break;
									case 2:
										cmb.setText(phoneNumber);
										break;
									case 3:
										gotoNewContact(number);
										break;
									case 4:
										addToContact(number);
										break;
									default:
										break;
									}
								}
							});
					menuPopupWindow.show(msgListView);
				} else if (mUrl.startsWith("http:")) {
					menuPopupWindow = new MenuPopupWindow(ActivityConversationShow.this,
							mUrl, webURL_item, new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapter,
										View view, int position, long id) {
									menuPopupWindow.hide();
									switch (position) {
									case 0:
										openWebUrl(mUrl);
										break;
									case 1:
										cmb.setText(mUrl);
										break;

									default:
										break;
									}
								}
							});
					menuPopupWindow.show(msgListView);
				} else if (mUrl.startsWith("mailto:")) {
					// The mail address is cut after the first colon, as for phone links; the menu
					// follows the order of msg_mail_url.
					final String mailAddress = mUrl.substring(
							mUrl.indexOf(":") + 1, mUrl.length());
					menuPopupWindow = new MenuPopupWindow(ActivityConversationShow.this,
							mailAddress, mailURL_item, new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapter,
										View view, int position, long id) {
									menuPopupWindow.hide();
									switch (position) {
									case 0:
										sendEmail(mailAddress);
										break;
									case 1:
										cmb.setText(mailAddress);
										break;
									case 2:
										gotoNewContactForMAIL(mailAddress);
										break;
									case 3:
										addToContactForMAIL(mailAddress);
										break;
									default:
										break;
									}
								}
							});
					menuPopupWindow.show(msgListView);
				}

			}

		}

		/**
		 * Builds the failed-group-send panel: a title with the body, one checkbox line for each
		 * recipient whose type is 5, and the resend and do-not-send buttons at the bottom.
		 */
		private void initFsendFailureView(TextView tv_send_status,
				LinearLayout layout_msg_content_fsend, final long time,
				final String body, String[] addresses, String[] types) {
			// The layout may come from a recycled row, so the old recipient lines are removed
			// first.
			layout_msg_content_fsend.removeAllViews();
			TextView title = (TextView) mInflater.inflate(
					R.layout.layout_sms_fsend_failure_title, null);
			title.setText(body);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layout_msg_content_fsend.setGravity(Gravity.CENTER_VERTICAL);
			layout_msg_content_fsend.addView(title, lp);
			ViewGroup layoutButtons = (ViewGroup) mInflater.inflate(
					R.layout.layout_sms_fsend_failure_buttons, null);
			Button btn_resend = (Button) layoutButtons
					.findViewById(R.id.btn_resend);
			ReSendOnClickListener clickListener = new ReSendOnClickListener(
					time, body);
			btn_resend.setOnClickListener(clickListener);
			Button btn_not_send = (Button) layoutButtons
					.findViewById(R.id.btn_not_send);
			btn_not_send.setOnClickListener(clickListener);
			ReSendOnCheckedChangeListener listener = new ReSendOnCheckedChangeListener(
					btn_resend);
			clickListener.setCheckedListener(listener);
			// i indexes addresses with the same position as types, which relies on both columns
			// being concatenated over the same rows in the same order.
			int i = -1;
			int failureCount = 0;
			for (String type : types) {
				i++;
				if (type.equals("5")) {
					failureCount++;
					View line = mInflater.inflate(
							R.layout.layout_sms_fsend_failure_line, null);
					layout_msg_content_fsend.addView(line, lp);

					ViewGroup layoutInfo = (ViewGroup) mInflater.inflate(
							R.layout.layout_sms_fsend_failure_item, null);
					CheckBox cb = (CheckBox) layoutInfo.findViewById(R.id.cb);
					cb.setOnCheckedChangeListener(listener);
					TextView info = (TextView) layoutInfo
							.findViewById(R.id.tv_info);
					Linkify.addLinks(info, Linkify.ALL);
					info.setFocusable(false);

					String address = addresses[i];
					// Registering the address also adds it to the resend set, so every failed
					// recipient is selected until its checkbox is unchecked.
					listener.put(cb, address);
					// A known contact's name replaces the raw address on screen; the checkbox
					// still maps to the raw address.
					Object[] contactInfos = contactsIdNumberMap
							.get(ThreadMsgMenuUtil.formatAddress(address));
					if (contactInfos != null) {
						address = (String) contactInfos[1];
					}
					info.setText(address);
					layout_msg_content_fsend.addView(layoutInfo, lp);
				}
			}
			// The status shows the failed recipient count, and setUnSucceedCounts starts the
			// resend counter at that same number.
			tv_send_status.setText(failureCount + "条短信\n发送失败");
			listener.setUnSucceedCounts(failureCount);

			View line = mInflater.inflate(
					R.layout.layout_sms_fsend_failure_line, null);
			layout_msg_content_fsend.addView(line, lp);
			layout_msg_content_fsend.addView(layoutButtons, lp);
		}

		/**
		 * Keeps track of which failed recipients are selected for resending and keeps the resend
		 * button's label and enabled state in step with that count.
		 */
		class ReSendOnCheckedChangeListener implements OnCheckedChangeListener {

			/**
			 * Starts from setUnSucceedCounts and moves up or down by one for each checkbox change;
			 * at 0 or below the button is disabled.
			 */
			private int count = 0;
			private HashSet<String> addressesSet = new HashSet<String>();
			private HashMap<CheckBox, String> failureMap = new HashMap<CheckBox, String>();
			private Button btn_resend;

			public ReSendOnCheckedChangeListener(Button btn_resend) {
				this.btn_resend = btn_resend;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String address = failureMap.get(buttonView);
				if (isChecked) {
					count++;
					addressesSet.add(address);
				} else {
					count--;
					addressesSet.remove(address);
				}
				if (count > 0) {
					btn_resend.setText("重发（" + count + "）");
					btn_resend.setEnabled(true);
				} else {
					btn_resend.setText("重发");
					btn_resend.setEnabled(false);
				}
			}

			public void setUnSucceedCounts(int counts) {
				count = counts;
				if (count > 0) {
					btn_resend.setText("重发（" + count + "）");
					btn_resend.setEnabled(true);
				} else {
					btn_resend.setText("重发");
					btn_resend.setEnabled(false);
				}
			}

			public void put(CheckBox cb, String address) {
				failureMap.put(cb, address);
				addressesSet.add(address);
			}

			public HashSet<String> getAddressesSet() {
				return addressesSet;
			}

			/**
			 * Returns every failed address registered through put, checked or not; the do-not-send
			 * path uses it.
			 */
			public Collection<String> getAllAddressesList() {
				return failureMap.values();
			}
		}

		/**
		 * Shared by the resend and do-not-send buttons of one failure panel; time and body
		 * identify the group-send message to update.
		 */
		class ReSendOnClickListener implements OnClickListener {
			private ReSendOnCheckedChangeListener checkedListener;
			private long time;
			private String body;

			public ReSendOnClickListener(long time, String body) {
				this.time = time;
				this.body = body;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_resend:
					// Copies the selected addresses into an array before starting the thread, so
					// the background work does not read the live set.
					final HashSet<String> addressesSet = checkedListener
							.getAddressesSet();
					final String[] sendAddresses = new String[addressesSet
							.size()];
					int i = 0;
					for (String address : addressesSet) {
						sendAddresses[i++] = address;
					}
					// Inserts and updates the messages on a background thread, keeping the
					// provider work off the main thread.
					new Thread() {
						public void run() {
							ThreadMsgMenuUtil.insertAndUpdateFSendMsg(
									ActivityConversationShow.this,
									tmb.getThreadId(), time, body,
									sendAddresses);
						};
					}.start();
					break;
				case R.id.btn_not_send:
					// Do not send passes all failed addresses, so every failure in the panel is
					// updated together.
					new Thread() {
						public void run() {
							ThreadMsgMenuUtil.updateFSendMsg(
									ActivityConversationShow.this,
									tmb.getThreadId(), time,
									checkedListener.getAllAddressesList());
						}
					}.start();
					break;

				default:
					break;
				}
			}

			public void setCheckedListener(
					ReSendOnCheckedChangeListener listener) {
				this.checkedListener = listener;

			}

		}

	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal; for example O'Neil
	 * becomes O''Neil, and null comes back as null.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Opens the URL with whatever app handles ACTION_VIEW for it.
	 */
	private void openWebUrl(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(it);
	}

	/**
	 * Opens the create-message screen with the forwarded text and the current number info.
	 */
	private void startCreateMessageActivity(String sendMSG) {
		Intent intent = new Intent();
		intent.putExtra("sendMSG", sendMSG);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(this, ActivityCreateMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the receiver's isHomeExit marker each time this screen comes to the front.
		EventBroadCastReceiver.isHomeExit = 0;
		if (comeFromNotification) {
			// Opened from a notification, the contacts table cursor may never have been built, so
			// it is refreshed and queried on a background task.
			if (ContactGroupProvider.contactsTableMatrixCursor == null) {
				ContactGroupProvider.reFreshTotalCursor();
				ContactGroupProvider.firstTimeContactsTableMatrixCursor = true;
				ContactTableAsyncTask contactTask = new ContactTableAsyncTask(
						getApplicationContext());
				contactTask.execute();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the number recorded when the conversation was loaded.
		application.getSmsContentObserver().setCurrentNumberNotificationID("");
	}

	/**
	 * Opens a chooser for sending to the address with an empty subject and body; the type
	 * application/octet-stream decides which apps are listed.
	 */
	public void sendEmail(final String address) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String[] ccs = { address };
		intent.putExtra(Intent.EXTRA_EMAIL, ccs);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.setType("application/octet-stream");
		startActivity(Intent.createChooser(intent, "邮件"));
	}

	/**
	 * Opens ActivityContactWhichGroupForCall with the address under "mailaddress".
	 */
	public void addToContactForMAIL(final String mailAddress) {
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mailaddress", mailAddress);
		in.putExtras(bundle);
		in.setClass(this, ActivityContactWhichGroupForCall.class);
		startActivity(in);
	}

	private void gotoNewContactForMAIL(final String mailAddress) {
		Intent it = new Intent();
		Bundle bund = new Bundle();
		bund.putString("mailurl", mailAddress);
		it.putExtras(bund);
		it.setClass(this, ActivityContact.class);
		startActivity(it);
	}

	public void addToContact(final String number) {
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("number", number);
		in.putExtras(bundle);
		in.setClass(this, ActivityContactWhichGroupForCall.class);
		startActivity(in);
	}

	/**
	 * Opens ActivityContact with the number under "phonenumber", after its prefix is stripped.
	 */
	private void gotoNewContact(final String number) {
		Intent it = new Intent();
		Bundle bund = new Bundle();
		bund.putString("phonenumber",
				ContactProvider.removeNumberPrefix(number));
		it.putExtras(bund);
		it.setClass(this, ActivityContact.class);
		startActivity(it);
	}

	/**
	 * Opens a conversation with the tapped number if a thread exists for it under the selected
	 * vice number, otherwise opens the create-message screen; the local vni shadows the field.
	 */
	private void gotoSendMessage(final String number) {
		ViceNumberInfo vni = application.getSelectedViceNumber();
		if (vni.CallingID.equals("0")) {
			UtilAnalyticsEvent.sendAnalyticsEvent(this,
					UtilAnalyticsEvent.Call_MainMsg);
		} else {
			UtilAnalyticsEvent.sendAnalyticsEvent(this,
					UtilAnalyticsEvent.Call_ViceMsg);
		}
		HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager
				.getContactsIdNumberMap();
		int threadID = ThreadMsgMenuUtil.getThreadIDByPhoneNumberForCall(this,
				number,vni);
		String address = number;
		// Builds a ThreadMsgBean for the existing thread with the address in both slots, then
		// swaps in the contact name and id when the address is a known contact.
		if (threadID > 0) {
			ThreadMsgBean tmb = new ThreadMsgBean();
			String[] addressToNameArray = new String[2];
			String display_name = address;
			addressToNameArray[0] = display_name;
			addressToNameArray[1] = display_name;
			tmb.setThreadId(threadID);
			Object[] contactInfos = contactsIdNumberMap
					.get(ThreadMsgMenuUtil.formatAddress(address));
			if (contactInfos != null) {
				int contactId = (Integer) contactInfos[0];
				String contactName = (String) contactInfos[1];
				addressToNameArray[1] = contactName;

				tmb.setContactId(contactId);
			}
			tmb.setAddressToNameArray(addressToNameArray);
			startConversationShowActivity(tmb, vni);

		} else {
			// No thread yet, so a MyContact is built with the number as its name, replaced by the
			// contact's name when the address is known.
			MyContact myContact = new MyContact(number, number);
			Object[] contactInfos = contactsIdNumberMap
					.get(ThreadMsgMenuUtil.formatAddress(address));
			if (contactInfos != null) {
				String display_name = (String) contactInfos[1];
				myContact.name = display_name;
			}
			startCreateMessageActivity(myContact, vni);
		}

	}

	private void startCreateMessageActivity(MyContact myContact,
			ViceNumberInfo vni) {
		Intent intent = new Intent();
		intent.putExtra("myContact", myContact);
		intent.putExtra("ViceNumberInfo", vni);
		intent.setClass(this, ActivityCreateMessage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Starts a new instance of this activity for the given thread with the current list of vice
	 * numbers, as init expects in its extras.
	 */
	private void startConversationShowActivity(ThreadMsgBean tmb,
			ViceNumberInfo vni) {

		ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(
				ActivityConversationShow.this, false);
		Intent intent = new Intent();
		intent.putExtra("ViceNumberInfo", vni);
		intent.putExtra("viceNumbers", list);
		intent.putExtra("threadMsgBean", tmb);
		intent.setClass(this, ActivityConversationShow.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Enables the send button only while the composer holds text, so an empty message cannot be
	 * sent from the button.
	 */
	class SendMsgWatcher implements TextWatcher {
		/**
		 * 
		 * 当输入框内容改变时触发
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (etSendMsg.length() > 0) {
				btn_msg_send.setEnabled(true);
			} else {
				btn_msg_send.setEnabled(false);
			}
		}

		/**
		 * 内容改变之前触发
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * 内容改变之后触发
		 */
		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Builds a WHERE fragment for the conversation in its constructor, then queries and marks
	 * messages read in the background; the constructor also writes conversationSendNumber and
	 * prefix on the activity.
	 */
	private class LoadConversationMessagesTask extends
			AsyncTask<Void, Void, Cursor> {
		private static final String VICE_NUMBER_SEND_MSG_PREFIX = "10658368";
		private StringBuffer selectSql = new StringBuffer("");

		public LoadConversationMessagesTask() {

		}

		/**
		 * The fragment is appended after "where thread_id > 0", so each branch begins with an
		 * "and" condition.
		 */
		public LoadConversationMessagesTask(boolean isMainNumber,
				boolean isGroup, long threadID, String address,
				ViceNumberInfo vni, ArrayList<ViceNumberInfo> viceNumbers) {
			// For a single thread, the notification for this address is cancelled and the observer
			// records it as the open conversation; onDestroy clears it again.
			if (!isGroup) {
				// 接收方,取消通知
				String formatAddress = ThreadMsgMenuUtil
						.formatAddress(address);
				application.cancelNotification(formatAddress);
				// The observer is created lazily here so the following call always has one to
				// configure.
				if (application.getSmsContentObserver() == null) {

					application.smsContentObserver = new SmsContentObserver(
							new ActivityMain());

				}
				application.getSmsContentObserver()
						.setCurrentNumberNotificationID(formatAddress);
			}
			conversationSendNumber = address;
			selectSql.delete(0, selectSql.length());

			// Main number: keep this thread's rows except those routed through a vice number.
			// Since AND binds tighter than OR, the clause reads "address is null OR (every vice
			// test passes)", so rows with no address are always kept.
			if (isMainNumber) {
				prefix = "";
				selectSql.append(" and thread_id = '"
						+ threadID
						+ "'");
				// isFirst opens the parenthesis only once, before the first vice number with a
				// non-zero CallingID; with no such number nothing is added and no parenthesis is
				// closed.
				boolean isFirst = true;
				for (ViceNumberInfo temp : viceNumbers) {
					Integer callingId = Integer.valueOf(temp.CallingID);
					if (callingId != 0) {
						if (isFirst) {
							isFirst = false;
							selectSql
									.append(" and (address is null or 1 == 1");
						}
						// For each vice number, rows whose address starts with the prefix plus its
						// CallingID, or whose body starts with a bracketed tag containing its
						// number, are left out.
						selectSql.append(" and address not like '"
								+ VICE_NUMBER_SEND_MSG_PREFIX + callingId
								+ "%'");
						String number = escapeSqlLiteral(temp.Number);
						selectSql
								.append(" and body not like '[%"
										+ number
										+ "]%' and body not like '【%"
										+ number + "】%' ");
					}
				}
				if (!isFirst) {
					selectSql.append(")");
				}
			} else {
				// Vice number: CallingID is parsed as an integer and appended right after the
				// prefix.
				Integer callingId = Integer.valueOf(vni.CallingID);
				if (!isGroup) {

					// An address that already carries the prefix is cut down to the bare number by
					// dropping the prefix and CallingID; for CallingID "3", prefix + "3" +
					// "5551234" becomes "5551234".
					if (address.startsWith(VICE_NUMBER_SEND_MSG_PREFIX)) {
						address = address
								.substring(VICE_NUMBER_SEND_MSG_PREFIX.length()
										+ vni.CallingID.length());
					} else {
						address = ThreadMsgMenuUtil.formatAddress(address);
					}
					// Replies from this vice number go to the prefix, then the CallingID, then the
					// bare address, which is why both prefix and conversationSendNumber are set
					// here.
					prefix = VICE_NUMBER_SEND_MSG_PREFIX + callingId;
					conversationSendNumber = VICE_NUMBER_SEND_MSG_PREFIX
							+ callingId + address;
					String sqlAddress = escapeSqlLiteral(address);
					String sqlNumber = escapeSqlLiteral(vni.Number);
					selectSql.append("and thread_id = " + threadID);
					// Rows are kept when the address is null, when it equals the prefixed address,
					// or (next clause) when the body carries the vice number's bracket tag and the
					// address is the bare number in one of the listed forms.
					selectSql
							.append(" and (address is null or 1 == 1 and address = '"
									+ VICE_NUMBER_SEND_MSG_PREFIX
									+ callingId
									+ sqlAddress + "'");
					// The listed forms are the bare number, "+86" before it, "0…86" before it,
					// "86" before it, and "12593" before it.
					selectSql
							.append(" or ((body like '[%"
									+ sqlNumber
									+ "]%' or body like '"
									+ "【%"
									+ sqlNumber
									+ "】%') and " + "(address ='"
									+ sqlAddress + "' or address = '+86" + sqlAddress
									+ "' or address like '0%86" + sqlAddress
									+ "' or address = '86" + sqlAddress
									+ "' or address = '12593" + sqlAddress + "')))"
									+ " ");
				} else {
					// Group threads under a vice number keep only rows whose address starts with
					// the prefix plus CallingID.
					selectSql.append(" and thread_id = '" + threadID
							+ "' and address like '" + VICE_NUMBER_SEND_MSG_PREFIX
							+ callingId + "%'");
				}
			}
		}

		/**
		 * Runs the grouped query, then marks this conversation's unread messages read, and returns
		 * the grouped cursor for onPostExecute.
		 */
		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cursorThreads;

			if (isMainNumber) {
				// The whole statement sits in the projection: it selects from a date-ordered
				// subquery, applies the filter, groups rows sharing a date into one row with "==="
				// joined ids, addresses and types, and the trailing "--" turns the clause the
				// provider appends after the projection into an SQL comment.
				cursorThreads = managedQuery(
						Uri.parse("content://sms/"),
						new String[] { "*"
								+ ",group_concat(_id,'===') as sms_ids"
								+ ",group_concat(address,'===') as addresses"
								+ ",group_concat(type,'===') as types "
								+ ",max(type) as max_type from (select * from sms order by date"
								+ ") where thread_id > 0 "
								+ selectSql.toString()
								+ "group by date order by date asc--" }, null,
						null, "");
			} else {
				cursorThreads = managedQuery(
						Uri.parse("content://sms/"),
						new String[] { "*"
								+ ",group_concat(_id,'===') as sms_ids"
								+ ",group_concat(address,'===') as addresses"
								+ ",group_concat(type,'===') as types "
								+ ",max(type) as max_type from (select * from sms order by date"
								+ ") where thread_id > 0 "
								+ selectSql.toString()
								+ "group by date order by date asc--" }, null,
						null, "");
			}
			// The second query reuses the same filter with read=0 and concatenates the matching
			// ids with commas; for example "4,9" becomes the update clause "_id in (4,9)".
			ContentValues cv = new ContentValues();
			cv.put("read", 1);
			Cursor selectCursor = contentResolver.query(
					Uri.parse("content://sms/"),
					new String[] { "group_concat(_id,',') as _ids from sms where 1==1 and read=0 "
							+ selectSql.toString() + "--" }, null, null, null);
			String ids = "";
			if (selectCursor != null) {
				if (selectCursor.moveToNext()) {
					ids = selectCursor.getString(0);
				}
			}
			if (selectCursor != null) {
				selectCursor.close();
			}
			// The update runs only when at least one unread id was found, since an empty list
			// would give the invalid clause "_id in ()".
			if (ids != null && !"".equals(ids))
				contentResolver.update(Uri.parse("content://sms/"), cv, "_id in ("
						+ ids + ")", null);
			return cursorThreads;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			if (cursor == null || cursor.isClosed()) {
				return;
			}
			// changeCursor closes the previous cursor, so the activity stops managing it first
			// (a restart would requery it). Rows are in ascending date order, so selecting the
			// count scrolls to the newest message.
			stopManagingCursor(conversationMsgAdapter.getCursor());
			conversationMsgAdapter.changeCursor(cursor);
			msgListView.setSelection(cursor.getCount());
		}
	}

	/**
	 * Fills the contacts table cache off the main thread; it returns no cursor and does nothing
	 * when it finishes.
	 */
	private class ContactTableAsyncTask extends AsyncTask<Void, Void, Cursor> {
		Context context = null;

		public ContactTableAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			ContactGroupProvider.getInstance(context);
			ContactGroupProvider.queryAllInContactsTable();
			return null;
		}

		@Override
		protected void onPostExecute(Cursor cur) {
		}

	}

}
