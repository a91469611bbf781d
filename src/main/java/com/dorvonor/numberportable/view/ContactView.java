package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.ActivityContactView;
import com.dorvonor.numberportable.util.ContactGroupProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个分组（副号名称或 "main"）的联系人列表，带搜索框。按模式决定点一行时是查看联系人还是勾选：
 * 勾选有变化时给 parentHandler 发 what=1，obj 为所选联系人 id 的列表。
 */
public class ContactView extends LinearLayout {

	/** 查看：点一行打开联系人详情 */
	public static final int SEE_CONTACT = 0;
	/** 组内联系人多选（删除、移到别的组） */
	public static final int OPERATOR_CONTACT = 1;
	/** 不在该组的联系人多选（导入到该组） */
	public static final int IMPORT_CONTACT = 2;
	/** 组内联系人多选（发短信） */
	public static final int MESSAGE_CHOICE_CONTACT = 3;
	/** 所有联系人中选一个 */
	public static final int CALL_MODEL_GROUP_CONTACT = 4;

	public ContactAdapter adapter;
	/** what=1：重新读取列表 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshListView();
			}
		}
	};
	public Cursor cur;
	public EditText editSearch;
	public String whichViceGroup;

	private Activity activity;
	private int model;
	private Handler parentHandler;
	private TextView txtOverlay;
	private ListView listView;
	private LoadingProgressBarView loading;
	/** 该组的联系人，每项 {id, 姓名, 号码} */
	private List<String[]> all = new ArrayList<String[]>();

	public ContactView(Activity activity, int model, String whichViceGroup, Handler parentHandler,
			List<String> choosed, TextView txtOverlay) {
		super(activity);
		this.activity = activity;
		this.model = model;
		this.whichViceGroup = whichViceGroup;
		this.parentHandler = parentHandler;
		this.txtOverlay = txtOverlay;
		setOrientation(VERTICAL);
		editSearch = new EditText(activity);
		editSearch.setHint("搜索");
		editSearch.setSingleLine(true);
		addView(editSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(activity);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		adapter = new ContactAdapter();
		if (choosed != null) {
			adapter.selection.addAll(choosed);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickContact(adapter.shown.get(position));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean scrolling = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolling = scrollState != SCROLL_STATE_IDLE;
				if (!scrolling && ContactView.this.txtOverlay != null) {
					ContactView.this.txtOverlay.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (scrolling && ContactView.this.txtOverlay != null && first < adapter.shown.size()) {
					String name = adapter.shown.get(first)[1];
					ContactView.this.txtOverlay.setText(name.length() > 0 ? name.substring(0, 1) : "");
					ContactView.this.txtOverlay.setVisibility(View.VISIBLE);
				}
			}
		});
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.filter(s.toString());
			}
		});
		loading = new LoadingProgressBarView(activity);
		refreshListView();
	}

	private void onClickContact(String[] row) {
		if (model == SEE_CONTACT) {
			Intent i = new Intent(activity, ActivityContactView.class);
			i.putExtra("contactid", row[0]);
			i.putExtra("groupname", whichViceGroup);
			activity.startActivity(i);
			return;
		}
		if (model == CALL_MODEL_GROUP_CONTACT) {
			adapter.selection.clear();
			adapter.selection.add(row[0]);
		} else if (adapter.selection.contains(row[0])) {
			adapter.selection.remove(row[0]);
		} else {
			adapter.selection.add(row[0]);
		}
		adapter.notifyDataSetChanged();
		if (parentHandler != null) {
			parentHandler.sendMessage(parentHandler.obtainMessage(1, adapter.selection));
		}
	}

	/** 显示读取中的提示，refreshListViewForAdd 读完后关闭 */
	public void openLoading() {
		loading.show(this);
	}

	/** 按分组重新读取联系人 */
	public void refreshListView() {
		Map<String, String[]> contacts = new LinkedHashMap<String, String[]>();
		if (cur != null) {
			cur.close();
		}
		cur = activity.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " ASC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				if (!contacts.containsKey(id)) {
					String name = cur.getString(1) == null ? cur.getString(2) : cur.getString(1);
					contacts.put(id, new String[] { id, name, cur.getString(2) });
				}
			}
		}
		String members = "";
		List<String> viceGroups = ContactGroupProvider.createOrGetVicesGroupId(activity);
		if (whichViceGroup != null && !ContactGroupProvider.MAIN.equals(whichViceGroup)) {
			members = ContactGroupProvider.queryContactFromGroupInGroupTable(
					ContactGroupProvider.queryGroupInGroupTable(whichViceGroup)) + ",";
		} else if (whichViceGroup != null) {
			for (String g : viceGroups) {
				members += ContactGroupProvider.queryContactFromGroupInGroupTable(
						ContactGroupProvider.queryGroupInGroupTable(g));
			}
			members += ",";
		}
		all = new ArrayList<String[]>();
		for (String[] row : contacts.values()) {
			boolean inGroup = members.contains("," + row[0] + ",");
			boolean show;
			if (whichViceGroup == null) {
				show = true;
			} else if (ContactGroupProvider.MAIN.equals(whichViceGroup)) {
				// 主号：不在任何副号分组里的联系人
				show = model == IMPORT_CONTACT ? inGroup : !inGroup;
			} else {
				show = model == IMPORT_CONTACT ? !inGroup : inGroup;
			}
			if (show) {
				all.add(row);
			}
		}
		adapter.filter(editSearch.getText().toString());
	}

	/** 导入或移动之后重新读取，并关闭读取中的提示 */
	public void refreshListViewForAdd() {
		refreshListView();
		loading.hidden();
	}

	/** 联系人列表，selection 为所选联系人的 id */
	public class ContactAdapter extends BaseAdapter {

		public List<String> selection = new ArrayList<String>();
		List<String[]> shown = new ArrayList<String[]>();

		void filter(String key) {
			shown = new ArrayList<String[]>();
			for (String[] row : all) {
				if (key.length() == 0 || row[1].contains(key) || (row[2] != null && row[2].contains(key))) {
					shown.add(row);
				}
			}
			notifyDataSetChanged();
		}

		public void selectAll() {
			for (String[] row : shown) {
				if (!selection.contains(row[0])) {
					selection.add(row[0]);
				}
			}
			if (parentHandler != null) {
				parentHandler.sendMessage(parentHandler.obtainMessage(1, selection));
			}
		}

		public void unSelectAll() {
			selection.clear();
			if (parentHandler != null) {
				parentHandler.sendMessage(parentHandler.obtainMessage(1, selection));
			}
		}

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return Long.parseLong(shown.get(position)[0]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(activity);
				row.setPadding(16, 16, 16, 16);
				CheckBox check = new CheckBox(activity);
				check.setClickable(false);
				check.setFocusable(false);
				check.setVisibility(model == SEE_CONTACT ? View.GONE : View.VISIBLE);
				row.addView(check);
				LinearLayout texts = new LinearLayout(activity);
				texts.setOrientation(VERTICAL);
				texts.addView(new TextView(activity));
				texts.addView(new TextView(activity));
				row.addView(texts);
			}
			String[] data = shown.get(position);
			((CheckBox) row.getChildAt(0)).setChecked(selection.contains(data[0]));
			LinearLayout texts = (LinearLayout) row.getChildAt(1);
			((TextView) texts.getChildAt(0)).setText(data[1]);
			((TextView) texts.getChildAt(1)).setText(data[2]);
			return row;
		}
	}
}
