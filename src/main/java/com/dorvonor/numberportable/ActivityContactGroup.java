/*
 * Shows the user's contact groups in a list and lets them create a group, rename one, or open
 * screens that add or remove its members. Each resume starts a GetNetInfoTask, which binds an
 * empty list to the adapter, queries all groups off the main thread, and fills that list when it
 * finishes. The add and rename dialogs from DialogFactory both post the entered name to one shared
 * handler. The type field, set just before a dialog opens, tells the handler which action to run,
 * and theId carries the group being renamed. clean() in onDestroy drops the views and the adapter,
 * and pending tasks check for that.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.GroupAdapter;
import com.dorvonor.numberportable.Adapter.GroupAdapter.LayoutGroupAdapterBean;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.menu.PopupAddGroup;
import com.dorvonor.numberportable.menu.PopupGroup;
import com.dorvonor.numberportable.util.LoadingProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ActivityContactGroup extends Activity implements
		OnScrollListener {
	ListView grouplist;
	LinearLayout addgroup;
	public View containView;
	/**
	 * Set to this in onCreate before init runs, because init, inflateView and the dialogs all use
	 * it.
	 */
	Activity context;
	GroupAdapter adapter;
	LoadingProgressDialog loading;
	private Dialog dialog;
	DialogFactory addGroupFactory = new DialogFactory();
	DialogFactory modifyGroupFactory = new DialogFactory();
	DialogFactory itemClickFactory = new DialogFactory();
	PopupGroup menuPopupWindow;
	PopupAddGroup popupAddGroup;
	String searchText;

	/**
	 * Values for type; 0 means no dialog has opened yet, so a message would fall to the handler's
	 * default case.
	 */
	public static final int ADD = 1;
	public static final int MODIFY = 2;
	int type = 0;
	/**
	 * Group id kept as a string and parsed with Long.valueOf only when a rename is saved.
	 */
	String theId;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// super runs first, then clean(); a load still running after this finds adapter null and
		// adds nothing.
		clean();
	}

	public void clean() {
		// Hides the keyboard with containView's window token, so this must come before containView
		// is cleared; the adapter's rows are emptied before the reference is dropped.
		InputMethodManager m = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(containView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		containView = null;
		grouplist = null;
		adapter.list.clear();
		adapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		View view = init();
		setContentView(view);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Reloads on every resume, so groups created or changed in the member screens show up on
		// return.
		runAsyncTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public View init() {
		// Builds the layout only while containView is null, so repeat calls return the same view;
		// the adapter made here gets its list later from each task.
		if (containView == null) {
			containView = inflateView(R.layout.layout_group);
			LinearLayout h_back = (LinearLayout) containView
					.findViewById(R.id.back);
			h_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityContactGroup.this.finish();
				}
			});

			grouplist = (ListView) containView.findViewById(R.id.grouplist);

			addgroup = (LinearLayout) containView.findViewById(R.id.addgroup);
			addgroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showAddDialog();
				}
			});

			adapter = new GroupAdapter(context);

		}
		return containView;
	}

	private void HasTheSameGroup() {
		EditText temp = (EditText) dialog.getWindow().findViewById(
				R.id.editTextValue);

		// Puts the failed icon at the right of the open dialog's name field; setCompoundDrawables
		// draws with the bounds already set, so they are taken from the icon's minimum size.
		Drawable draw = getResources().getDrawable(R.drawable.failed);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		temp.setCompoundDrawables(null, null, draw, null);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the typed name; the branch comes from the type field last set by a
			// dialog, not from the message itself.
			switch (type) {
			case ADD:
				String name = (String) msg.obj;
				// A name is rejected with a toast if it is empty, starts with a space (e.g. "
				// team"), or already exists; only the duplicate case also marks the field, and the
				// dialog stays open in all three.
				if ((name == null || name.equals(""))) {
					Toast.makeText(ActivityContactGroup.this.context, "名字不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (name.startsWith(" ")) {
					Toast.makeText(ActivityContactGroup.this.context, "名字不能以空格为开头",
							Toast.LENGTH_SHORT).show();
				} else {

					ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
							ActivityContactGroup.this.context);
					if (contactGroupProvider.checkGroupIsExist(name)) {
						HasTheSameGroup();
						Toast.makeText(getApplicationContext(),
								"不能创建同名分组", Toast.LENGTH_LONG).show();

					} else {
						// The dialog closes only on success; the new row id becomes the groupId
						// string for the member picker, and afterToMianActivity is set true only
						// on this path.
						dialog.dismiss();
						long id = contactGroupProvider
								.createGroupInGroupTable(name);
						Intent iExp = new Intent(
								ActivityContactGroup.this.context,
								ActivityContactGroupAddContact.class);
						Bundle bundle = new Bundle();
						bundle.putString("groupId", String.valueOf(id));
						bundle.putString("titleName", "添加成员");
						bundle.putBoolean("afterToMianActivity", true);
						bundle.putString("selectBtnName", "添加");
						iExp.putExtras(bundle);
						startActivity(iExp);
					}
				}

				break;
			case MODIFY:
				name = (String) msg.obj;

				// An empty name shows a toast but still reaches runAsyncTask below; only a
				// duplicate name breaks out early without reloading.
				if (name == null || name.equals("")) {
					Toast.makeText(ActivityContactGroup.this.context, "名字不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
							ActivityContactGroup.this.context);
					if (contactGroupProvider.checkGroupIsExist(name)) {
						Toast.makeText(getApplicationContext(),
								"不能创建同名分组", Toast.LENGTH_LONG).show();
						break;
					} else {
						contactGroupProvider.updateGroupInGroupTable(
								Long.valueOf(theId), name);
					}
				}
				// A new task binds a fresh list, so the renamed group appears once it loads.
				runAsyncTask();

				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	protected void showAddDialog() {
		// type must be set before the dialog can post its message, or the handler would take the
		// wrong branch.
		type = ADD;
		dialog = addGroupFactory.getDialog1(context, "新建分组",
				"分组名称", "确定", "取消", handler);

	}

	public void runAsyncTask() {
		// Each call makes a new task because an AsyncTask runs only once; the string argument is
		// never read.
		GetNetInfoTask getNetInfoTask = new GetNetInfoTask();
		getNetInfoTask.execute("");
	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	private class GetNetInfoTask extends
			AsyncTask<String, Integer, List<LayoutGroupAdapterBean>> {

		/**
		 * Rows this task shows; item clicks read from this same list, so a position maps to the
		 * row on screen.
		 */
		ArrayList<LayoutGroupAdapterBean> list = new ArrayList<LayoutGroupAdapterBean>();

		@Override
		protected void onPreExecute() {

			// Created by the first task and reused by later ones.
			if (loading == null) {
				loading = new LoadingProgressDialog();
			}
			loading.showProgressDailg("提示", "加载中...", ActivityContactGroup.this.context);
			// Binding the empty list here, on the main thread, clears the old rows at once;
			// results arrive in onPostExecute.
			adapter.setList(list);
			grouplist.setAdapter(adapter);
			grouplist.setOnScrollListener(ActivityContactGroup.this);
			grouplist.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					final LayoutGroupAdapterBean layoutGroupAdapterBean = list
							.get(position);

					OnItemClickListener itemClickListener = new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, final int position, long id) {
							// Positions follow the order of the three labels passed below: 0 opens
							// the add-member screen, 1 the remove-member screen, 2 the rename
							// dialog; the default branch only dismisses.
							switch (position) {
							case 0:
								itemClickFactory.dismissDialog();

								Intent iExp = new Intent(context,
										ActivityContactGroupAddContact.class);
								Bundle bundle = new Bundle();
								bundle.putString("groupId",
										layoutGroupAdapterBean.id);
								bundle.putString("titleName", "添加成员");
								bundle.putString("selectBtnName", "添加");
								iExp.putExtras(bundle);
								startActivity(iExp);
								break;
							case 1:
								itemClickFactory.dismissDialog();
								Intent iExp1 = new Intent(context,
										ActivityContactGroupRemoveContact.class);
								Bundle bundle1 = new Bundle();
								bundle1.putString("groupId",
										layoutGroupAdapterBean.id);
								bundle1.putString("titleName", "删除成员");
								bundle1.putString("selectBtnName", "移除");
								iExp1.putExtras(bundle1);
								startActivity(iExp1);
								break;
							case 2:
								itemClickFactory.dismissDialog();
								showModifyGroupDialog(layoutGroupAdapterBean);
								break;
							default:
								itemClickFactory.dismissDialog();
								break;
							}
						}
					};
					itemClickFactory.getListViewDialog(context,
							layoutGroupAdapterBean.group_NameValue,
							new String[] { "添加成员", "删除成员", "修改名称" }, itemClickListener);
				}

				private void showModifyGroupDialog(final LayoutGroupAdapterBean layoutGroupAdapterBean) {
					// type and theId are set before the dialog opens, so the handler renames this
					// group when the name comes back.
					type = MODIFY;
					theId = layoutGroupAdapterBean.id;
					modifyGroupFactory.getDialog(context, "修改名称",
							layoutGroupAdapterBean.group_NameValue, "确定", "取消",
							handler);
				}
			});

		}

		@Override
		protected List<LayoutGroupAdapterBean> doInBackground(String... params) {

			// 查找出所有分组
			ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
					ActivityContactGroup.this);
			List<GroupBean> groupBeans = contactGroupProvider
					.queryAllGroupInGroupTable();

			// This fills a separate list off the main thread. It is copied into the list bound to
			// the adapter in onPostExecute, on the main thread.
			ArrayList<LayoutGroupAdapterBean> loaded = new ArrayList<LayoutGroupAdapterBean>();
			// The adapter is read once into a local because clean() may null the field meanwhile;
			// if it is already gone, an empty list is returned.
			GroupAdapter groupAdapter = adapter;
			if (groupAdapter != null) {
				groupAdapter.beanChange(loaded, groupBeans);
			}

			return loaded;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(List<LayoutGroupAdapterBean> list) {
			// The progress dialog is closed before the early return, so it does not stay up after
			// the activity is destroyed.
			loading.cancleProgressDialog();
			if (adapter == null) {
				return;
			}
			// An empty result leaves the bound list empty and the view shows no rows.
			if ((list == null) || (list.size() < 1)) {

			} else {

				// Results go into the list the adapter already holds, so notifyDataSetChanged is
				// enough to redraw.
				this.list.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the rows a cancelled load may have left bound to the adapter.
			list.clear();
		}

	}

	/**
	 * Required by OnScrollListener; onPreExecute registers this activity as the list's scroll
	 * listener, but it reacts to nothing.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	public void tread() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

			}
		});
		thread.start();
	}
}
