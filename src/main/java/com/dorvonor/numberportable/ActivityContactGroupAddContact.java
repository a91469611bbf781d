/*
 * Lets the user pick contacts from three tabs (all contacts, groups, recent calls), each shown as
 * a fragment, and then sends the picked set to one of three places chosen by intent extras: a new
 * batch message, number records for a calling id, or the contact group named by groupId. onCreate
 * copies the extras into fields that the fragments and select() later read. The group tab builds
 * groupData and childData on a worker thread, then posts message 1 to the handler, which on the
 * main thread dismisses the loading dialog and shows the expandable list. select() is the exit
 * point; each picked entry is a comma-separated string whose first field is a contact id.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.GroupAdapter;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.dailog.DialogGuide;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityContactGroupAddContact extends BaseFragmentActivity {

	public static final int resultCode = 11;
	Context context;
	public TextView select_all_btn;
	Button contact_btn;
	Button group_btn;
	Button recent_btn;

	String titleName;
	public View containView;
	public String groupId;
	public String selectBtnName;
	public boolean isBatchMSG = false;
	public boolean isRecent = false; // 是否获取最近通话记录的联系人
	public boolean isFuhao = false;
	public boolean afterToMianActivity = false;// 添加成员完之后是否跳转到主界面
	String fuhaoCallingId = null;
	/**
	 * Pre-selected entries, seeded in onCreate from the idNumberName extra; being a set, duplicate
	 * entries collapse to one.
	 */
	public Set<String> contactIds = new HashSet<String>();
	List<String> idNumberName = null;
	private DialogFactory dialogConfig = null;

	//群组相关的变量
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();;// 群数据
	/**
	 * Member maps keyed by the group's position in groupData; a position already present is not
	 * queried again by initData.
	 */
	Map<Integer, List<Map<String, String>>> childData = new HashMap<Integer, List<Map<String, String>>>();;// 组内成员的相关信息

	public boolean isFromCreateMessage;
	DialogGuide loadingDialog;

	@Override
	public InitBean onBaseFragmentActivityCreate() {
		// Tells the base activity which layout and container to use, and makes the all-contacts
		// fragment the first one shown.
		InitBean bean = new InitBean();

		bean.modelNames = new String[] { "model1" };
		bean.modelFirstFragment = new FragmentGroupAddContact();
		bean.containViewLayout = R.layout.layout_group_addgroup;
		bean.fragmentViewLayout = R.id.contentLayout;

		return bean;
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every setting is copied from the launching intent's extras before super.onCreate runs,
		// so anything the base class starts there already sees them.
		Bundle bundle = this.getIntent().getExtras();
		this.groupId = bundle.getString("groupId");
		this.titleName = bundle.getString("titleName");
		this.selectBtnName = bundle.getString("selectBtnName");
		this.isBatchMSG = bundle.getBoolean("isBatchMSG");
		this.afterToMianActivity = bundle.getBoolean("afterToMianActivity");
		this.idNumberName = (List<String>) bundle.get("idNumberName");

		// Created here so the group tab can show it while initData runs.
		updateViceLoading = new DialogGuide(this);

		if (idNumberName != null && idNumberName.size() > 0) {
			for (String temp : idNumberName)
				contactIds.add(temp);
		}
		dialogConfig = new DialogFactory();

		this.fuhaoCallingId = bundle.getString("fuhaoId");
		// Only the presence of the fuhaoId extra switches select() to the calling-id path; an
		// empty string still counts as present here.
		if (this.fuhaoCallingId != null) {
			this.isFuhao = true;
		}
		this.isFromCreateMessage = bundle.getBoolean("isFromCreateMessage",
				false);
		super.onCreate(savedInstanceState);
		context = this;
		TextView title_txtview = (TextView) findViewById(R.id.title_txtview);
		title_txtview.setText(this.titleName);

		select_all_btn = (TextView) findViewById(R.id.select_all_btn); // 全选文本框
		select_all_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle asks the current fragment for its state and swaps the label between
				// select all and cancel select all.
				BaseFragment tempfragment = (BaseFragment) getCurrFragment();
				if (tempfragment.IsAllSelected()) {
					tempfragment.CancelSelectAll();
					select_all_btn.setText("全选");
				} else {
					tempfragment.SelectAll();
					select_all_btn.setText("取消全选");
				}
			}
		});

		Button btn = (Button) findViewById(R.id.select_all_cancel);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every branch ends in finish(); only in add-member mode, with no calling id and
				// afterToMianActivity set, is the main screen opened first.
				if ("添加成员".equals(titleName)) {// 群组添加成员
					if (!TextUtils.isEmpty(fuhaoCallingId)) {
						finish();
					} else {
						if (afterToMianActivity) {
							toMainActivity();
						} else {
							finish();
						}
					}
				}
				finish();
			}
		});

		contact_btn = (Button) findViewById(R.id.contact_btn);
		contact_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isRecent = false;
				// Reuses an existing contacts fragment if the base activity still holds one.
				Fragment fragment = findFragment(FragmentGroupAddContact.class);
				if (fragment == null) {
					fragment = new FragmentGroupAddContact();
				}

				pushFragment(fragment);
				contact_btn.setBackgroundResource(R.drawable.blue_highlight);
				group_btn.setBackgroundResource(R.drawable.blue_highlight2);
				recent_btn.setBackgroundResource(R.drawable.blue_highlight2);

				ChangeSelectStatus();
			}
		});

		group_btn = (Button) findViewById(R.id.group_btn);
		group_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isRecent = false;
				Fragment fragment = findFragment(FragmentLikeExpandableList.class);
				// On first use the group list is loaded off the main thread; highlighting the tab
				// is left to the handler's message 1, which runs after loading.
				if (fragment == null) {
					updateViceLoading.showFreeLoading(getWindowManager(),
							"正在加载分组数据...");
					new Thread() {
						@Override
						public void run() {
							initData();
						}
					}.start();
				} else {
					pushFragment(fragment);
					group_btn.setBackgroundResource(R.drawable.blue_highlight);
					recent_btn
							.setBackgroundResource(R.drawable.blue_highlight2);
					contact_btn
							.setBackgroundResource(R.drawable.blue_highlight2);
				}

				// Runs at once, even while loading, so it reflects whichever fragment is current
				// at that moment.
				ChangeSelectStatus();
			}
		});
		// In batch-message mode the group tab gets a different label.
		if(this.isBatchMSG){
			group_btn.setText("分组");
		}

		recent_btn = (Button) findViewById(R.id.recent_btn);
		recent_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isRecent is set before a fresh FragmentGroupAddContact is pushed, so the same
				// fragment class lists recent-call contacts; no existing instance is reused here.
				isRecent = true;
				Fragment fragment = null;
				if (fragment == null) {
					fragment = new FragmentGroupAddContact();
				}
				pushFragment(fragment);
				recent_btn.setBackgroundResource(R.drawable.blue_highlight);
				group_btn.setBackgroundResource(R.drawable.blue_highlight2);
				contact_btn.setBackgroundResource(R.drawable.blue_highlight2);

				ChangeSelectStatus();
			}
		});

		PushAgent.getInstance(this).onAppStart();
	}

	private void toMainActivity() {
		// Index 2 picks the main screen's tab; CLEAR_TOP with SINGLE_TOP reuses a running main
		// activity and closes the activities above it.
		Intent intent = new Intent(this, ActivityMain.class);
		intent.putExtra("index", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(intent);
	}

	/**
	 * Keeps the select-all label in line with the current fragment after a tab switch.
	 */
	public void ChangeSelectStatus() {
		BaseFragment tempfragment = (BaseFragment) getCurrFragment();
		if (tempfragment.IsAllSelected()) {
			select_all_btn.setText("取消全选");
		} else {
			select_all_btn.setText("全选");
		}
	}

	/**
	 * Runs on a worker thread, so it only fills fields and hands the UI work to the handler.
	 */
	private void initData() {
		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
				context);
		List<GroupBean> group = contactGroupProvider
				.queryAllGroupInGroupTable();

		// With no groups, message 1 is still sent so the loading dialog is dismissed and an empty
		// list is shown.
		if (group == null || (group != null && group.size() <= 0)) {
			handler.sendEmptyMessage(1);
			return;// 数据为空
		}

		// 默认组
		Map<String, String> curGroupMap2 = new HashMap<String, String>();
		groupData.add(curGroupMap2);
		curGroupMap2.put("group_id", "-1");
		curGroupMap2.put("group_text", "未分组");
		for (int i = 0; i < group.size(); i++) {
			GroupBean groupBean = group.get(i);
			// Skips the group being edited, so its own members are not offered for adding to it.
			if(groupBean.getGroupId().equals(groupId)){
				continue;
			}
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put("group_id", groupBean.getGroupId());
			curGroupMap.put("group_text", groupBean.getGroupName());
		}
		for (int groupPosition = 0; groupPosition < groupData.size(); groupPosition++) {
			// This local groupId shadows the field for the rest of the loop.
			String groupId = groupData.get(groupPosition).get("group_id");
			if (childData.get(groupPosition) == null) {
				List<Map<String, String>> children = new ArrayList<Map<String, String>>();
				// The -1 bucket lists contacts whose ids are not among those returned by
				// GetContactIDsByIDS; every other bucket lists that group's members. Both queries
				// are given isFuhao and fuhaoCallingId.
				if (groupId.equals("-1")) {
					String groupsContactids = contactGroupProvider
							.GetContactIDsByIDS(context);
					contactGroupProvider.queryContactByContactIDsNotIn(context,
							groupsContactids, children, isFuhao, fuhaoCallingId);
				} else {
					String contactIds = contactGroupProvider
							.queryContactFromGroupInGroupTable(groupId);
					contactGroupProvider.queryContactByContactIDs(context,
							contactIds, children, isFuhao, fuhaoCallingId);
				}
				childData.put(groupPosition, children);
				Map<String, String> groupMap = groupData.get(groupPosition);
				// Stored as a string because every value in the group map is a string.
				groupMap.put("group_size", children.size() + "");
			}
		}

		handler.sendEmptyMessage(1);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, where
	 * pushing fragments and dismissing dialogs must happen.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateViceLoading.dismiss();
				Fragment fragment = new FragmentLikeExpandableList();
				pushFragment(fragment);
				group_btn.setBackgroundResource(R.drawable.blue_highlight);
				recent_btn.setBackgroundResource(R.drawable.blue_highlight2);
				contact_btn.setBackgroundResource(R.drawable.blue_highlight2);

				break;

			default:
				break;
			}
		}

	};

	
	private DialogGuide updateViceLoading;
	
	/**
	 * Example: "0,Ann,12345" adds "0" to ids and "Ann:12345" to numbers, while "57,Bob,555" only
	 * adds "57". Every first field, including "0", goes into contactids, so all manual entries
	 * count as one id.
	 */
	public void select(Set<String> sels, Activity activity) {
		
		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
				context);
		Set<String> contactids = new HashSet<String>();
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> numbers = new ArrayList<String>();
		for(String s : sels){
			String[] temp = s.split(",");
			if(temp!=null && temp.length>0){
				String contactId = temp[0];
				if(contactId.equals("0")){
					String name = temp[1];
					String number = temp[2];
					ids.add("0");
					numbers.add(name+":"+number);
				}
				contactids.add(contactId);
			}
		}
		// Turns the id set into the single string form the provider queries take.
		String contactIDs = contactGroupProvider
				.changeContactIDs(contactids);
		if (isBatchMSG) {
			if (contactids.size() >= 1) {
				// The limit applies to distinct ids in contactids: 99 pass, 100 show the notice
				// and stop without leaving the screen.
				if (contactids.size() > 99) {
					contactIDs.substring(1, contactIDs.length() - 1);
					dialogConfig.getDialog(context, "温馨提示",
							"群发短信限制100人上限,请重新选择！",
							"我知道了", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogConfig.dismissDialog();
								}
							});
					return;
				}

				HashMap<String, ArrayList<String>> hm = ContactProvider
						.getNumbersByContactIds(context, contactIDs);
				ArrayList<String> ids1 = hm.get("chooseContactID");
				ArrayList<String> numbers1 = hm.get("chooseContactList");
				// ids1 and numbers1 are the very lists stored in hm, so appending the manual
				// entries here also changes what GotoMessage receives from hm.
				ids1.addAll(ids);
				numbers1.addAll(numbers);
				HashMap<String, ArrayList<String>> hm1 = new HashMap<String, ArrayList<String>>();
				hm1.put("chooseContactID", ids1);
				hm1.put("chooseContactList", numbers1);
				GotoMessage(hm);
				
			}
		} else if (isFuhao) {
			//AddMenberToFuhaoTask
			AddMenberToFuhaoTask addMenberToFuhaoTask = new AddMenberToFuhaoTask();
			// The calling-id path needs the raw entries, because name and number are parsed from
			// them; the group path below only needs contact ids.
			addMenberToFuhaoTask.sels=sels;
			addMenberToFuhaoTask.activity=activity;
			// The execute arguments are not read by either task's doInBackground.
			addMenberToFuhaoTask.execute(new String[]{""," " });
			
		} else {
			AddMenberToGroupTask addMenberToGroupTask = new AddMenberToGroupTask();
			addMenberToGroupTask.sels=contactids;
			addMenberToGroupTask.activity=activity;
			addMenberToGroupTask.execute(new String[]{""," " });
		}
	}

	private void GotoMessage(HashMap<String, ArrayList<String>> hm) {
		Intent intent = new Intent(context, ActivityCreateMessage.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("chooseContactList",
				hm.get("chooseContactList"));
		bundle.putStringArrayList("chooseContactID", hm.get("chooseContactID"));
		intent.putExtras(bundle);
		// When launched from the message editor, the picks go back as a result with code 0;
		// otherwise a new editor is opened. This screen finishes in both cases.
		if (isFromCreateMessage) {
			this.setResult(0, intent);
		}else{
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		this.clean();
		super.onDestroy();
	}
	
	/**
	 * Shows the saving dialog on the main thread, writes each entry's number record in the
	 * background, then dismisses the dialog and closes the given activity.
	 */
	private class AddMenberToFuhaoTask extends
	AsyncTask<String, Integer, List<GroupAdapter.LayoutGroupAdapterBean>> {
		public Set<String> sels;
		public Activity activity;
		FuHaoDBContentResolver fuHaoDBContentResolver = new FuHaoDBContentResolver(
				context);

		@Override
		protected void onPreExecute() {
			// loadingDialog is an activity field shared by both tasks and created only on first
			// use.
			if (loadingDialog == null) {
				loadingDialog = new DialogGuide(activity);
			}
			String content = "保存中...";
			loadingDialog.showFreeLoading(getWindowManager(), content);
		}

		@Override
		protected List<GroupAdapter.LayoutGroupAdapterBean> doInBackground(
				String... params) {
			for (String s : sels) {
				String[] temp = s.split(",");
				// Entries that do not split into exactly id, name and number are skipped.
				if(temp!=null && temp.length==3){
					String contactId = temp[0];
					String number = temp[2];
					String name = temp[1];
					FuHaoBean bean = new FuHaoBean();
					bean.setCallingId(fuhaoCallingId);
					bean.setContactNumber(number);
					bean.setContactName(name);
					bean.setContactId(contactId);
					if (bean != null) {
						// The old record for the number is always deleted first; a calling id of
						// "-1" stops here, so the number's assignment is only removed.
						fuHaoDBContentResolver.deleteFuHao(number);
						if (Integer.valueOf(fuhaoCallingId) > -1) {
							fuHaoDBContentResolver.insert(bean);
							// With a calling id of 0 or more, a new record is inserted and the
							// contact's number is rewritten using the prefix from
							// GlobalData.getVicePre.
							ContactUtil.changNumberByNumber(ActivityContactGroupAddContact.this, number, GlobalData.getVicePre(fuhaoCallingId,number));
						}
					}
				}
				
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(
				List<GroupAdapter.LayoutGroupAdapterBean> list) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			// Finishes the activity handed to select(), which may be a different one from this
			// activity.
			activity.finish();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private class AddMenberToGroupTask extends
	AsyncTask<String, Integer, List<GroupAdapter.LayoutGroupAdapterBean>> {
		public Set<String> sels;
		public Activity activity;
		ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
				context);

		@Override
		protected void onPreExecute() {
			if (loadingDialog == null) {
				loadingDialog = new DialogGuide(activity);
			}
			String content = "保存中...";
			loadingDialog.showFreeLoading(getWindowManager(), content);
		}

		@Override
		protected List<GroupAdapter.LayoutGroupAdapterBean> doInBackground(
				String... params) {
			for (String contactId : sels) {
				// Each id string is parsed as an int, so a manual "0" entry is passed to the group
				// as contact 0.
				int id = Integer.valueOf(contactId);
				contactGroupProvider.addContactToGroupInGroupTable(id, groupId);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(
				List<GroupAdapter.LayoutGroupAdapterBean> list) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// In add-member mode the main screen is opened before the given activity finishes.
			if ("添加成员".equals(titleName)) {// 群组添加成员
				toMainActivity();
			}
			activity.finish();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
