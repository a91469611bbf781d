/*
 * Lists the device call log with a checkbox per row and lets the user place a call, send a text to
 * one or many people, or delete call log entries for the selected numbers. onResume starts
 * CallRecordAsynTast, which builds the cursor and CallRecordAdapter off the main thread and posts
 * GET_CALL_SUCCESS so the handler attaches the adapter. The handler's message 0 is the point where
 * the selection is re-read: it rebuilds numstrlist and callidlist from the adapter's selected
 * strings and turns the buttons, title and select-all toggle on or off to match. Delete and
 * group-message paths read those lists, so message 0 must have run after the latest selection
 * change.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.CallRecordAdapter;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactOperate;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @desp 通话记录本界面
 */
public class ActivityChooseCallRecord extends Activity implements
		View.OnClickListener {

	Button shortmessagebtn;
	Button selectcallbtn;
	Button deletebtn;
	TextView title_view;

	private DialogFactory dialogConfig = null;

	/**
	 * Created by the worker thread and replaced after deletes on GT-I9108; its string list holds
	 * the selected entries as comma-separated text whose first three fields are contact id, call
	 * id and number.
	 */
	private CallRecordAdapter adaptercall;
	private Cursor cursor;

	/**
	 * Number of selected entries, taken from the adapter list on load or from the "check_count"
	 * extra of message 0; it decides which buttons work.
	 */
	private int count;
	/**
	 * Distinct numbers of the selected entries, in selection order; calling uses element 0,
	 * deleting walks all of them.
	 */
	private List<String> numstrlist;
	private List<Integer> callidlist;
	private ListView listView;

	/**
	 * Selection saved when leaving for the message screen; it is pushed back into the adapter on
	 * load only when isSend is true.
	 */
	private ArrayList<String> call_ids = new ArrayList<String>();

	private DialogGuide loadguide;
	private static final int GET_CALL_SUCCESS = 4;

	TextView truth_view;
	TextView cancel_view;

	boolean is9108;
	private boolean isSend = false;// 跳转到该界面时，判断是直接拨号还是发短信的标志
	/**
	 * Passed to every CallRecordAdapter built here; set from the "call_id_arg" extra, defaulting
	 * to -100, and set to -10000 when leaving to send a message.
	 */
	private int intExtra = -2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllist_choice_layout);
		intExtra = getIntent().getIntExtra("call_id_arg", -100);
		initView();
		PushAgent.getInstance(this).onAppStart();

	}

	/**
	 * Also called from onResume, so each resume resets the select-all toggle to "false" and the
	 * button text to white before the reload sets them again.
	 */
	private void initView() {

		dialogConfig = new DialogFactory();
		dialogFactory = new DialogFactory();
		loadguide = new DialogGuide(this);
		title_view = (TextView) findViewById(R.id.tvTitle);
		
		// Compared against the exact device model string; only this model gets the adapter rebuilt
		// after a delete.
		is9108 = "GT-I9108".equals(Build.MODEL);

		selectcallbtn = (Button) findViewById(R.id.select_call_btn);
		shortmessagebtn = (Button) findViewById(R.id.short_message_btn);
		deletebtn = (Button) findViewById(R.id.delete_call_record_btn);
		listView = (ListView) findViewById(R.id.lv_call_records);
		listView.setOnItemClickListener(contactClick);
		truth_view = (TextView) findViewById(R.id.truth_view);
		truth_view.setTag("false");
		cancel_view = (TextView) findViewById(R.id.cancel);

		selectcallbtn.setTextColor(getResources().getColor(R.color.white));
		shortmessagebtn.setTextColor(getResources().getColor(R.color.white));
		deletebtn.setTextColor(getResources().getColor(R.color.white));

		truth_view.setOnClickListener(this);
		cancel_view.setOnClickListener(this);
	}

	/**
	 * Creates the CallRecordManager1 singleton on first use, then asks it for a fresh call list
	 * cursor on each call.
	 */
	private Cursor getCursor() {
		if (CallRecordManager1.getInstance() == null) {
			CallRecordManager1.createInstance(this);
		}
		Cursor cursor = CallRecordManager1.getInstance().initCallListCursor();
		return cursor;

	}

	@Override
	protected void onResume() {

		initView();
		super.onResume();
		MobclickAgent.onResume(this);
		// The loading dialog shows only on the first resume, when no adapter exists yet; later
		// resumes reload quietly.
		if (adaptercall == null) {
			loadguide.showFreeLoading(getWindowManager(), "正在加载联系人信息...");
		}
		new CallRecordAsynTast().start();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so messages from the worker thread are handled there, where touching views is
	 * allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// When isSend is set, the saved call_ids selection is put back before the adapter is
			// attached. The scroll position comes from the launching intent.
			case GET_CALL_SUCCESS:
				if (loadguide != null) {
					loadguide.dismiss();
				}
				if (isSend) {

					adaptercall.setStringlist(call_ids);
				}
				listView.setAdapter(adaptercall);
				listView.setSelectionFromTop(getIntent().getIntExtra(
						"itemScroll", 0), getIntent().getIntExtra(
						"itemTopScroll", 0));
				// An empty selection after loading greys out and disables all three action
				// buttons.
				count = adaptercall.getStringlist().size();
				if (count == 0) {
					removeselecter();
					removeonclicklistener();
					addash();
				}
				title_view.setText("已经选择" + count + "个");
				break;

			case 0:
				// Queries a new cursor to count all call log rows; when a delete has removed every
				// row the screen finishes.
				int allcount = getCursor().getCount();
				if (allcount == 0) {
					finish();
				}

				// Bundle.getInt returns 0 when the key is absent, so the empty message sent after
				// a delete counts as no selection.
				count = msg.getData().getInt("check_count");
				numstrlist = new ArrayList<String>();
				callidlist = new ArrayList<Integer>();

				// Example: "12,345,13800000000" adds number 13800000000 and call id 345; entries
				// with fewer than three fields are skipped, and repeats are kept once.
				for (String s : adaptercall.getStringlist()) {
					String[] temp = s.split(",");
					if (temp != null && temp.length > 2) {
						String number = temp[2];
						Integer callid = Integer.valueOf(temp[1]);
						if (!numstrlist.contains(number))
							numstrlist.add(number);
						if (!callidlist.contains(callid))
							callidlist.add(callid);
					}
				}

				addselecter();
				setblack();
				// Exactly one selection enables all three buttons, including the call button.
				if (count == 1) {
					selectcallbtn.setBackgroundResource(R.drawable.btn_blue);
					addlistener();
				} else if (count > 1) {
					selectcallbtn.setTextColor(getResources().getColor(
							R.color.white_alpha1));
					selectcallbtn.getBackground().setAlpha(127);
					selectcallbtn.setOnClickListener(null);
					shortmessagebtn.setOnClickListener(ActivityChooseCallRecord.this);
					deletebtn.setOnClickListener(ActivityChooseCallRecord.this);
				} else {
					removeselecter();
					removeonclicklistener();
					addash();
				}
				if (count == 0) {
					title_view.setText(getString(R.string.choose_phone_calls));
				} else {
					title_view.setText("已经选择" + count + "个");
				}
				Log.e("allcount", allcount + "___" + count);
				// The toggle reads "取消全选" only when every call log row is selected; with 10 rows
				// and 10 selected it offers to cancel, with 9 it offers select all.
				if (allcount != count) {
					truth_view.setText("全选");
					truth_view.setTag("false");
				} else {
					truth_view.setText("取消全选");
					truth_view.setTag("true");
				}
				break;
			}

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancel:
			finish();
			break;
		case R.id.truth_view:
			// The tag string records the current state: "false" means not all selected, so a tap
			// selects everything and flips the tag.
			if (v.getTag().toString().equals("false")) {
				SelectAll();
				((TextView) v).setText("取消全选");
				v.setTag("true");
			} else {
				CancelAll();
				((TextView) v).setText("全选");
				v.setTag("false");
			}
			break;
		case R.id.select_call_btn:
			CallPhone callPhone = new CallPhone(this);
			// Only reachable when one entry is selected, so element 0 is the single selected
			// number.
			callPhone.callNumber(numstrlist.get(0), 0, true);

			break;
		case R.id.short_message_btn:// 查询该号码是否在通讯录里,并接找到的怀抱对象传种到短信页面
			// 从listview移除之后记录用户选择,支持跨界面回来的记录
			call_ids = adaptercall.getStringlist();
			// For one recipient the number is normalized with ContactUtil.getNumber and stripped
			// of spaces before looking up a contact; when no match is found the name stays null
			// and only the number is passed on.
			if (count == 1) {
				// 指定收件人
				String phoneNum = numstrlist.get(0);
				// 找出该号码所匹配的联系人姓名
				HashMap<String, Object[]> contactsIdNumberMap = GlobalData
						.getContactsIdNumberMap();
				Object[] objs = contactsIdNumberMap.get(ContactUtil
						.getNumber(phoneNum).replace(" ", ""));
				String callName = null;
				if (objs != null) {
					callName = objs[1].toString();
				}
				Bundle bundle = new Bundle();
				bundle.putString("contactName", callName);
				bundle.putString("address", phoneNum);
				ContactOperate.GotoMessage(this, bundle);
			} else if (count > 1) {
				SendGroupMessge();
				// More than 99 entries only shows the limit dialog inside SendGroupMessge;
				// breaking here keeps this screen open instead of finishing.
				if (call_ids.size() > 99) {
					break;
				}
			}
			// Reached after any successful send; the flag and saved selection are set just before
			// finishing.
			isSend = true;
			intExtra = -10000;
			finish();

			Log.e("short_message_btn===issend", isSend + "");

			break;

		case R.id.delete_call_record_btn:

			deleteCallLog();

			break;

		}

	}

	/**
	 * Splits the selection into saved contacts, collected as a de-duplicated id set, and unsaved
	 * numbers with contact id "0", which are sent as id "0" with "number:number" text. Example:
	 * "0,7,10086" adds id "0" and "10086:10086". The 99 limit counts selected entries, not
	 * distinct contacts.
	 */
	private void SendGroupMessge() {

		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
				this);

		ArrayList<String> arraylist = adaptercall.getStringlist();

		Set<String> contactids = new HashSet<String>();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> numbers = new ArrayList<String>();

		for (String s : arraylist) {
			String[] temp = s.split(",");
			if (temp != null && temp.length > 2) {
				String contactId = temp[0];
				if (contactId.equals("0")) {
					String number = temp[2];
					ids.add("0");
					numbers.add(number + ":" + number);
				}
				contactids.add(contactId);
			}
		}

		String contactIDs = contactGroupProvider.changeContactIDs(contactids);
		if (arraylist.size() > 99) {
			dialogConfig.getDialog(this, "温馨提示", "群发短信限制100人上限,请重新选择！",
					"我知道了", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogConfig.dismissDialog();

						}
					});
		} else {
			GoToMessage(contactIDs, ids, numbers);
		}

	}

	/**
	 * Looks up the numbers of the saved contacts, then appends the unsaved entries. ids1 and
	 * numbers1 are the same list objects held in the returned map, so the bundle read back from
	 * that map carries the appended entries too.
	 */
	private void GoToMessage(String contactIDs, ArrayList<String> ids,
			ArrayList<String> numbers) {
		HashMap<String, ArrayList<String>> hm = ContactProvider
				.getNumbersByContactIds(ActivityChooseCallRecord.this,
						contactIDs);
		ArrayList<String> ids1 = hm.get("chooseContactID");
		ArrayList<String> numbers1 = hm.get("chooseContactList");
		ids1.addAll(ids);
		numbers1.addAll(numbers);

		HashMap<String, ArrayList<String>> hm1 = new HashMap<String, ArrayList<String>>();
		hm1.put("chooseContactID", ids1);
		hm1.put("chooseContactList", numbers1);

		Intent intent = new Intent(ActivityChooseCallRecord.this,
				ActivityCreateMessage.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("chooseContactList",
				hm.get("chooseContactList"));
		bundle.putStringArrayList("chooseContactID", hm.get("chooseContactID"));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void CancelAll() {
		adaptercall.SelectNone();
		adaptercall.notifyDataSetChanged();
	}

	private void SelectAll() {
		adaptercall.SelectAll();
		adaptercall.notifyDataSetChanged();
	}

	/**
	 * Half-transparent backgrounds (alpha 127 of 255) mark the buttons as inactive; addselecter
	 * restores full opacity.
	 */
	private void removeselecter() {
		selectcallbtn.setBackgroundResource(R.drawable.btn_blue);
		shortmessagebtn.setBackgroundResource(R.drawable.btn_blue);
		deletebtn.setBackgroundResource(R.drawable.btn_red);
		selectcallbtn.getBackground().setAlpha(127);
		shortmessagebtn.getBackground().setAlpha(127);
		deletebtn.getBackground().setAlpha(127);
	}

	private void addselecter() {
		selectcallbtn.getBackground().setAlpha(255);
		shortmessagebtn.getBackground().setAlpha(255);
		deletebtn.getBackground().setAlpha(255);
	}

	/**
	 * Dims the button text; the delete button uses a different dimmed color from the other two.
	 */
	private void addash() {
		selectcallbtn.setTextColor(getResources().getColor(
				R.color.white_alpha1));
		shortmessagebtn.setTextColor(getResources().getColor(
				R.color.white_alpha1));
		deletebtn.setTextColor(getResources().getColor(R.color.white_alpha));
	}

	/**
	 * Restores white text on all three buttons.
	 */
	private void setblack() {

		selectcallbtn.setTextColor(getResources().getColor(R.color.white));
		shortmessagebtn.setTextColor(getResources().getColor(R.color.white));
		deletebtn.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Connects all three buttons, used only for a single selection; removeonclicklistener
	 * disconnects them.
	 */
	private void addlistener() {
		selectcallbtn.setOnClickListener(this);
		shortmessagebtn.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
	}

	private void removeonclicklistener() {
		selectcallbtn.setOnClickListener(null);
		shortmessagebtn.setOnClickListener(null);
		deletebtn.setOnClickListener(null);
	}

	private StringBuffer where = new StringBuffer();
	private DialogFactory dialogFactory;
	private StringBuffer content;

	/**
	 * Builds the success text for every selected number before asking for confirmation, then
	 * deletes only when the user confirms.
	 */
	public void deleteCallLog() {

		content = new StringBuffer();

		where = new StringBuffer("number in (?,?,?,?,?,?,?,?,?) ");
		for (String number : numstrlist) {
			content.append("删除" + ContactUtil.getNumber(number) + "的通话记录成功！");

		}

		dialogFactory.getTwoButtonDialog(ActivityChooseCallRecord.this,
				getString(R.string.clear_callrecord), "确定清除该号码的的通话记录?",
				getString(R.string.yes), getString(R.string.no),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Each number is matched in its stored form and eight prefixed forms, one
						// per placeholder of the where clause.
						for (String tempnumber : numstrlist) {

							// The "未知号码" entry stands for rows with no number, so rows stored with
							// "" or "-1" are deleted instead.
							if (tempnumber.equals("未知号码")) {
								getContentResolver()
										.delete(CallLog.Calls.CONTENT_URI,
												"number in (?,?)",
												new String[] { "", "-1" });
							} else {
								getContentResolver()
										.delete(CallLog.Calls.CONTENT_URI,
												where.toString(),
												new String[] { tempnumber,
														"086" + tempnumber,
														"+86" + tempnumber,
														"86" + tempnumber,
														"12593" + tempnumber,
														"12520" + tempnumber,
														"125831" + tempnumber,
														"125832" + tempnumber,
														"125833" + tempnumber });
							}

						}

						// Clearing the selection and swapping in a fresh cursor before sending
						// message 0 leaves count at 0, which disables the buttons and finishes the
						// screen when the log is now empty.
						adaptercall.getStringlist().clear();
						adaptercall.changeCursor(getCursor());
						handler.sendEmptyMessage(0);
						Toast.makeText(ActivityChooseCallRecord.this,
								content.toString(), Toast.LENGTH_SHORT).show();
						// 如果是9108的手机
						handlerOtherPhoneTypeCondition();
						dialogFactory.dismissDialog();
					}
				}

				, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFactory.dismissDialog();
					}
				});

	}

	/**
	 * 适配几款特殊手机的删除后bug
	 */
	private void handlerOtherPhoneTypeCondition() {
		// Builds a new adapter over a fresh cursor and attaches it, on GT-I9108 only.
		if (is9108) {
			adaptercall = new CallRecordAdapter(
					ActivityChooseCallRecord.this, getCursor(), handler,
					getIntent().getStringExtra("personNum"), intExtra);
			listView.setAdapter(adaptercall);
		}

	}

	/**
	 * Row taps toggle that row's checkbox, so tapping anywhere on a row changes its selection.
	 */
	AdapterView.OnItemClickListener contactClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			CheckBox checkbox = ((CheckBox) view.findViewById(R.id.cb_thread));

			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
			} else {
				checkbox.setChecked(true);
			}

		}

	};

	/**
	 * Builds the cursor and adapter off the main thread; the list view itself is only changed
	 * later, in the handler.
	 */
	class CallRecordAsynTast extends Thread {

		@Override
		public synchronized void run() {
			Looper.prepare();
			cursor = getCursor();

			adaptercall = new CallRecordAdapter(ActivityChooseCallRecord.this,
					cursor, handler, getIntent().getStringExtra("personNum"),
					intExtra);
			Log.e("CallRecordAsynTast==issend", isSend + "");

			// The handler attaches the adapter and hides the loading dialog when this message
			// arrives.
			handler.sendEmptyMessage(GET_CALL_SUCCESS);
		}
	}
}
