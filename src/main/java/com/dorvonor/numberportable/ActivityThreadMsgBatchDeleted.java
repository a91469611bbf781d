/*
 * Lets the user tick conversation threads from the SMS store and delete them in one batch, for
 * either the main number or a single vice number. init reads the numbers from the launching
 * intent, builds a LoadMessageThreadsTask whose constructor prepares an SQL filter, and runs it;
 * the resulting cursor is handed to MessageThreadsAdapter. Row clicks and checkbox changes go
 * through ThreadOnCheckedChangeListener, which keeps choosedDeletedThreadIdsMap and the delete
 * button label in step. The delete button confirms through a popup, passes the selected beans to
 * ThreadMsgMenuUtil.deleteThreadMsg, and resetChoosedMapHandler clears the selection when it
 * receives message 256.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.numberportable.bean.Draft;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.util.MsgUtilDate;
import com.dorvonor.numberportable.util.ThreadMsgMenuUtil;
import com.dorvonor.numberportable.view.MenuPopupWindow;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActivityThreadMsgBatchDeleted extends Activity implements
		View.OnClickListener {
	Button cancel;
	Button delete;
	ListView msgListView;
	ContentResolver contentResolver;
	MessageThreadsAdapter mssageThreadsAdapter;
	ThreadOnCheckedChangeListener onCheckedChangeListener;
	boolean isMainNumber;
	ViceNumberInfo vni;
	ArrayList<ViceNumberInfo> viceNumbers;
	LoadMessageThreadsTask mLoadContactsTask;
	/**
	 * Selection state shared by the row listeners, the adapter and the delete action, keyed by
	 * thread id; a thread is selected exactly when it has an entry here.
	 */
	HashMap<Integer, ThreadMsgBean> choosedDeletedThreadIdsMap = new HashMap<Integer, ThreadMsgBean>();
	private AndroidApplication app = null;
	private int threadChoosedColor = 0;
	private int threadUnChoosedColor = 0;
	Resources resource;
	String deletedContent;
	private MenuPopupWindow promptPopupWindow;
	
	/**
	 * Given to deleteThreadMsg; on what 256 it empties the selection, restores the plain delete
	 * label and redraws the rows so every checkbox shows unchecked.
	 */
	private Handler resetChoosedMapHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256:
				choosedDeletedThreadIdsMap.clear();
				delete.setText(deletedContent);
				mssageThreadsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_thread_msg_batch_deleted);
		app = (AndroidApplication) getApplication();
		setTitleWidth();
		init();
		// Registers this activity in the shared list kept by ActivityBase.
		ActivityBase.listActivity.add(this);
	}

	/** 设置标题背景 */
	private void setTitleWidth() {
		int widthPixels = app.getWp();
		TextView titleBG = (TextView) this.findViewById(R.id.tv_top);
		ImageView titleShowdow = (ImageView) findViewById(R.id.msgdelete_title_showdow);
		// Uses the cached screen width from the application; above 480 pixels the "h_" title
		// drawables are chosen, otherwise the standard ones.
		if (widthPixels > 0) {
			if (widthPixels > 480) {
				titleBG.setBackgroundResource(R.drawable.h_global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.h_bg_title_shadow);
			} else {
				titleBG.setBackgroundResource(R.drawable.global_title_bg_short);
				titleShowdow.setBackgroundResource(R.drawable.bg_title_shadow);
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			widthPixels = dm.widthPixels;
			app.setWp(widthPixels);
			// The width was not cached yet, so it is measured, stored and the method called again;
			// that second call takes the branch above as long as the measured width is positive.
			setTitleWidth();
		}
	}

	private void init() {

		contentResolver = this.getContentResolver();
		resource = this.getResources();
		threadChoosedColor = resource
				.getColor(R.color.msg_batch_deleted_choosed);
		threadUnChoosedColor = this.getResources().getColor(
				R.color.msg_batch_deleted_unchoosed);
		msgListView = (ListView) findViewById(R.id.lv_messages);
		cancel = (Button) this.findViewById(R.id.btn_cancel);
		delete = (Button) this.findViewById(R.id.btn_deleted);
		cancel.setOnClickListener(this);
		delete.setOnClickListener(this);
		// Captured before any count is appended, so it is the base label that the listener and the
		// reset handler restore.
		deletedContent = delete.getText().toString();
		mssageThreadsAdapter = new MessageThreadsAdapter(this);

		Intent intent = getIntent();
		// A missing isMainNumber extra counts as the main number; in that case the viceNumbers
		// extra must be present because the task constructor iterates it.
		isMainNumber = intent.getBooleanExtra("isMainNumber", true);
		vni = (ViceNumberInfo) intent.getSerializableExtra("ViceNumberInfo");
		viceNumbers = (ArrayList<ViceNumberInfo>) intent
				.getSerializableExtra("viceNumbers");
		mLoadContactsTask = new LoadMessageThreadsTask(isMainNumber, vni,
				viceNumbers);
		// The adapter starts with no cursor and receives one in onPostExecute, which runs on the
		// main thread after the list has its adapter.
		mLoadContactsTask.execute();

		msgListView.setFocusable(false);
		msgListView.setAdapter(mssageThreadsAdapter);
		msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewGroup vg = (ViewGroup) view;
				CheckBox cb = (CheckBox) vg.findViewById(R.id.cb);
				ListView lv = (ListView) parent;
				ThreadMsgBean tmb = (ThreadMsgBean) lv.getAdapter().getItem( lv.getFooterViewsCount() + position);
				int threadId = tmb.getThreadId();
				// A fresh listener is attached before the checkbox is toggled, so the change event
				// updates the map, background and label for this row; toggling against the map
				// selects an unselected thread and deselects a selected one.
				onCheckedChangeListener = new ThreadOnCheckedChangeListener(vg,
						threadId, position);
				cb.setOnCheckedChangeListener(onCheckedChangeListener);
				if (choosedDeletedThreadIdsMap.get(threadId) == null) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_deleted:
			// The prompt shows how many threads are selected, for example two entries give
			// "将会删除2组对话".
			promptPopupWindow = new MenuPopupWindow(this, "","将会删除" + choosedDeletedThreadIdsMap.size() + "组对话", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					promptPopupWindow.hide();
					// Any button closes the popup, but only the confirm button deletes, passing
					// the selected beans and the reset handler.
					if(v.getId() == R.id.btn_confirm){
						ThreadMsgMenuUtil.deleteThreadMsg(v, ActivityThreadMsgBatchDeleted.this,
								isMainNumber, vni, viceNumbers,
								choosedDeletedThreadIdsMap.values(), resetChoosedMapHandler);
					}
				}
			});
			promptPopupWindow.show(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Queries the SMS content provider off the main thread and returns one cursor row per thread,
	 * filtered by the clause built in the constructor.
	 */
	private class LoadMessageThreadsTask extends
			AsyncTask<Void, Void, Cursor> {

		private static final String VICE_NUMBER_SEND_MSG_PREFIX = "10658368";
		private StringBuffer selectSql = new StringBuffer("");

		public LoadMessageThreadsTask() {

		}

		/**
		 * Builds the extra WHERE text: for the main number it excludes traffic of every vice
		 * number whose CallingID is not 0, for a vice number it keeps only that number's traffic.
		 */
		public LoadMessageThreadsTask(boolean isMainNumber, ViceNumberInfo vni,
				ArrayList<ViceNumberInfo> viceNumbers) {
			if (isMainNumber) {
				Iterator<ViceNumberInfo> iterator = viceNumbers.iterator();
				while (iterator.hasNext()) {
					ViceNumberInfo temp = iterator.next();
					Integer callingId = Integer.valueOf(temp.CallingID);
					if (0 != callingId) {
						// Excludes rows whose address starts with the prefix plus the CallingID,
						// and rows whose body starts with the vice number inside square or 【】
						// brackets.
						selectSql.append(" and address not like '"
								+ VICE_NUMBER_SEND_MSG_PREFIX + callingId
								+ "%'");
						String number = quoteLiteral(temp.Number);
						selectSql.append(" and body not like '[%"
								+ number
								+ "]%' and body not like '【%"
								+ number + "】%' ");
					}
				}
			} else {
				// The conditions are joined with "or", so besides address matches a row also
				// qualifies when its body begins with the vice number in either bracket style.
				Integer callingId = Integer.valueOf(vni.CallingID);
				selectSql.append(" and address like '"
						+ VICE_NUMBER_SEND_MSG_PREFIX + callingId + "%'");
				String number = quoteLiteral(vni.Number);
				selectSql.append(" or body like '[%" + number
						+ "]%' or body like '【%" + number + "】%' ");
			}
		}

		/**
		 * Doubles each single quote so the value stays inside its SQL string literal; a null value
		 * becomes the text "null".
		 */
		private String quoteLiteral(String value) {
			return String.valueOf(value).replace("'", "''");
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			Cursor cursorThreads;

			// The whole query travels in the projection and ends with "--", so any text placed
			// after it in the generated statement is read as an SQL comment. The inner select
			// groups rows by thread and date, joining their addresses with "===", counting them
			// and keeping the highest type; the outer select applies the filter and keeps one row
			// per thread, newest first.
			if (isMainNumber) {
				cursorThreads = managedQuery(Uri.parse("content://sms/"),
						new String[] { "* from (select *,group_concat(address,'===') as addresses,count(*) as address_counts,max(type) as max_type from " +
								"(select * from sms order by date) group by thread_id,date)" +
								" where thread_id > 0 " + selectSql.toString()
								+ " group by thread_id order by date desc--" },
						null, null, "");

			} else {
				// Here the filter comes first, and rows are grouped by thread and by the last 11
				// characters of the address, so "+8613800000000" (length 14) is compared as
				// "13800000000"; the outer grouping by thread and date then joins and counts the
				// addresses.
				cursorThreads = managedQuery(
						Uri.parse("content://sms/"),
						new String[] {
								"*,group_concat(address,'===') as addresses,count(*) as address_counts,max(type) as max_type from " +
								"(select * from " +
								"(select * from sms order by date)" +
								" where thread_id > 0 "
										+ selectSql.toString()
										+ " group by thread_id,substr(address,length(address)-10) order by date desc)" +
								" group by thread_id,date order by date desc--" },
						null, null, "");
			}

			return cursorThreads;
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// changeCursor replaces and closes the adapter's previous cursor; a null or closed
			// result leaves the list as it was.
			if (null != cursor && !cursor.isClosed()) {
				mssageThreadsAdapter.changeCursor(cursor);
			}
		}
	}

	class MessageThreadsAdapter extends CursorAdapter {
		Context mContext;
		private LayoutInflater mInflater;
		private int msgStatusNormalColor = 0;
		private int msgStatusErrorColor = 0;
		
		public MessageThreadsAdapter(Context context) {
			super(context, null);
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Resources resource = context.getResources();
			msgStatusNormalColor = resource.getColor(R.color.msg_status_color);
			msgStatusErrorColor = resource.getColor(R.color.msg_send_failure_color);
		}

		/**
		 * Turns the cursor row into the ThreadMsgBean stored in the selection map: thread id, a
		 * group flag set when address_counts exceeds 1, and an address pair whose display name is
		 * the raw address.
		 */
		@Override
		public Object getItem(int position) {
			Cursor cursor = (Cursor) super.getItem(position);
			ThreadMsgBean tmb = null;
			if (null != cursor) {
				tmb = new ThreadMsgBean();
				cursor.moveToPosition(position);
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String display_name = address;
				String[] addressToNameArray = new String[] { address, display_name };
				int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
				tmb.setThreadId(threadId);
				boolean group = false;
				int address_counts = (int) cursor.getLong(cursor.getColumnIndex("address_counts"));
				tmb.setGroup(group);
				if (address_counts > 1) {
					group = true;
					tmb.setGroup(group);
				}
				tmb.setAddressToNameArray(addressToNameArray);

			}
			return tmb;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View newView = mInflater.inflate(
					R.layout.layout_batch_delete_messages_list_item, parent,
					false);
			return newView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Nothing is drawn for an absent or empty cursor.
			if (null == cursor || 0 == cursor.getCount()) {
				return;
			}
			RelativeLayout mainLayout = (RelativeLayout) view;
			TextView tv_msg_sender = (TextView) mainLayout
					.findViewById(R.id.tv_msg_sender);
			TextView tv_msg_title = (TextView) mainLayout
					.findViewById(R.id.tv_msg_title);
			TextView tv_msg_time = (TextView) mainLayout
					.findViewById(R.id.tv_msg_time);
			TextView tv_msg_status = (TextView) mainLayout
					.findViewById(R.id.tv_msg_status);
			String snippet = cursor.getString(cursor.getColumnIndex("body"));
			tv_msg_title.setText(snippet);
			// The date column is read as text and parsed as epoch milliseconds for MsgUtilDate.
			long time = Long.parseLong(cursor.getString(cursor
					.getColumnIndex("date")));
			tv_msg_time.setText(MsgUtilDate.getDate(time));

			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String msgStatus = "";
			tv_msg_status.setTextColor(msgStatusNormalColor);
			String address = cursor.getString(cursor.getColumnIndex("address"));
			tv_msg_sender.setText(address);
			boolean group = false;
			int address_counts = 0;
			int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
			String addresses;
			// With no address on the row, the thread's address is looked up: a first result of
			// "true" marks a group whose second result holds addresses joined by "===".
			if (null == address) {
				String[] results = ThreadMsgMenuUtil.findAddressByThreadID(
						ActivityThreadMsgBatchDeleted.this, threadId);
				if (results[0].equals("true")) {
					group = true;
					addresses = results[1];
					String delimiter = "===";
					// For example "a===b===c" gives three entries, so the sender reads the
					// formatted "a" followed by "等3人".
					String[] addressArray = addresses.split(delimiter);
					if (addressArray.length > 0) {
						address_counts = addressArray.length;
						addressArray[0] = ThreadMsgMenuUtil.formatAddress(addressArray[0]);
						tv_msg_sender.setText(addressArray[0] + "等"
								+ address_counts + "人");
						address = addressArray[0];
					}
				} else {
					address = ThreadMsgMenuUtil.formatAddress(results[1]);
					tv_msg_sender.setText(address);
				}
			} else {
				address_counts = (int) cursor.getLong(cursor
						.getColumnIndex("address_counts"));
				if (address_counts > 1) {
					group = true;
					addresses = cursor.getString(cursor.getColumnIndex("addresses"));
					String delimiter = "===";
					String[] addressArray = addresses.split(delimiter);
					if (addressArray.length > 0) {
						addressArray[0] = ThreadMsgMenuUtil.formatAddress(addressArray[0]);
						tv_msg_sender.setText(addressArray[0] + "等"
								+ address_counts + "人");
						address = addressArray[0];
					}
					// For grouped rows the highest type among the merged messages decides the
					// status, so a draft (3) or failed send (5) shows over lower types.
					type = cursor.getInt(cursor.getColumnIndex("max_type"));
				} else {
					address = ThreadMsgMenuUtil.formatAddress(address);
					tv_msg_sender.setText(address);
				}
			}

			// 3 = draft, 5 = failed to send
			if (type == 3) {
				msgStatus = "草稿";
			} else if (type == 5) {
				msgStatus = "发送失败";
				tv_msg_status.setTextColor(msgStatusErrorColor);
			}
			tv_msg_status.setText(msgStatus);

			// A matching contact replaces the shown number with its display name, keeping the
			// "等N人" suffix for groups.
			Object[] contactInfos = MessagesViewPager.getContactsIdNumberMap().get(ThreadMsgMenuUtil.formatAddress(address));
			if (contactInfos != null) {
				String display_name = (String)contactInfos[1];
				tv_msg_sender.setText(display_name);
				if(group){
					tv_msg_sender.setText(display_name + "等" + address_counts + "人");
				}
			}
			
			CheckBox cb = (CheckBox) mainLayout.findViewById(R.id.cb);

			// Views are recycled, so a new listener for this row is attached before setChecked; if
			// the checkbox state changes, that listener, not the one from the previous row,
			// updates the map and label.
			onCheckedChangeListener = new ThreadOnCheckedChangeListener(
					mainLayout, threadId, cursor.getPosition());
			cb.setOnCheckedChangeListener(onCheckedChangeListener);
			if (choosedDeletedThreadIdsMap.get(threadId) == null) {
				view.setBackgroundColor(threadUnChoosedColor);
				cb.setChecked(false);
			} else {
				view.setBackgroundColor(threadChoosedColor);
				cb.setChecked(true);
			}

			// A saved draft for the thread overrides the snippet and status last, so it wins over
			// the type-based status.
			Draft draft = ThreadMsgMenuUtil.getDraftInfoByThreadID(threadId);
			if (null != draft) {
				tv_msg_title.setText(draft.getBody());
				msgStatus = "草稿";
				tv_msg_status.setText(msgStatus);
				tv_msg_status.setTextColor(msgStatusNormalColor);
			}
		}
	}
	
	/**
	 * Keeps one row's view, thread id and list position so a checkbox change can add or remove
	 * that thread in the selection map.
	 */
	class ThreadOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		ViewGroup vg;
		int threadId;
		int position;
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				ThreadMsgBean tmb = (ThreadMsgBean) msgListView.getAdapter().getItem(position + msgListView.getFooterViewsCount());
				choosedDeletedThreadIdsMap.put(threadId,tmb);
				vg.setBackgroundColor(threadChoosedColor);
			} else {
				choosedDeletedThreadIdsMap.remove(threadId);
				vg.setBackgroundColor(threadUnChoosedColor);
			}
			// Shows the count after the base label, for example deletedContent + " (2)" for two
			// threads, and the bare label when nothing is selected.
			int size = choosedDeletedThreadIdsMap.size();
			if(size == 0){
				delete.setText(deletedContent);
			}else {
				delete.setText(deletedContent+" (" + choosedDeletedThreadIdsMap.size() + ")");
			}
			
		}

		public ThreadOnCheckedChangeListener(ViewGroup vg, int threadId,
				int position) {
			this.vg = vg;
			this.threadId = threadId;
			this.position = position;
		}

	}
}
