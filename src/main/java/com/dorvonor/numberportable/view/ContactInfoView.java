package com.dorvonor.numberportable.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.numberportable.ActivityContactSetGroup;
import com.dorvonor.numberportable.ActivityDefaultsCallNumberSetType;
import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ContactContent;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.GroupBean;
import com.dorvonor.numberportable.contactProvider.GuideProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.resolver.ContactContentResolver;
import com.dorvonor.numberportable.util.CallPhone;
import com.dorvonor.numberportable.util.ContactOperate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人详情：号码（点击呼叫，右侧发短信）、默认呼出号码、分组、铃声。
 * 结果由所在界面转回：999 默认号码（notifyDataSetChangedOfPhoneAdapter），997 分组（setGroupSelect），998 铃声
 */
public class ContactInfoView {

	public static final int REQUEST_DEFAULT_NUMBER = 999;
	public static final int REQUEST_GROUP = 997;
	public static final int REQUEST_RING = 998;

	private Activity activity;
	private long contactId;
	private Class<?> defaultsCallNumberSetClass;
	private Button zhuhaoTakeOff;
	private ContactContent cc;
	private View view;
	private LinearLayout phonesLayout;
	private TextView groupText;

	/**
	 * @param defaultsCallNumberSetClass 联系人有多个号码时设置默认号码的界面
	 * @param number 详情页的主号码
	 * @param zhuhaoTakeOff 主号已关闭的提示，号码默认用主号呼出时显示
	 */
	public ContactInfoView(Activity activity, long contactId, Class<?> defaultsCallNumberSetClass, String number,
			Button zhuhaoTakeOff) {
		this.activity = activity;
		this.contactId = contactId;
		this.defaultsCallNumberSetClass = defaultsCallNumberSetClass;
		this.zhuhaoTakeOff = zhuhaoTakeOff;
		this.cc = new ContactContentResolver(activity).prepare(contactId);
		this.view = LayoutInflater.from(activity).inflate(R.layout.view_contact_view, null);
		phonesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPhones);
		groupText = (TextView) view.findViewById(R.id.textViewGroup);
		if (TextUtils.isEmpty(cc.groupMap.get("id"))) {
			loadGroups();
		}
		groupText.setText(cc.groupMap.get("title"));
		if (TextUtils.isEmpty(cc.ringMap.get("url"))) {
			Cursor c = activity.getContentResolver().query(Contacts.CONTENT_URI,
					new String[] { Contacts.CUSTOM_RINGTONE }, Contacts._ID + "=?",
					new String[] { String.valueOf(contactId) }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					cc.ringMap.put("url", c.getString(0));
				}
				c.close();
			}
		}
		((TextView) view.findViewById(R.id.textViewRing)).setText(ringName(cc.ringMap.get("url")));
		view.findViewById(R.id.linearLayoutDefaultsCallNumber).setOnClickListener(clickListener);
		view.findViewById(R.id.linearLayoutGroup).setOnClickListener(clickListener);
		view.findViewById(R.id.linearLayoutRing).setOnClickListener(clickListener);
		showPhones();
	}

	/** 联系人所在的分组：groupMap 的 id、tempId（逗号分隔的分组id）和 title（分组名） */
	private void loadGroups() {
		ContactGroupProvider provider = new ContactGroupProvider(activity);
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (GroupBean group : provider.queryAllGroupInGroupTable()) {
			String members = provider.queryContactFromGroupInGroupTable(group.getGroupId()) + ",";
			if (members.contains("," + contactId + ",")) {
				ids.append(ids.length() > 0 ? "," : "").append(group.getGroupId());
				names.append(names.length() > 0 ? "," : "").append(group.getGroupName());
			}
		}
		cc.groupMap.put("id", ids.toString());
		cc.groupMap.put("tempId", ids.toString());
		cc.groupMap.put("title", names.toString());
	}

	public View getView() {
		return view;
	}

	private void showPhones() {
		phonesLayout.removeAllViews();
		boolean byMain = false;
		for (HashMap<String, String> map : cc.phoneList) {
			final String number = map.get("number");
			View row = LayoutInflater.from(activity).inflate(R.layout.item_contact_info_phone, phonesLayout, false);
			((TextView) row.findViewById(R.id.textViewPhoneNumberType)).setText(map.get("phoneType"));
			((TextView) row.findViewById(R.id.textViewPhoneNumber)).setText(number);
			((TextView) row.findViewById(R.id.textViewCallSim)).setText(map.get("callSim"));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CallPhone(activity).callNumber(number, 2, false);
				}
			});
			row.findViewById(R.id.imageViewSendnews).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("contactName", cc.nameMap.get("firstName"));
					bundle.putString("address", number);
					ContactOperate.GotoMessage(activity, bundle);
				}
			});
			phonesLayout.addView(row);
			byMain |= "0".equals(map.get("callSimId"));
		}
		if (zhuhaoTakeOff != null) {
			zhuhaoTakeOff.setVisibility(byMain && !GuideProvider.getMainNumberState(activity) ? View.VISIBLE
					: View.GONE);
		}
	}

	private String ringName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "默认铃声";
		}
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(url));
			return ringtone == null ? url : ringtone.getTitle(activity);
		} catch (RuntimeException e) {
			// 铃声已不在媒体库中
			return url;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.linearLayoutDefaultsCallNumber) {
				if (cc.phoneList.isEmpty()) {
					Toast.makeText(activity, "请加添电话号码", Toast.LENGTH_SHORT).show();
				} else if (cc.phoneList.size() == 1) {
					Intent intent = new Intent(activity, ActivityDefaultsCallNumberSetType.class);
					intent.putExtra("number", cc.phoneList.get(0).get("number"));
					intent.putExtra("index", 0);
					intent.putExtra("name", cc.nameMap.get("firstName"));
					intent.putExtra("phoneList", cc.phoneList);
					intent.putExtra("resultCode", REQUEST_DEFAULT_NUMBER);
					activity.startActivityForResult(intent, REQUEST_DEFAULT_NUMBER);
				} else {
					Intent intent = new Intent(activity, defaultsCallNumberSetClass);
					intent.putExtra("contactId", contactId);
					intent.putExtra("firstName", cc.nameMap.get("firstName"));
					intent.putExtra("phoneList", cc.phoneList);
					activity.startActivityForResult(intent, REQUEST_DEFAULT_NUMBER);
				}
			} else if (v.getId() == R.id.linearLayoutGroup) {
				ArrayList<GroupBean> groups = (ArrayList<GroupBean>) new ContactGroupProvider(activity)
						.queryAllGroupInGroupTable();
				if (groups == null || groups.isEmpty()) {
					Toast.makeText(activity, "还没有分组", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(activity, ActivityContactSetGroup.class);
				intent.putExtra("arrayListGroupBean", groups);
				intent.putExtra("groupMap", cc.groupMap);
				intent.putExtra("resultCode", REQUEST_GROUP);
				activity.startActivityForResult(intent, REQUEST_GROUP);
			} else if (v.getId() == R.id.linearLayoutRing) {
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				String url = cc.ringMap.get("url");
				if (!TextUtils.isEmpty(url)) {
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(url));
				}
				activity.startActivityForResult(intent, REQUEST_RING);
			}
		}
	};

	/**
	 * 分组选择的结果：id、title 为逗号分隔的分组id与名称，id 为空表示不在任何分组。与原分组比较后加入或移出
	 */
	public void setGroupSelect(String id, String title) {
		List<String> now = TextUtils.isEmpty(id) ? new ArrayList<String>() : Arrays.asList(id.split(","));
		String old = cc.groupMap.get("id");
		List<String> before = TextUtils.isEmpty(old) ? new ArrayList<String>() : Arrays.asList(old.split(","));
		ContactGroupProvider provider = new ContactGroupProvider(activity);
		for (String groupId : before) {
			if (!now.contains(groupId)) {
				provider.deleteContactFromGroupInGroupTable(contactId, groupId);
			}
		}
		for (String groupId : now) {
			if (!before.contains(groupId)) {
				provider.addContactToGroupInGroupTable(contactId, groupId);
			}
		}
		cc.groupMap.put("id", id);
		cc.groupMap.put("tempId", id);
		cc.groupMap.put("title", title);
		groupText.setText(title);
	}

	/**
	 * 默认号码设置的结果：按位置更新各号码的默认呼出号码；isSave 时写入副号表（设置界面未保存的情况）
	 */
	public void notifyDataSetChangedOfPhoneAdapter(ArrayList<HashMap<String, String>> list, boolean isSave) {
		if (list == null || list.size() != cc.phoneList.size()) {
			return;
		}
		FuHaoDBContentResolver fhresolver = new FuHaoDBContentResolver(activity);
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> map = cc.phoneList.get(i);
			map.put("callSim", list.get(i).get("callSim"));
			map.put("callSimId", list.get(i).get("callSimId"));
			map.put("callSimNumber", list.get(i).get("callSimNumber"));
			if (!isSave) {
				map.put("tempCallSimId", list.get(i).get("tempCallSimId"));
				continue;
			}
			if (TextUtils.equals(map.get("callSimId"), map.get("tempCallSimId"))) {
				continue;
			}
			if (TextUtils.isEmpty(map.get("callSimId"))) {
				fhresolver.deleteFuHao(map.get("number"));
			} else {
				FuHaoBean fuHaoBean = new FuHaoBean();
				fuHaoBean.setContactId(String.valueOf(contactId));
				fuHaoBean.setContactName(cc.nameMap.get("firstName"));
				fuHaoBean.setContactNumber(map.get("number"));
				fuHaoBean.setCallingId(map.get("callSimId"));
				fuHaoBean.setFuHaoName(map.get("callSim"));
				fuHaoBean.setFuHaoNumber(map.get("callSimNumber"));
				if (TextUtils.isEmpty(map.get("tempCallSimId"))) {
					fhresolver.insert(fuHaoBean);
				} else {
					fhresolver.update(fuHaoBean);
				}
			}
			map.put("tempCallSimId", map.get("callSimId"));
		}
		showPhones();
	}
}
