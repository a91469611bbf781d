package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.dorvonor.numberportable.util.UtilDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 主界面的信息页：按会话列出短信(最新在前)，显示未读数、草稿和发送失败；
 * 点击进入会话，长按进入批量操作，可写新信息。
 */
public class ActivityMessageList extends Activity implements View.OnClickListener {

	/** 有未读短信的会话：thread_id → 未读条数，主界面据此显示信息页签的提示 */
	public static HashMap<String, Integer> threadUnReadMap = new HashMap<String, Integer>();

	/** 关闭主号短信时只列出副号相关的短信(同其他信息页面) */
	private static final String NO_MAIN_SMS = " ((type =3 or address like '12583%' and length(address)>8) or body like '[一卡多号%' or body like '[TO:%') ";

	private int[] fh_news_flag = { R.drawable.fh_news_img_main, R.drawable.fh_news_img_one,
			R.drawable.fh_news_img_two, R.drawable.fh_news_img_three };

	private ListView listview;
	private View tvNoSms;
	private ArrayList<Row> rows = new ArrayList<Row>();
	private ThreadAdapter adapter = new ThreadAdapter();
	private LoadTask loadTask;

	/** 一个会话：最新一条短信和未读数 */
	static class Row {
		ThreadMsgBean tmb;
		String address;
		String snippet;
		long date;
		int type;
		int unread;
	}

	private ContentObserver smsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_message_list);
		listview = (ListView) findViewById(R.id.lv_messages);
		tvNoSms = findViewById(R.id.tvNoSms);
		findViewById(R.id.btnNewMsg).setOnClickListener(this);
		findViewById(R.id.btn_batch).setOnClickListener(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Row row = rows.get(position);
				Intent intent = new Intent(ActivityMessageList.this, ActivityShowMessage.class);
				intent.putExtra("threadMsgBean", row.tmb);
				intent.putExtra("threadId", (long) row.tmb.getThreadId());
				intent.putExtra("index", 1);
				startActivity(intent);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityMessageList.this, ActivityMessageManyOperate.class);
				intent.putExtra("sender", String.valueOf(rows.get(position).tmb.getThreadId()));
				intent.putExtra("position", position);
				startActivity(intent);
				return true;
			}
		});
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		load();
	}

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
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNewMsg:
			startActivity(new Intent(this, ActivityCreateMessage.class));
			break;
		case R.id.btn_batch:
			startActivity(new Intent(this, ActivityMessageManyOperate.class));
			break;
		default:
			break;
		}
	}

	private void load() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadTask();
		loadTask.execute();
	}

	/** 读出全部会话，更新未读表并通知主界面(com.sms.tip) */
	class LoadTask extends AsyncTask<Void, Void, ArrayList<Row>> {
		private HashMap<String, Integer> unread = new HashMap<String, Integer>();

		@Override
		protected ArrayList<Row> doInBackground(Void... params) {
			String selection = GuideProvider.getMainSmsState(ActivityMessageList.this) ? null : NO_MAIN_SMS;
			if (GuideProvider.getIsXiaoMi(ActivityMessageList.this)) {
				selection = selection == null ? "deleted = 0" : "deleted = 0 and " + selection;
			}
			LinkedHashMap<Long, Row> threads = new LinkedHashMap<Long, Row>();
			Cursor c = getContentResolver().query(Uri.parse("content://sms/"),
					new String[] { "thread_id", "address", "body", "date", "type", "read" }, selection, null,
					"date desc");
			if (c != null) {
				while (c.moveToNext()) {
					long threadId = c.getLong(0);
					if (threadId <= 0) {
						continue;
					}
					Row row = threads.get(threadId);
					if (row == null) {
						row = new Row();
						row.address = c.getString(1);
						row.snippet = c.getString(2);
						row.date = c.getLong(3);
						row.type = c.getInt(4);
						threads.put(threadId, row);
					}
					if (c.getInt(4) == 1 && c.getInt(5) == 0) {
						row.unread++;
					}
				}
				c.close();
			}
			for (Long threadId : threads.keySet()) {
				Row row = threads.get(threadId);
				String[] found = ContactUtil.findAddressByThreadID(ActivityMessageList.this, threadId);
				String addresses = TextUtils.isEmpty(found[1]) ? row.address : found[1];
				if (addresses == null) {
					addresses = "";
				}
				StringBuilder names = new StringBuilder();
				int contactId = -1;
				for (String address : addresses.split("===")) {
					Object[] contact = GlobalData.getContactsIdNumberMap().get(ContactUtil.getNumber(address));
					names.append(names.length() > 0 ? "===" : "").append(contact != null ? contact[1] : address);
					if (contact != null) {
						contactId = Integer.parseInt(contact[0].toString());
					}
				}
				boolean isGroup = "true".equals(found[0]);
				row.tmb = new ThreadMsgBean(threadId.intValue(), new String[] { addresses, names.toString() },
						isGroup ? -1 : contactId, isGroup);
				if (row.unread > 0) {
					unread.put(String.valueOf(threadId), row.unread);
				}
			}
			return new ArrayList<Row>(threads.values());
		}

		@Override
		protected void onPostExecute(ArrayList<Row> result) {
			rows = result;
			threadUnReadMap.clear();
			threadUnReadMap.putAll(unread);
			adapter.notifyDataSetChanged();
			tvNoSms.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			Intent tip = new Intent("com.sms.tip");
			tip.putExtra("showTip", !threadUnReadMap.isEmpty());
			sendBroadcast(tip);
		}
	}

	class ThreadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position).tmb;
		}

		@Override
		public long getItemId(int position) {
			return rows.get(position).tmb.getThreadId();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(ActivityMessageList.this).inflate(R.layout.item_messages_list, parent,
						false);
			}
			Row row = rows.get(position);
			ImageView head = (ImageView) view.findViewById(R.id.image_head);
			if (row.tmb.isGroup()) {
				head.setImageResource(R.drawable.news_icon_group);
			} else {
				// 副号短信的地址为 12583 + 副号序号 + 号码
				int vice = 0;
				if (row.address != null && row.address.matches("12583[123].+")) {
					vice = row.address.charAt(5) - '0';
				}
				head.setImageResource(fh_news_flag[vice]);
			}
			((TextView) view.findViewById(R.id.tv_msg_sender)).setText(row.tmb.getAddressToNameArray()[1].replace(
					"===", "、"));
			((TextView) view.findViewById(R.id.tv_msg_title)).setText(row.snippet);
			((TextView) view.findViewById(R.id.tv_msg_time)).setText(UtilDate.getDate(System.currentTimeMillis(),
					row.date));
			TextView status = (TextView) view.findViewById(R.id.tv_msg_status);
			status.setText(row.type == 3 ? "草稿" : row.type == 5 ? "发送失败" : "");
			TextView unread = (TextView) view.findViewById(R.id.tv_unread_sms);
			unread.setVisibility(row.unread > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(row.unread));
			return view;
		}
	}
}
