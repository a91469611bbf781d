/*
 * Shows the contacts filed under one calling id and lets the user move the checked ones to another
 * id or take them out of the number table. The id comes from the launching Intent: "0" is the main
 * number, "-1" is the ungrouped list, and anything else is a vice number. Each onResume loads the
 * contacts on a background task and hands them to the fragment's adapter. select builds the list
 * of target ids and shows a picker dialog. On confirm, viceContactMove rewrites the rows on a
 * worker thread and reports back through handler, which sets the result and finishes the activity.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.GroupAdapter;
import com.dorvonor.numberportable.bean.SelectContact;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.menu.PopupFuhaoList1;
import com.dorvonor.numberportable.menu.PopupFuhaoListAdapter1;
import com.dorvonor.numberportable.provider.NumberNameProvider;
import com.dorvonor.numberportable.util.GlobalData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Hosts a single FragmentGroupAddContact1. The title bar, select-all buttons and move dialog all
 * act on that fragment's adapter and checked set.
 */
public class ActivityFuHaoContactList1 extends BaseFragmentActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Result code sent to the caller when a move finishes; the "update" boolean extra travels with
	 * it.
	 */
	public static final int RESULT_FUHAO_LIST_UPDATE = 123;
	public View containView;

	String titleName;
	TextView titleView;
	public boolean isBatchMSG = false;
	public boolean isRecent = false;
	/**
	 * Calling id whose contacts are listed. It must be non-null, because getTitleName, select and
	 * the loader all call equals on it or compare it.
	 */
	public String fuhaoCallingId;

	TextView title_txtview;

	public String selectBtnName;

	RelativeLayout title_view_layout;

	LinearLayout title_linearlayout_view;
	Button select_all_btn;
	Button select_all_cancel;

	private FragmentGroupAddContact1 fgac;

	/**
	 * Target id picked in the move dialog. The empty string means nothing has been picked, and
	 * "-1" means remove the numbers from the table.
	 */
	public String selectViceCallingId = "";

	Context context;
	BaseFragmentActivity.InitBean initBean = new BaseFragmentActivity.InitBean();
	public ArrayList<SelectContact> selectContacts = new ArrayList<SelectContact>();
	PopupFuhaoList1 popupFuhaoList;
	ViewPager viewPager;
	/**
	 * The counters below are written by select and by the worker thread; count is also copied into
	 * the fragment at creation.
	 */
	boolean isFirst = true;
	boolean  isShow = false;
	int count = 0;
	int updatNum = 0;// 选中修改的联系人数量
	/**
	 * Contact ids parsed from the last selection, rebuilt on each select call.
	 */
	ArrayList<String> contactids;

	/**
	 * Builds the single fragment and copies count and titleName into it, so onCreate has to read
	 * those extras before calling super.onCreate.
	 */
	@Override
	public InitBean onBaseFragmentActivityCreate() {
		initBean.modelNames = new String[] { "model1" };
		fgac = new FragmentGroupAddContact1();
		fgac.count = count;
		fgac.title = titleName;
		System.out.println("titleName2=" + titleName);
		System.out.println("fgac.title2=" + fgac.title);
		initBean.modelFirstFragment = fgac;
		initBean.containViewLayout = R.layout.layout_fuhao_contactlist;
		initBean.fragmentViewLayout = R.id.contentLayout;
		return initBean;

	}

	@Override
	protected void onDestroy() {
		// Releases base-class resources before the activity is torn down, the same call the back
		// button makes before finishing.
		clean();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so members added in the add-member screen show up when the user
		// comes back.
		runAsyncTask();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The launching Intent must carry extras; without them, getString is called on a null
		// Bundle.
		Bundle bundle = this.getIntent().getExtras();
		fuhaoCallingId = bundle.getString("fuhaoCallingId");
		titleName = bundle.getString("titleName");
		System.out.println("titleName1=" + titleName);
		count = bundle.getInt("count");
		selectBtnName = bundle.getString("selectBtnName");
		selectBtnName = "更改为";
		selectContacts = (ArrayList<SelectContact>) bundle
				.getSerializable("selectContacts");

		// Runs after the extras are read; see onBaseFragmentActivityCreate for why that order
		// matters.
		super.onCreate(savedInstanceState);
		context = this;

		titleView = (TextView) findViewById(R.id.tvTitle);

		title_txtview = (TextView) findViewById(R.id.title_txtview);
		// Shows a label for the id rather than the raw id; see getTitleName.
		title_txtview.setText(getTitleName(fuhaoCallingId));
		/** 返回 */
		ImageButton btn = (ImageButton) findViewById(R.id.back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clean();
				finish();
			}
		});

		ImageButton add = (ImageButton) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加副号成员
				Intent iExp = new Intent(context,
						ActivityContactGroupAddContact.class);
				Bundle bundle = new Bundle();
				// Passes the current id as a string so the add screen knows which group to add
				// members to.
				bundle.putString("fuhaoId", "" + fuhaoCallingId);
				String title = "添加成员";
				bundle.putString("titleName", title);
				String add = "添    加";
				bundle.putString("selectBtnName", add);
				iExp.putExtras(bundle);
				startActivity(iExp);
			}
		});

		title_view_layout = (RelativeLayout) this
				.findViewById(R.id.title_view_layout);
		title_linearlayout_view = (LinearLayout) this
				.findViewById(R.id.title_linearlayout_view);
		Button select_all_cancel = (Button) this
				.findViewById(R.id.select_all_cancel);
		Button select_all_btn = (Button) this.findViewById(R.id.select_all_btn);
		// Select-all and select-none both act on the fragment's adapter and then refresh the
		// fragment's count text.
		select_all_btn.setTag("false");
		select_all_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fgac.getAdapter().selectAllCheckBox();
				fgac.refreshBtnTxtCount();
			}
		});

		select_all_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fgac.getAdapter().disSelectAllCheckBox();// 全不选择
				fgac.refreshBtnTxtCount();
			}
		});
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	/**
	 * Maps an id to a heading. "0" gives the main-number label, "-1" gives the ungrouped label,
	 * and any other id gets the vice prefix plus the id, so "5" becomes 副号5.
	 */
	public String getTitleName(String id) {
		String name = null;
		if (id.equals("0")) {
			name = "主号";
		} else {
			if (id.equals("-1")) {
				name = "未分组";

			} else {
				name = "副号" + id;
			}
		}
		return name;
	}

	DialogFactory df;

	// 选择
	public void select(final Set<String> sels, Activity activity) {
		// Each entry of sels is expected as "contactId,name,number". updatNum is the raw entry
		// count, including entries that fail to parse.
		updatNum = 0;
		updatNum = sels.size();
		contactids = new ArrayList<String>();
		final Set<String> numbers = new HashSet<String>();
		Iterator<String> it = sels.iterator();
		while (it.hasNext()) {
			String contactId_name_number = it.next();
			// Only entries that split into exactly three parts are parsed. "12,Ann,555" gives
			// contact id "12" and number "555". A name that contains a comma yields four parts, so
			// the whole string is kept as the id instead.
			String[] temp = contactId_name_number.split(",");
			if (null != temp && temp.length == 3) {
				String contactId = temp[0];
				String number = temp[2];
				contactids.add(contactId);
				numbers.add(number);
				continue;

			}
			contactids.add(contactId_name_number);
		}
		final List<PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean> list = new ArrayList<PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean>();
		List<ViceNumberInfo> viceNumberList = NumberNameProvider
				.query(context);
		// Cleared so an earlier pick cannot carry over; confirming without choosing a row then
		// leads to message 1.
		selectViceCallingId = "";
		// The ungrouped target is offered first, but not when the list being viewed is already the
		// ungrouped one.
		if (!fuhaoCallingId.equals("-1")) {
			PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean dialogFuhaoListAdapterBean2 = new PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean();
			dialogFuhaoListAdapterBean2.id = "-1";
			dialogFuhaoListAdapterBean2.fuhao_Name_TxtValue = "未分组";
			dialogFuhaoListAdapterBean2.fuhao_Number_TxtValue = "";
			list.add(dialogFuhaoListAdapterBean2);
		}
		// Adds every known number except the current id as a target. Id "0" is labelled as the
		// main number and the rest get the vice prefix.
		for (ViceNumberInfo vice : viceNumberList) {
			PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean dialogFuhaoListAdapterBean = new PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean();
			dialogFuhaoListAdapterBean.id = vice.CallingID;
			dialogFuhaoListAdapterBean.fuhao_Name_TxtValue = "0"
					.equals(vice.CallingID) ? "主号" : "副号" + vice.CallingID;
			dialogFuhaoListAdapterBean.fuhao_Number_TxtValue = vice.Number;
			if (!fuhaoCallingId.equals(vice.CallingID)) {
				list.add(dialogFuhaoListAdapterBean);
			}
		}

		// The dialog title includes the number of selected entries; for three entries it reads "
		// 把3个联系人默认联系号码设置为".
		final String title = " 把" + sels.size() + "个联系人默认联系号码设置为";

		// With an empty selection, only a toast is shown and no dialog opens.
		if (sels.size() < 1) {// 小于一条记录的情况下
			Toast.makeText(context, "您没有选择相应号码，请重新选择.", Toast.LENGTH_SHORT)
					.show();

		} else {
			df = new DialogFactory();
			// 加载主副号列表
			df.getDialogFuhaoList(context, title, list, new View.OnClickListener() {
				public void onClick(View v) {
					// The confirm button shows the shared loading dialog before the worker starts.
					// Message 0 or 1 later dismisses it.
					if (loadingDialog == null) {
						loadingDialog = new DialogGuide(context);
					}
					loadingDialog.showFreeLoading(getWindowManager(), "加载中...");
					// The move runs on its own thread, so the check below runs right away, before
					// any rows change.
					viceContactMove(sels);

					if (selectViceCallingId.equals("")) {
						handler.sendEmptyMessage(1);
					} else {

						df.dismissDialog();
					}

				}

			}, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row positions match the order of list, so the picked bean's id becomes the
					// target.
					PopupFuhaoListAdapter1.DialogFuhaoListAdapterBean bean = list.get(position);
					selectViceCallingId = bean.id;
				}
			});

		}

	}

	/**
	 * Built on the UI thread, so messages sent from viceContactMove's worker thread are handled on
	 * the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 means the move finished. It reports success, closes the loading dialog,
			// returns the result code and finishes.
			case 0:
				Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent intent = new Intent();
				// The flag is true whenever at least one entry was selected.
				intent.putExtra("update", updatNum > 0 ? true : false);
				setResult(RESULT_FUHAO_LIST_UPDATE, intent);
				finish();
				break;
			// Message 1 means no target was chosen. It only shows a toast and closes the loading
			// dialog, so the picker stays usable.
			case 1:
				Toast.makeText(context, "您没有选择相应副号", Toast.LENGTH_SHORT)
						.show();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			}

		}
	};

	/**
	 * An AsyncTask form of the move. It deletes each number together with its contact id before
	 * reinserting, whereas viceContactMove deletes by number alone.
	 */
	class ViceContactMoveToTask extends
			AsyncTask<String, Integer, List<GroupAdapter.LayoutGroupAdapterBean>> {
		/**
		 * Both fields must be assigned before execute: doInBackground iterates sels, and
		 * onPostExecute calls activity.finish().
		 */
		public Activity activity;
		public Set<String> sels;
		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
				context);

		@Override
		protected void onPreExecute() {
			if (loadingDialog == null) {
				loadingDialog = new DialogGuide(ActivityFuHaoContactList1.this);
			}
			loadingDialog.showFreeLoading(((Activity) context)
					.getWindowManager(), "加载中...");

		}

		@Override
		protected List<GroupAdapter.LayoutGroupAdapterBean> doInBackground(String... params) {
			// With no target picked, nothing is written, but onPostExecute still reports success.
			if (!selectViceCallingId.equals("")) {
				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
						context);
				for (String contactId_name_number : sels) {
					String[] temp = contactId_name_number.split(",");
					if (null != temp && temp.length == 3) {
						String contactId = temp[0];
						String number = temp[2];
						String name = temp[1];
						// For a real target, the old row is removed and a new row is written with
						// the chosen id. For "-1", the row is only removed.
						if (!selectViceCallingId.equals("-1")) {// 选择的副号id不等于-1,修改到副号
							fuHaoDBContentResolver.deleteFuHao(number,
									contactId);
							FuHaoBean bean = new FuHaoBean();
							bean.setCallingId(selectViceCallingId);
							bean.setContactNumber(number);
							bean.setContactName(name);
							bean.setContactId(contactId);
							fuHaoDBContentResolver.insert(bean);
						} else {// 选择的副号id等于-1，代表删除该副号号码
							// 从数据库中删除
							fuHaoDBContentResolver.deleteFuHao(number,
									contactId);
						}
						// Counts each parsed entry; entries without three parts are skipped and
						// not counted.
						count++;

					}

				}

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Mirrors handler case 0: toast, close the loader, set the result code with the update
		 * flag, then finish.
		 */
		@Override
		protected void onPostExecute(List<GroupAdapter.LayoutGroupAdapterBean> list) {
			Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putExtra("update", updatNum > 0 ? true : false);
			setResult(RESULT_FUHAO_LIST_UPDATE, intent);
			activity.finish();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Runs the database changes off the UI thread and always ends by posting message 0 or message
	 * 1 to handler.
	 */
	private void viceContactMove(final Set<String> sels) {
		new Thread() {
			public void run() {

				if (!selectViceCallingId.equals("")) {
					FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
							context);
					for (String contactId_name_number : sels) {
						String[] temp = contactId_name_number.split(",");
						if (null != temp && temp.length == 3) {
							String contactId = temp[0];
							String number = temp[2];
							String name = temp[1];
							if (!selectViceCallingId.equals("-1")) {// 选择的副号id不等于-1,修改副号
								// Removes every existing row for this number before inserting, so
								// the number ends up under only the chosen id.
								fuHaoDBContentResolver.deleteFuHao(number);
								FuHaoBean bean = new FuHaoBean();
								bean.setCallingId(selectViceCallingId);
								bean.setContactNumber(number);
								bean.setContactName(name);
								bean.setContactId(contactId);
								fuHaoDBContentResolver.insert(bean);
							} else {// 选择的副号id等于-1，代表删除该副号号码
								// 从数据库中删除号码
								fuHaoDBContentResolver.deleteFuHao(number);
							}
							// Incremented on the worker thread. It counts entries processed, not
							// rows deleted.
							count++;

						}

					}
					// Posted after all entries are handled, so the finish in case 0 happens only
					// once the writes are done.
					handler.sendEmptyMessage(0);

				} else {
					// No target picked: no rows are touched.
					handler.sendEmptyMessage(1);
				}
			}
		}.start();

	}

	/**
	 * Forwards the two lists stored under "chooseContactList" and "chooseContactID" to the message
	 * screen, then closes this one.
	 */
	public void GotoMessage(HashMap<String, ArrayList<String>> hm) {// 发送消息

		Intent intent = new Intent(context, ActivityCreateMessage.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("chooseContactList",
				hm.get("chooseContactList"));
		bundle.putStringArrayList("chooseContactID", hm.get("chooseContactID"));

		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	/**
	 * Inflates without a parent, so layout params from the root element are not applied until the
	 * caller attaches the view.
	 */
	public View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	///// 获取联系人部分
	public void runAsyncTask() {
		// A new task is created each time, because an AsyncTask instance can only be executed
		// once.
		GetNetInfoTask getNetInfoTask = new GetNetInfoTask();
		getNetInfoTask.execute("");
	}

	/**
	 * In checkbox mode, the normal title bar is swapped for the selection bar and the checked
	 * count is shown, for example "已选2个". Otherwise the normal title bar comes back.
	 */
	public void ChangeTitle(boolean ischeckboxchoice, int size) {
		if (ischeckboxchoice) {
			title_linearlayout_view.setVisibility(View.GONE);
			title_view_layout.setVisibility(View.VISIBLE);
			titleView.setText("已选" + size + "个");
		} else {
			title_linearlayout_view.setVisibility(View.VISIBLE);
			title_view_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * One loading dialog shared by the loader, the move dialog and the move task; it is created
	 * lazily on first use.
	 */
	DialogGuide loadingDialog = null;

	/**
	 * 获取联系人任务
	 * 
	 */
	private class GetNetInfoTask extends
			AsyncTask<String, Integer, ArrayList<SelectContact>> {

		@Override
		protected void onPreExecute() {
			if (loadingDialog == null) {
				loadingDialog = new DialogGuide(ActivityFuHaoContactList1.this);
			}
			String content = "加载中...";
			loadingDialog.showFreeLoading(getWindowManager(), content);
		}

		/**
		 * Holds the last loaded result, which is also what doInBackground returns.
		 */
		ArrayList<SelectContact> list;

		@Override
		protected ArrayList<SelectContact> doInBackground(String... params) {
			Cursor cursor = null;
			// The ungrouped view reads the contacts that are not in the number table, after
			// refreshing that table. Any other id reads that id's rows from the number table.
			if (TextUtils.equals("-1", fuhaoCallingId)) {// 查询联系人表，而不是主副号表
				ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
						context);
				contactGroupProvider.refreshFuhaoTable();// 刷新副号表

				// The provider returns a map, and the cursor is taken from its "cursor" key.
				cursor = (Cursor) contactGroupProvider
						.fuhaoContactsNotIn(null).get("cursor");
				list = setSelectContactListValue(cursor, fuhaoCallingId);
			} else {
				// 查询联系人，再查询主副号列表，并且筛选一遍
				FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
						context);
				cursor = fuHaoDBContentResolver
						.queryFuHaoByCallingIdOfContartAndStranger(fuhaoCallingId);

				list = setSelectContactListValue1(cursor, fuhaoCallingId);
			}
			return list;
		}

		private ArrayList<SelectContact> setSelectContactListValue1(
				Cursor cur, String cellId) {
			ArrayList<SelectContact> b = new ArrayList<SelectContact>();
			SelectContact s = null;
			if (cur != null) {// 查询联系人，再查询主副号列表，并且筛选一遍
				while (cur.moveToNext()) {

					s = new SelectContact();
					// Each row carries only a number. Name, photo, id and sort key are filled from
					// the global number map when the number is found there.
					s.contactNumber = cur.getString(cur
							.getColumnIndex("contact_number"));
					// The code reads array slots as 0 contact id, 1 name, 2 photo id and 3 sort
					// key; slots 0 and 2 must parse as integers.
					Object[] strs = GlobalData.contactsIdNumberMap
							.get(s.contactNumber);
					if (strs != null) {
						// An empty sort key or name falls back to the number, and so does a number
						// missing from the map, so every row has something to display and sort by.
						s.photo_id = Integer.parseInt("" + strs[2]);
						String py = "" + strs[3];
						if (TextUtils.isEmpty(py)) {
							s.contactPinyin = s.contactNumber;
						} else {
							s.contactPinyin = py;
						}
						s.contact_id = Integer.parseInt("" + strs[0]);
						String name = "" + strs[1];
						if (TextUtils.isEmpty(name)) {
							s.conatactName = s.contactNumber;
						} else {
							s.conatactName = name;
						}
					} else {
						s.conatactName = s.contactNumber;
						s.contactPinyin = s.contactNumber;
					}

					s.calling_id = cellId;
					// Both optional columns write the same field, so when both exist the name
					// column wins over the number column.
					if (cur.getColumnIndex("fu_hao_number") != -1) {
						s.fuhaonameValue = cur.getString(cur
								.getColumnIndex("fu_hao_number"));
					}
					if (cur.getColumnIndex("fu_hao_name") != -1) {
						s.fuhaonameValue = cur.getString(cur
								.getColumnIndex("fu_hao_name"));
					}

					b.add(s);
				}
			}
			// Closed here after reading, so the caller does not need to close the cursor.
			if (cur != null) {
				cur.close();
			}

			return b;
		}

		/**
		 * Maps contacts-provider columns directly: photo_id, contact_id, display_name, data1 for
		 * the number, and sort_key for ordering.
		 */
		private ArrayList<SelectContact> setSelectContactListValue(
				Cursor cur, String cellId) {
			ArrayList<SelectContact> b = new ArrayList<SelectContact>();
			SelectContact s = null;
			if (cur != null) {

				while (cur.moveToNext()) {
					s = new SelectContact();
					s.photo_id = cur.getInt(cur
							.getColumnIndex("photo_id"));
					s.contact_id = cur
							.getInt(cur
									.getColumnIndex("contact_id"));
					s.conatactName = cur
							.getString(cur
									.getColumnIndex("display_name"));
					s.contactNumber = cur.getString(cur
							.getColumnIndex("data1"));
					s.contactPinyin = cur
							.getString(cur
									.getColumnIndex("sort_key"));
					s.calling_id = cellId;
					b.add(s);
				}
			}
			if (cur != null) {
				cur.close();
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(ArrayList<SelectContact> list) {
			// The loader is dismissed before the adapter is filled.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null result leaves the fragment's current adapter untouched.
			if (list != null) {
				((FragmentGroupAddContact1) initBean.modelFirstFragment)
						.initAdapter(list);
			}
		}
	}

}
