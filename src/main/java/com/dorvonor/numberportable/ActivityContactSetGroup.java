/*
 * Lets the user pick which contact groups apply, starting from ids passed in, and returns the
 * choice to the caller. Creation runs initIntent, initValue and initUi in that order. The intent
 * supplies the group list, the currently assigned ids and the result code; initValue turns these
 * into one Boolean per row, and initUi hands that same array to the adapter so row clicks flip it
 * in place. save joins the checked ids and names into comma lists for the result intent. The
 * new-group dialog posts the entered name to a Handler, which creates the group and returns it
 * with result code 33.
 */
package com.dorvonor.numberportable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.Adapter.ContactSetGroupAdapter;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分组设置页面
 */
public class ActivityContactSetGroup extends Activity implements View.OnClickListener {
	ArrayList<GroupBean> arrayListGroupBean; // 分组数据
	ContactSetGroupAdapter adapter;
	ListView listViewOption;
	Button buttonBack, buttonSave;
	LinearLayout linearlayout_newgroup;
	TextView textViewTop;
	HashMap<String, String> groupMap; // 分组数据
	/**
	 * Holds one flag per entry of arrayListGroupBean, indexed by list position and shared with the
	 * adapter. It is built only when the group list arrived through the intent.
	 */
	Boolean[] bools; // 默认的全为false
	/**
	 * Starts empty, so initValue's inner loop runs zero times when no ids were passed.
	 */
	String[] groupIds = {};
	ContactGroupProvider cgp;
	/**
	 * Echoed back through setResult on save, so the caller chooses the code; it stays -1 when the
	 * extra is absent.
	 */
	private int resultCode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_contact_set_group);
		init();
		PushAgent.getInstance(this).onAppStart();
	}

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

	/**
	 * 初始化
	 */
	private void init() {
		// The order matters: initValue needs the list and ids from the intent, and initUi needs
		// the flags from initValue.
		initIntent();
		initValue();
		initUi();
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		if (arrayListGroupBean != null) {
			bools = new Boolean[arrayListGroupBean.size()];
			for (int i = 0; i < bools.length; i++) {
				bools[i] = false;
				// A row is checked if its id matches any passed id. For example, groupIds
				// ["2","5"] against groups 1, 2 and 5 gives [false, true, true].
				for (int j = 0; j < groupIds.length; j++) {
					if (TextUtils.equals(arrayListGroupBean.get(i).getGroupId(),
							groupIds[j])) {
						bools[i] = true;
					}
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("WrongViewCast")
	private void initUi() {
		buttonBack = (Button) findViewById(R.id.buttonBack);
		textViewTop = (TextView) findViewById(R.id.textViewTop);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		listViewOption = (ListView) findViewById(R.id.listViewOption);
		adapter = new ContactSetGroupAdapter(arrayListGroupBean, this, bools);
		listViewOption.setAdapter(adapter);
		buttonBack.setOnClickListener(this);
		buttonSave.setOnClickListener(this);
		linearlayout_newgroup = (LinearLayout) findViewById(R.id.linearlayout_newgroup);
		listViewOption
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Flipping the shared array and notifying the adapter is what redraws the
						// checkbox. Nothing is saved until save() runs.
						bools[position] = !bools[position];
						adapter.notifyDataSetChanged();
					}
				});
		linearlayout_newgroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		textViewTop.setText(R.string.select_group);
	}

	/**
	 * 弹出新建分组信息的对话框
	 */
	protected void showAddDialog() {
		DialogFactory addGroupFactory = new DialogFactory();
		addGroupFactory.getDialog(this, "新建分组", "请输入新建分组名称", "确定", "取消",handler);
	}
		private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
					ActivityContactSetGroup.this);
			// msg.obj holds the name typed in the dialog. Null or empty input is ignored, and the
			// screen stays open.
			if (msg.obj != null && !msg.obj.equals("")) {
				// A name that already exists is refused with a toast, so no two groups are created
				// with the same name.
				if (contactGroupProvider.checkGroupIsExist(msg.obj.toString())) {
					Toast.makeText(getApplicationContext(), "不能创建同名分组",
							Toast.LENGTH_LONG).show();
				} else {
					// The new group's row id and its name are returned under result code 33. The
					// screen then finishes without saving the checkbox choices.
					long id = contactGroupProvider
							.createGroupInGroupTable((String) msg.obj);
					Bundle bundle = new Bundle();
					bundle.putString("groupId", String.valueOf(id));
					bundle.putString("groupname", (String) msg.obj);

					Intent intent = new Intent(
							ActivityContactSetGroup.this, ActivityContactEditor1.class);
					intent.putExtras(bundle);
					ActivityContactSetGroup.this.setResult(33, intent);
					finish();
				}
			}
		}
	};

	/**
	 * 初始化bundle数据
	 */
	@SuppressWarnings("unchecked")
	private void initIntent() {
		arrayListGroupBean = (ArrayList<GroupBean>) getIntent()
				.getSerializableExtra("arrayListGroupBean");
		groupMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"groupMap");
		// The assigned ids arrive as one comma-separated string under "id", for example "2,5".
		if (groupMap != null && !TextUtils.isEmpty(groupMap.get("id"))) {
			groupIds = groupMap.get("id").split(",");
		}
		resultCode = getIntent().getIntExtra("resultCode", -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		case R.id.buttonSave:
			save();
			break;
		}
	}

	/**
	 * 保存分组
	 */
	private void save() {
		StringBuffer idBuff = new StringBuffer();
		StringBuffer nameBuff = new StringBuffer();
		// Each checked row appends its id and name, each followed by a comma. For example, groups
		// 1 A, 2 B and 3 C with flags [true, false, true] give "1,3," and "A,C,".
		for (int i = 0; i < bools.length; i++) {
			if (bools[i]) {
				idBuff.append(arrayListGroupBean.get(i).getGroupId());
				nameBuff.append(arrayListGroupBean.get(i).getGroupName());
				idBuff.append(",");
				nameBuff.append(",");
			}
		}
		Intent intent = new Intent();
		// The trailing comma is cut, giving "1,3" and "A,C". With nothing checked, no extras are
		// added and the caller gets an intent with no id or title.
		if (idBuff.length() > 0) {
			intent.putExtra("id", idBuff.substring(0, idBuff.length() - 1));
			intent.putExtra("title", nameBuff.substring(0, nameBuff.length() - 1));
		}
		setResult(resultCode, intent);
		finish();
	}
}
