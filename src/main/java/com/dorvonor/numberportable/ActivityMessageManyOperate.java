/*
 * Lets the user pick several SMS conversations at once, search them, and then mark them read or
 * delete them. The list comes from the SMS content provider, and each query is written as SQL
 * placed inside the selection or projection argument. getSmsCursor gives one row per thread, and
 * the search watcher swaps in a MergeCursor that getSearchCursor builds. The adapter holds the
 * selected thread ids; selectAll, the click listener and the handler read and update them.
 * Background work reports back through handler messages: 0 refreshes the selection controls, 1
 * clears the selection after a delete, and 2 ends a mark-read.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.AdapterMessageManyOperate;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class ActivityMessageManyOperate extends Activity {

	private ListView listview;

	/**
	 * Comma-separated column list that is placed directly into the SQL strings of the list and
	 * search queries.
	 */
	private String projects = "_ID,THREAD_ID,ADDRESS,BODY,DATE,TYPE";
	
	
	/**
	 * title左侧返回
	 */
	private TextView imgBack;
	private TextView tvTitle;
	private TextView btnSelectAll;
	private Button btnDeleteConversation;
	private Button btnSetRead;
	private EditText etSearch;
	private ImageView btnClean;

	private AdapterMessageManyOperate adapter;

	private DialogGuide loadingDialog;
	
	private DialogFactory dialogDelete;

	private ContentResolver resolver;

	/**
	 * Set in onCreate from GuideProvider. When true, the queries add a deleted = 0 filter, put the
	 * whole query into the projection and end it with "--", so the provider's own clauses are
	 * commented out.
	 */
	boolean isXiaoMi = false;

	@Override
	protected void onResume() { 
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_message_many_operate);
		// Must come before the adapter is built, because getSmsCursor reads isXiaoMi to pick its
		// query form.
		isXiaoMi = GuideProvider.getIsXiaoMi(this);
		loadingDialog = new DialogGuide(this);
		dialogDelete = new DialogFactory();
		listview = (ListView) findViewById(R.id.lv_messages);
		adapter = new AdapterMessageManyOperate(this, getSmsCursor(), handler,
				getIntent().getStringExtra("sender"));
		listview.setAdapter(adapter);
		// Scrolls to the row index passed by the caller, or to the first row when no "position"
		// extra is given.
		listview.setSelection(getIntent().getIntExtra("position", 0));

		listview.setOnItemClickListener(contactClick);
		btnSelectAll = (TextView) findViewById(R.id.btnSelectAll);
		btnDeleteConversation = (Button) findViewById(R.id.btnDeleteConversation);
		btnSelectAll.setText("全选");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnClean = (ImageView) findViewById(R.id.btn_clean_search);
		//搜索联系人
		etSearch.addTextChangedListener(watcher);
		btnSelectAll.setOnClickListener(onClick);
		btnDeleteConversation.setOnClickListener(onClick);
		btnClean.setOnClickListener(onClick);

		imgBack = (TextView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(onClick);
		// getSearchCursor uses this resolver. It is only reached from the text watcher after the
		// user types.
		resolver = getContentResolver();
		btnSetRead = (Button) findViewById(R.id.btnSetRead);
		btnSetRead.setOnClickListener(onClick);
		PushAgent.getInstance(this).onAppStart();
		
		
	}

	/**
	 * 点击输入框搜索事件处理
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence input, int start, int before,
				int count) {
			try {

				// An empty box restores the full conversation list from getSmsCursor and hides the
				// clear button.
				if (input.toString().equals("")) {
					adapter.setSearchContent("");
					adapter.changeCursor(getSmsCursor());
					btnClean.setVisibility(View.GONE);
				} else {
					adapter.setSearchContent(input.toString());
					btnClean.setVisibility(View.VISIBLE);

					// Stays empty when the shared contacts cursor is null; otherwise it holds a
					// quoted SQL in-list of the numbers of contacts whose names contain the input.
					String numbers = "";
					if (ContactInfoProvider.contactsTableMatrixCursor != null) {
						numbers = getNumbers(input.toString());
					}
					String numberSelection;
					if (isXiaoMi) {
						// Subquery of SMS ids whose address matches a contact number, either as is
						// or after replace() removes each listed substring from the address.
						numberSelection = "(select _id from sms where deleted = 0 and "
								+ " address in "
								+ numbers
								+ " or replace(address,'12520','') in "
								+ numbers
								+ "  or replace(address,'+86','') in "
								+ numbers
								+ " or replace(address,'86','') in "
								+ numbers
								+ " or replace(address,'125831','') in "
								+ numbers
								+ " or replace(address,'125832','') in "
								+ numbers
								+ " or replace(address,'125833','') in "
								+ numbers + " ) ";
					} else {

						numberSelection = "(select _id from sms where address in "
								+ numbers
								+ " or replace(address,'12520','') in "
								+ numbers
								+ "  or replace(address,'+86','') in "
								+ numbers
								+ " or replace(address,'86','') in "
								+ numbers
								+ " or replace(address,'125831','') in "
								+ numbers
								+ " or replace(address,'125832','') in "
								+ numbers
								+ " or replace(address,'125833','') in "
								+ numbers + " ) ";
					}

					Cursor mCursor = getSearchCursor(input.toString(),
							numberSelection);
					adapter.changeCursor(mCursor);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure, such as a rejected SQL string, the list is emptied rather than
				// left showing stale rows.
				adapter.changeCursor(null);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Builds two cursors and stacks them with MergeCursor. c1 holds threads whose address contains
	 * the input or whose message ids match numberSelection. c2 holds threads whose body contains
	 * the input, leaving out rows whose address contains it and ids already in numberSelection, so
	 * a message found by address is not counted again by body.
	 */
	private Cursor getSearchCursor(String input, String numberSelection) {
		// 转义单引号，避免输入内容破坏拼接的 SQL
		input = input.replace("'", "''");
		String noMainSms = "";

		// When the main-SMS setting is off, only rows matching this type, address or body pattern
		// are kept.
		if (!GuideProvider.getMainSmsState(this)) {
			noMainSms = " and  ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
		}
		String strRemoveRepeat;
		String selection1;
		String selection2;
		strRemoveRepeat = "and address not like '%" + input + "%'";
		Cursor cursors[] = new Cursor[2];
		Cursor c1;
		Cursor c2;
		String[] pro = new String[] { "_ID", "THREAD_ID", "ADDRESS", "BODY",
				"DATE", "TYPE", "READ", "STATUS" };
		// The leading " 1>1)" makes the provider's own WHERE false and closes its parenthesis, so
		// every row comes from the appended UNION. The trailing "group by (thread_id" is left open
		// for the provider's closing parenthesis. The inner group_concat joins the addresses of
		// each thread and date with '==='.
		selection1 = " 1>1) union select * from "
				+ "(select "
				+ projects
				+ ",group_concat(address,'===') as addresses,count(*) as address_counts  from sms where (address like '%"
				+ input + "%' or _id in " + numberSelection + ") "
				+ noMainSms
				+ " group by thread_id,date) where thread_id > 0 group by (thread_id";

		selection2 = " 1>1) union select * from "
				+ "(select "
				+ projects
				+ ",group_concat(address,'===') as addresses,count(*) as address_counts  from sms where (body like '%"
				+ input + "%' " + strRemoveRepeat + " and" + " _id not in "
				+ numberSelection + ") " + noMainSms
				+ " group by thread_id,date) where thread_id > 0 group by (thread_id";
		if (isXiaoMi) {
			// This branch passes the whole query as the single projection entry, with a null
			// selection. The final "--" comments out whatever the provider appends.
			pro = new String[] {
					" * from "
							+ "(select "
							+ projects
							+ ",group_concat(address,'===') as addresses,count(*) as address_counts "
							+ " from sms where deleted = 0 and address like '%"
							+ input
							+ "%' or _id in "
							+ numberSelection
							+ " "
							+ noMainSms
							+ " group by thread_id,date)"
							+ " where thread_id > 0 group by thread_id order by date desc --" };
			String[] p2 = new String[] {
					" * from "
							+ "(select "
							+ projects
							+ ",group_concat(address,'===') as addresses,count(*) as address_counts "
							+ " from sms where deleted = 0 and body like '%"
							+ input
							+ "%' and _id not in "
							+ numberSelection
							+ " " + noMainSms
							+ " group by thread_id,date)"
							+ " where thread_id > 0 group by thread_id order by date desc --" };
			c1 = resolver.query(Uri.parse("content://sms/"), pro, null, null,
					"");
			c2 = resolver.query(Uri.parse("content://sms/"), p2, null, null, "");

		} else {

			c1 = resolver.query(Uri.parse("content://sms/"), pro,
					selection1, null, "");
			c2 = resolver.query(Uri.parse("content://sms/"), pro,
					selection2, null, "");
		}
		cursors[0] = c1;
		cursors[1] = c2;

		// Rows from c1 come first, then rows from c2.
		Cursor mCursor = new MergeCursor(cursors);
		return mCursor;

	}

	// 查找姓名包含输入内容的联系人号码，拼成 SQL 的 in 列表
	private String getNumbers(String input) {

		StringBuffer numbers = new StringBuffer("(");
		Cursor cur = null;
		cur = ContactInfoProvider.contactsTableMatrixCursor;

		if (cur != null && cur.moveToFirst()) {

			{
				do {
					if (cur.getString(
							cur.getColumnIndex("display_name"))
							.contains(input)) {
						// Spaces and hyphens are removed so the numbers match stored addresses,
						// and single quotes are doubled to keep the SQL literal intact.
						numbers.append("'"
								+ cur.getString(
										cur.getColumnIndex("data1"))
										.replace(" ", "").replace("-", "")
										.replace("'", "''") + "',");
					}
				} while (cur.moveToNext());
				cur.close();
			}
		}
		// Drops the trailing comma left by the last appended number.
		if (numbers.toString().endsWith(",")) {
			numbers.deleteCharAt(numbers.toString().length() - 1);
		}
		numbers.append(")");
		return numbers.toString();
	}

	// 批量更新短信为已读状态
	private void updateSmsRead(final ArrayList<String> threadList) {
		loadingDialog.showFreeLoading(getWindowManager(), "正在更新短信为已读，请稍候...");
		new Thread() {
			public void run() {
				ContentValues cv = new ContentValues();
				cv.put("read", 1);
				StringBuffer ids = new StringBuffer();
				for (String str : threadList) {
					ids.append(str + ",");
				}
				ids.deleteCharAt(ids.length() - 1);
				StringBuffer selection = new StringBuffer(" read = 0 ");
				selection.append(" and thread_id in (" + ids.toString()
						+ ") ");
				getContentResolver().update(Uri.parse("content://sms/"), cv,
						" " + selection.toString(), null);
				handler.sendEmptyMessage(2);
			};
		}.start();
	}

	// 点击事件处理
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 删除搜索输入框内容
			case R.id.btn_clean_search:
				etSearch.setText("");
				break;
			// 返回第一层
			case R.id.imgBack:
				finish();
				break;
			// 全选
			case R.id.btnSelectAll:
				selectAll();
				break;
			// 批量标记为已读
			case R.id.btnSetRead:
				if (adapter.getThreadList().size() > 0) {
					updateSmsRead(adapter.getThreadList());
					// Clearing the search box runs the text watcher, which reloads the full list.
					etSearch.setText("");
				} else {
					ToastUtil
							.showToastAtBottom(ActivityMessageManyOperate.this,
									"请先选择会话!");
				}
				break;
				// 删除会话
			case R.id.btnDeleteConversation:
				if(adapter.getThreadList().size()==0){
					dialogDelete.getSingerButtonDialog(ActivityMessageManyOperate.this,"删除会话", "请先选择会话再删除.", "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDelete.dismissDialog();
						}
					});
				}else{
					// The confirmation shows the number of selected threads, and the delete only
					// starts from its confirm button.
					dialogDelete.getDialog(ActivityMessageManyOperate.this,"删除会话", "确定要删除"+adapter.getThreadList().size()+"个会话吗？", "确定", "取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogDelete.dismissDialog();
									deleteMsgByThreadIds(null,ActivityMessageManyOperate.this, adapter.getThreadList());
									etSearch.setText("");
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogDelete.dismissDialog();
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toggles between selecting every thread and selecting none. The toggle compares counts only:
	 * with 5 threads and 5 selected it clears the selection, and with 3 of 5 selected it selects
	 * all 5. Either way it posts message 0 with the new count. Exceptions are only printed.
	 */
	private void selectAll() {
		Cursor cursor;
		ArrayList<String> list = new ArrayList<String>();
		try {
			String noMainSms = "";
			if (isXiaoMi) {
				if (!GuideProvider.getMainSmsState(this)) {
					noMainSms = " and  ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
				}
				String[] project = new String[] { " * from (select THREAD_ID,date  from (select * from sms where deleted = 0 "
						+ noMainSms
						+ " order by date) group by thread_id,date)  where thread_id > 0 group by thread_id order by date desc --" };

				cursor = getContentResolver().query(
						Uri.parse("content://sms/"), project, null, null, "");
			} else {
				if (!GuideProvider.getMainSmsState(this)) {
					// Here the filter opens with " where" because it is the first clause of the
					// inner select; the other branch joins it with " and" after deleted = 0.
					noMainSms = " where  ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
				}
				String[] project = new String[] { "THREAD_ID", "date" };
				String selection = " 1>1"
						+ ") union select * from (select THREAD_ID,date "
						+ " from (select * from sms "
						+ noMainSms
						+ " order by date) group by thread_id,date) "
						+ " where thread_id > 0 group by (thread_id";
				cursor = getContentResolver().query(
						Uri.parse("content://sms/"), project, selection, null,
						" DATE DESC");
			}
			if (cursor != null) {
				int count = cursor.getCount();
				while (cursor.moveToNext()) {
					// Column 0 is THREAD_ID in both query forms.
					long id = cursor.getLong(0);
					list.add(String.valueOf(id));
				}
				if (count == adapter.getThreadList().size()) {
					list = new ArrayList<String>();
					adapter.setThreadList(list);
					btnSelectAll.setText("全选");
					adapter.notifyDataSetChanged();
				} else {
					adapter.setThreadList(list);
					btnSelectAll.setText("取消全选");
					adapter.notifyDataSetChanged();
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 0;
				bundle.putInt("count", list.size());
				msg.setData(bundle);
				handler.sendMessage(msg);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 按会话分组查询短信列表
	 */
	private Cursor getSmsCursor() {
		Cursor cursor = null;

		try {
			String noMainSms = "";
			if (isXiaoMi) {
				if (!GuideProvider.getMainSmsState(this)) {
					noMainSms = " and ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
				}
				String[] project = new String[] { "* from (select "
						+ projects
						+ ",group_concat(address,'===') as addresses,count(*) as address_counts  from (select * from sms where deleted = 0 "
						+ noMainSms
						+ " order by date) group by thread_id,date)  where thread_id > 0 group by thread_id order by date desc --" };

				cursor = getContentResolver().query(
						Uri.parse("content://sms/"), project, null, null, "");
			} else {

				if (!GuideProvider.getMainSmsState(this)) {
					noMainSms = " where ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";
				}
				String[] project = new String[] { "_ID", "THREAD_ID",
						"ADDRESS", "BODY", "DATE", "TYPE", "READ", "STATUS" };
				// 1>1 使原查询为空，结果全部来自拼接的 union 子查询
				String selection = " 1>1"
						+ ") UNION SELECT * FROM "
						+ "(SELECT _ID,THREAD_ID,"
						+ "ADDRESS,BODY,DATE,TYPE, group_concat(address,'===') as addresses,count(*) as address_counts  from (select * from sms "
						+ noMainSms
						+ " order by date) group by thread_id,date)  where thread_id > 0 group by (thread_id";
				cursor = getContentResolver().query(
						Uri.parse("content://sms/"), project, selection, null,
						" DATE DESC");

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return cursor;
	}

	AdapterView.OnItemClickListener contactClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles the check box in the clicked row's own view.
			CheckBox checkbox = ((CheckBox) view.findViewById(R.id.cb_thread));

			if (checkbox.isChecked()) {
				checkbox.setChecked(false);

			} else {
				checkbox.setChecked(true);
			}

		}
	};

	// 采用异步加载进入主线程改变UI
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 已选择的会话数
				int count = msg.getData().getInt("count");
				
				// With at least one selected thread, both action buttons are shown at full opacity
				// and the count appears in the title and on the delete button. With none selected,
				// they are dimmed to alpha 127.
				if (count > 0) {
					btnDeleteConversation.setText("删除会话(" + count + ")");
					tvTitle.setText("已选择" + count + "条");
					btnDeleteConversation.setTextColor(getResources().getColor(
							R.color.white));
					btnDeleteConversation.getBackground().setAlpha(255);
					btnSetRead.setTextColor(getResources().getColor(
							R.color.white));
					btnSetRead.getBackground().setAlpha(255);
				} else if (count == 0) {
					tvTitle.setText("请选择会话");
					btnDeleteConversation.setText("删除会话");
					btnDeleteConversation.setTextColor(getResources().getColor(
							R.color.white_alpha));
					btnDeleteConversation.getBackground().setAlpha(127);
					btnSetRead.setTextColor(getResources().getColor(
							R.color.white_alpha1));
					btnSetRead.getBackground().setAlpha(127);

				} else {
					btnDeleteConversation.setText("删除会话");
					btnDeleteConversation.getBackground().setAlpha(255);
					btnDeleteConversation.setTextColor(getResources().getColor(
							R.color.white));

					btnSetRead.setTextColor(getResources().getColor(
							R.color.white));
					btnSetRead.getBackground().setAlpha(255);
				}
				// The select-all label shows the cancel text only when every row in the adapter is
				// selected.
				if (adapter.getCount() == adapter.getThreadList().size()) {
					btnSelectAll.setText("取消全选");
				} else {
					btnSelectAll.setText("全选");
				}

				break;

			case 1:
				// 清空已选会话
				adapter.setThreadList(new ArrayList<String>());
				adapter.notifyDataSetChanged();
				btnDeleteConversation.setText("删除会话");
				Toast.makeText(ActivityMessageManyOperate.this, "删除短信成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				loadingDialog.dismiss();
				Toast.makeText(ActivityMessageManyOperate.this, "标记成功",
						Toast.LENGTH_SHORT).show();
				// After mark-read the screen closes rather than staying on the updated list.
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	public void deleteMsgByThreadIds(View view, Context context,
			final ArrayList<String> threadList) {

		loadingDialog.showFreeLoading(getWindowManager(), "删除短信中，请稍候...");

		class ThreadsTask extends AsyncTask<Void, Void, Void> {
			public ThreadsTask() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					int result = 0;
					for (String threadId : threadList) {
						// Adds up the deleted-row counts the provider returns. The log line is
						// written only when that sum equals the number of threads.
						result += getContentResolver()
								.delete(Uri.parse("content://sms/conversations/"
										+ Long.valueOf(threadId)), null, null);
					}
					if (result == threadList.size()) {
						Log.e("delete", "success");
					}

					// Makes onProgressUpdate run on the UI thread, which closes the dialog and
					// sends message 1 before onPostExecute. If a delete throws, this call is
					// skipped and only onPostExecute runs.
					publishProgress();

				} catch (Exception e) {

					e.printStackTrace();
				}
				return null;

			}

			protected void onProgressUpdate(Void... progress) {
				loadingDialog.dismiss();
				handler.sendEmptyMessage(1);

			}

			protected void onPostExecute(Void curs) {
				// Runs on the UI thread after doInBackground, whether it succeeded or failed, and
				// leaves the screen.
				onBackPressed();
			}
		}
		ThreadsTask task = new ThreadsTask();
		task.execute();

	}

}
