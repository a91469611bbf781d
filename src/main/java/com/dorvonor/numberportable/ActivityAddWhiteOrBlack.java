/*
 * Shows the phone's call log, contacts or SMS threads as a checkable list and adds the checked
 * numbers to the white or black intercept list. The "add_type" and "add_white" extras pick the
 * source and target list, so they are read before any view is set up. Taps and select-all change
 * the adapter's shared threadList, and handler message 0 then refreshes both button labels from
 * its size. Saving runs on a worker thread, which reports back through the same handler. For
 * contacts, an A–Z index bar, a floating letter and timers keep the shown letter in step with
 * scrolling.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.AddWhiteOrBlackAdapter;
import com.dorvonor.numberportable.bean.NumberListInfo;
import com.dorvonor.numberportable.callrecord.CallRecordManager1;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.InterceptProvider;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.ToastUtil;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityAddWhiteOrBlack extends Activity implements View.OnClickListener,A_ZQuickIndexBar.OnQuickIndexSelectedListener,AbsListView.OnScrollListener{
	
	private Button btn_left,btn_right;
	private ImageButton iv_back;
	private TextView tv_tittle,letterTv;
	ListView listView;
	TextView emptyTv;
	private Cursor cursor;
	/**
	 * Source codes; each one is also the index into tittleName and emptyText.
	 */
	static final int ADD_FEOM_CALL = 0;
	static final int ADD_FEOM_CONTACT = 1;
	static final int ADD_FEOM_MESSAGE = 2;
	static final String[] tittleName = {"从通话记录添加","从联系人添加","从短信记录添加"};
	static final String[] emptyText = {"无通话记录","无联系人","无短信记录"};
	/**
	 * Indexed by isWhite ? 0 : 1, so it always names the list the number must first be removed
	 * from.
	 */
	static final String[] tisp = {"先把黑名单 的人取消，然后再去添加到白名单","先把白名单 的人取消，然后再去添加到黑名单"};
	A_ZQuickIndexBar a_zQuickIndexBar;
	
	protected static final int INSERT_DATA = 4;
	protected static final int INSERT_WRONG = 5;
	private DialogGuide loadingDialog = null;
	Map<String, Object> contain = null;
	ContactInfoProvider CIP = null;
	private List<String> headCharList;
	/**
	 * One shared Runnable, so removeCallbacks can cancel a pending hide before a new one is
	 * posted.
	 */
	private DisapearThread disapearThread = new DisapearThread();
	private Timer lockTimer;
	private int scrollState;
	private String showItem = "";
	private int ChoosedColor ;
	private int UnChoosedColor;
	int type;
	boolean isWhite;
	InterceptProvider provider;
	private ContentResolver resolver;
	/**判断是否是小米手机*/
	boolean isXiaoMi;
	AddWhiteOrBlackAdapter adapter;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UnChoosedColor = getResources().getColor(R.color.msg_batch_deleted_unchoosed);
		ChoosedColor = getResources().getColor(R.color.msg_batch_deleted_choosed);
		
		setContentView(R.layout.add_white_or_black);
		// Must run before initViews, which indexes tittleName and emptyText by type; initViews
		// must also run before getData, because getCursor changes the buttons it finds.
		getDateFromPre();
		initViews();
		getData();
		PushAgent.getInstance(this).onAppStart();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void getData() {
		
		isXiaoMi();
		getCursor(type);
		adapter = new AddWhiteOrBlackAdapter(this, type, cursor, handler);
		listView.setAdapter(adapter);
	}
	private void getCursor(int type){
		switch (type) {
		case ADD_FEOM_CALL:
			cursor = getCursor();
			break;

		case ADD_FEOM_CONTACT:
			cursor=ContactInfoProvider.contactsTableMatrixCursor;
			break;
			
		case ADD_FEOM_MESSAGE:
			cursor = getSmsCursor();
			break;
		}
		// Nothing is checked on a fresh load, so "add" starts disabled at half alpha. "Select all"
		// is enabled only when the cursor has rows, and a null cursor is treated as empty.
		btn_right.setEnabled(false);
		btn_right.getBackground().setAlpha(127);
		btn_right.setTextColor(getResources().getColor(R.color.white_alpha1));
		
		if (cursor==null||cursor.getCount()==0) {
			btn_left.setEnabled(false);
			btn_left.getBackground().setAlpha(127);
			btn_left.setTextColor(getResources().getColor(R.color.white_alpha1));
		}else{
			btn_left.setEnabled(true);
			btn_left.getBackground().setAlpha(255);
			btn_left.setTextColor(getResources().getColor(R.color.white));
		}
		
	}

	private Cursor getCursor(){
		if (CallRecordManager1.getInstance() == null) {
			CallRecordManager1.createInstance(this);
		}
		// The call-log manager is a lazily created singleton; the first caller builds it with this
		// activity.
		Cursor cursor = CallRecordManager1.getInstance().initCallListCursor();
		return cursor;
	}
	private void initViews() {
		
		iv_back = (ImageButton) findViewById(R.id.back);
		
		listView  = (ListView) findViewById(R.id.listView);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		tv_tittle = (TextView) findViewById(R.id.tittle_text);
		// The header text is read again in onItemClick to choose the checkbox id, so it must stay
		// equal to the tittleName entry.
		tv_tittle.setText(tittleName[type]);
		if (type==ADD_FEOM_CONTACT) {
			letterTv = (TextView) findViewById(R.id.letterTv);
			a_zQuickIndexBar = (A_ZQuickIndexBar) findViewById(R.id.a_zQuickindexbar);
			a_zQuickIndexBar.setOnQuickIndexSelectedListener(this);
			a_zQuickIndexBar.setVisibility(View.VISIBLE);
			listView.setOnScrollListener(this);
		}
		emptyTv = (TextView) findViewById(R.id.empty);
		emptyTv.setText(emptyText[type]);
		listView.setEmptyView(emptyTv);
		iv_back.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		 resolver = getContentResolver();
			 CIP = new ContactInfoProvider();
			 // Builds headCharList from the shared contacts cursor for every source type, although
			 // only the contacts screen uses the index bar.
			 contain = CIP.queryContactForSee(this, ContactInfoProvider.contactsTableMatrixCursor);
			 headCharList = (List<String>) contain.get("headCharList");
		 loadingDialog = new DialogGuide(this);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				CheckBox buttonView = null;
				if (tv_tittle.getText().toString().equals(tittleName[0])) {
					// Call-log rows use recordCheck; contact and SMS rows use checkbox. The row's
					// number is kept in the checkbox tag.
					buttonView = (CheckBox) view.findViewById(R.id.recordCheck);
				}else if (tv_tittle.getText().toString().equals(tittleName[1])) {
					buttonView = (CheckBox) view.findViewById(R.id.checkbox);
				}
				else if (tv_tittle.getText().toString().equals(tittleName[2])) {
					buttonView = (CheckBox) view.findViewById(R.id.checkbox);
				}
				String number = (String) buttonView.getTag();
				if (!buttonView.isChecked()) {
					// The indexOf checks stop a number from being added to threadList twice, or
					// removed when it is not there.
					if (adapter.threadList.indexOf(number) == -1) {
						adapter.threadList.add(number);
						buttonView.setChecked(true);
						view.setBackgroundColor(ChoosedColor);
					}
				} else {
					if (adapter.threadList.indexOf(number) != -1) {
						view.setBackgroundColor(UnChoosedColor);
						buttonView.setChecked(false);
						adapter.threadList.remove(number);
					}
				}
				// Message 0 tells the handler to recount threadList and relabel the buttons.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			
			}
		});
	}

	private void getDateFromPre() {
		 intent = getIntent();
		 isWhite = intent.getBooleanExtra("add_white", false);
		 // Without the extra the screen defaults to contacts and to the black list.
		 type  = intent.getIntExtra("add_type", ADD_FEOM_CONTACT);

		
	}
	
	/**
	 * Runs on the main thread, which lets the worker thread and TimerTask safely hand UI changes
	 * to it by message.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<String> list = adapter.threadList;
				
				int count = list.size();
				if (count>0) {
					btn_right.setText("添加("+count+")");
					btn_right.setEnabled(true);
					btn_right.getBackground().setAlpha(255);
					btn_right.setTextColor(getResources().getColor(R.color.white));
				}else{
					btn_right.setText("添加");
					btn_right.setEnabled(false);
					btn_right.getBackground().setAlpha(127);
					btn_right.setTextColor(getResources().getColor(R.color.white_alpha1));
				}
				// The left label follows the selection: when every cursor row is checked it reads
				// "cancel select all", and when none is checked it reads "select all" again.
				if ("全选".equals(btn_left.getText().toString())
						&& cursor.getCount() == count) {
					btn_left.setText("取消全选");
				}
				if ("取消全选".equals(btn_left.getText().toString())
						&& count == 0) {
					btn_left.setText("全选");
				}
				break;
			case 1:
				
				// Message 1 comes from LockTimerTask one second after a scroll starts and hides
				// the letter with INVISIBLE. Message 2 uses GONE and does so only when the list is
				// idle.
				if (letterTv.isShown()) {
					letterTv.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					letterTv.setVisibility(View.GONE);
				}
				break;
			case INSERT_DATA:
				// repeatCount is filled by filterNumberInfo. With three numbers checked and one
				// already on this list, two are written and the toast reports one filtered.
				ToastUtil.showToastAtBottom(ActivityAddWhiteOrBlack.this,"添加成功"+(repeatCount>0?",过滤掉"+repeatCount+"条重复记录":""));
				loadingDialog.dismiss();
				onBackPressed();
               break;
			case INSERT_WRONG:
				loadingDialog.dismiss();
				// Sent when a checked number is already on the other list; nothing from the batch
				// is written.
				ToastUtil.showToastAtBottom(ActivityAddWhiteOrBlack.this,tisp[isWhite?0:1]);
               break;
			default:
				break;
			}
		};
	};
	/*判断是否是小米手机*/
	private void isXiaoMi(){
		isXiaoMi = GuideProvider.getIsXiaoMi(this);
	}
	/**
	 * Comma-joined column list spliced into the Xiaomi SMS query.
	 */
	private String projects = "_ID" + ","
			+ "THREAD_ID" + ","
			+ "ADDRESS" + "," 
			+ "BODY" + ","
			+ "DATE" + "," 
			+ "TYPE";
		
	private Cursor getSmsCursor() {
		Cursor cursor = null;
		try {
			if (isXiaoMi) {
				// The projection string holds a whole subquery: it takes undeleted messages,
				// groups them by ADDRESS with joined addresses and a count, and sorts them newest
				// first. The trailing "--" comments out the rest of the SQL that the provider
				// builds.
				String[] project = { "* from (select " + projects 
				+ "," 
				+ "group_concat(address,'===') as addresses," 
				+ "count(*)"
				+ " as address_counts  from " 
				+ "(select * from sms where deleted = 0 " 
				+ " order by date)"
				+ " group by ADDRESS) " 
				+ " where thread_id > 0"
				+ " group by ADDRESS"
				+ " order by date desc "
				+ "--" };

				cursor = resolver.query(Uri.parse("content://sms/"), project, null,
						null, null);
			} else {
				String[] project = { "_ID",
						"THREAD_ID",
						"ADDRESS", "BODY",
						"DATE", "TYPE",
						"READ", "STATUS" };
				// The selection begins with the always-false test 1>1, so the provider's own
				// branch yields no rows. Every row comes from the UNION select, which returns one
				// row per address that has a thread id above zero.
				String selection = " 1>1) UNION" + " SELECT * " + "FROM (SELECT "
						+ "_ID" + "," + "THREAD_ID"
						+ "," + "ADDRESS" + ","
						+ "BODY" + "," + "DATE"+","
						+"TYPE"
						+ ", group_concat(address,'===') as addresses," + "count(*)"
						+ " as address_counts  from " + "(select * from sms "
						+ " order by date)" + " group by ADDRESS) " + " where thread_id > 0"
						+ " group by (" + "ADDRESS";
				cursor = resolver.query(Uri.parse("content://sms/"), project, selection,
						null, " DATE DESC");
			}
			if (cursor == null || cursor.getCount() == 0) {
				listView.setVisibility(View.GONE);
			}
			// 还是只能通过块SMS来判断是否有权限
			GlobalData.HaveSmsPermission = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Checked again outside the try, so the list shows only when rows exist; on an exception
		// the cursor stays null and visibility is left as it was.
		if (cursor!=null) {
			listView.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
		}
		return cursor;
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
			
		case R.id.btn_left:
			// The button's current label decides the action, and the label is flipped right away.
			if ("全选".equals(btn_left.getText().toString())) {
				adapter.selectAll(true);
				btn_left.setText("取消全选");
			}else{
				adapter.selectAll(false);
				btn_left.setText("全选");
			}
			break;
		case R.id.btn_right:
			// Guards the empty selection before any database work starts.
			if (adapter.threadList==null||adapter.threadList.size()==0) {
				ToastUtil.showToastAtBottom(this, "请选择号码");
				return;
			}
			inserNumberListInfo();
			break;

		default:
			break;
		}
	
	}


	
	/**把选中的号码加入黑白名单*/
	private void inserNumberListInfo(){
		// The provider must be set before the worker starts, because filterNumberInfo uses it.
		provider = new InterceptProvider(ActivityAddWhiteOrBlack.this);
		loadingDialog.showFreeLoading(getWindowManager(),"正在添加数据，请稍候...");
		// Lookups and inserts run off the main thread while the loading dialog shows; the result
		// returns as INSERT_DATA or INSERT_WRONG.
		new Thread(){
			public void run() {
				
				ArrayList<NumberListInfo> infos = filterNumberInfo();
				if (infos==null) {
					handler.sendEmptyMessage(INSERT_WRONG);
				}else{
					provider.addInterceptNumberList(infos);
					handler.sendEmptyMessage(INSERT_DATA);
				}
			};
		}.start();
	}
    int repeatCount = 0;
	private ArrayList<NumberListInfo> filterNumberInfo() {
		int size = adapter.threadList.size();
		String number = null;
		ArrayList<NumberListInfo> hasNotInTableInfos = new ArrayList<NumberListInfo>();
		// 0x01 marks the white list and 0x02 the black list.
		int infoType = isWhite?0x01:0x02;
		for (int i = 0; i < size; i++) {
			number = adapter.threadList.get(i);
			NumberListInfo numberItem = provider.getNumberListByTypeAndNumber(number);
			if (numberItem!=null) {
				if (numberItem.type!=infoType) {
					// One number already on the other list cancels the whole batch, even after
					// earlier numbers were accepted.
					return null;
				}
				// Same-list duplicates are skipped and only counted.
				repeatCount++;
			}else{
				NumberListInfo info = new NumberListInfo();
				info.number = number;
				info.type = infoType;
				hasNotInTableInfos.add(info);
			}
		}
		return hasNotInTableInfos;
	}



	
	/**
	 * A-Z 快速索引栏点击
	 * */
	@Override
	public void onQuickIndexSelected(String selectStr) {
		if (selectStr.equals("#")) {// 说明选中的是#号，定位到0
			listView.setSelection(0);
		}
		// The neighbouring letters are used when the chosen one has no group. Past "Z" the next
		// char is "[" (91), and before "A" it is "@" (64); in those cases the letter itself is
		// kept.
		char nextchar = selectStr.charAt(0);
		++nextchar;
		char beforchar = selectStr.charAt(0);
		--beforchar;
		
		String nextString = nextchar!=91?String.valueOf(nextchar):selectStr;// [
		String beforString = beforchar!=64?String.valueOf(beforchar):selectStr;// @
		if (headCharList != null) {
			// Each position found in headCharList is used as the list position passed to
			// setSelection.
			int position = headCharList.indexOf(selectStr);
			int beforP = headCharList.indexOf(beforString);
			int nextP = headCharList.indexOf(nextString);
			if (position != -1) {
				letterTv.setText(selectStr);// 把点击的获取后显示在TextView
				letterTv.setVisibility(View.VISIBLE);
				scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;// 静止状态
				// Message 2 hides the letter after one second, but only if the list is still idle
				// then.
				handler.sendEmptyMessageDelayed(2, 1000);// 1s后让textview消失
				listView.setSelection(position);// 让listview滚动到指定位置
			} else {
				// 防止消失了太快，不能说死1秒，除非在速度非常快的情况下单击空拍，重新定时
				letterTv.setText(selectStr);// 把点击的获取后显示在TextView
				letterTv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(disapearThread);// 先移除消失的动作，然后再执行，这样可以确保在快速点击的情况下该textview不会过快的消失
				handler.postDelayed(disapearThread, 1000);
				if (beforP != -1) {
					scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;// 静止状态
					// Example: with headCharList [A, B, D] and "C" chosen, beforP is 1, so the
					// list jumps to 2. The next letter is tried only when the previous one is
					// absent.
					listView.setSelection(beforP + 1);// 让前一个分组中对应加一个headview
				} else if (nextP != -1) {
					scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;// 静止状态
					listView.setSelection(nextP + 1);
				}
			}
		}
	
	}
	/**
	 * listView 滚动监听
	 * */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The latest scroll state is stored because DisapearThread and message 2 hide the letter
		// only when it is idle.
		this.scrollState = scrollState;
		
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 静止状态
			if (a_zQuickIndexBar.isShown()) {
				// 空闲了，给textview定时，例如1s后，消失
				// 防止消失了太快，不能说死1秒，除非在速度非常快的情况下单击空拍，重新定时
				handler.removeCallbacks(disapearThread);
				handler.postDelayed(disapearThread, 1000);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动动作
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸滑动
			// 滚动了，显示textview
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				// Each new scroll cancels the previous timer, so only the latest one fires; it
				// sends message 1 after one second.
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			break;
		default:
			if (a_zQuickIndexBar.isShown()) {
				letterTv.setVisibility(View.VISIBLE);
				if (lockTimer != null) {
					lockTimer.cancel();
					lockTimer.purge();
					lockTimer = null;
				}
				lockTimer = new Timer();
				lockTimer.schedule(new LockTimerTask(), 1000);
			}
			break;
		}
		// Refreshes the rows on every scroll state change.
		adapter.notifyDataSetChanged();
	}
	/** 当前可见的第一个item的位置*/ 
	/** 当前可见的item的数目*/ 
	/** 一共有多少个条目*/ 
	@Override
	public void onScroll(AbsListView view , int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		// 得到当前滚动到的item位置
		if (a_zQuickIndexBar.isShown()) {
			// Skips empty or single-row lists before reading the row after the first visible one.
			if (visibleItemCount == 0 || totalItemCount <= 1)
				return;
		
			Cursor rowCursor = (Cursor) view.getAdapter().getItem(
					firstVisibleItem +1);
			
			// The first character of the contact's sort key, in upper case, becomes the floating
			// letter.
			String sort_key = rowCursor.getString(rowCursor
					.getColumnIndex(android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY));
			if (sort_key == null || sort_key.length() <= 0)
				return;
			letterTv.setText(String.valueOf((sort_key.charAt(0))).toUpperCase());
			// The index bar is refocused only when the letter changes, and showItem remembers the
			// last one.
			if ("".equals(showItem)||!showItem.equals(letterTv.getText().toString())) {
				showItem = letterTv.getText().toString();
				a_zQuickIndexBar.setFocusItem(letterTv.getText().toString());
			}
		}
	
		
	}

	private class LockTimerTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the hide goes through the handler.
			handler.sendMessage(handler.obtainMessage(1));
		}

	}
	private class DisapearThread implements Runnable {
		
		@Override
		public void run() {
			// The hide is skipped if scrolling resumed before the delay ran out.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				letterTv.setVisibility(View.GONE);
			}
		}
	}
}
