package com.dorvonor.numberportable.contactProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.util.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人分组(系统 Groups 表及 GroupMembership 数据)，以及按副号(fu_hao 表)划分的联系人。
 * 联系人的行取自 ContactInfoProvider 的联系人缓存(每个号码一行)。
 */
public class ContactGroupProvider {

	/** 返回给列表的游标的列，与 ContactInfoProvider 的游标相同 */
	private static final String[] COLUMNS = { "_id", "contact_id", "display_name", "sort_key",
			"spy", "data1", "photo_id", "position" };

	private Context context;

	public ContactGroupProvider(Context context) {
		this.context = context;
	}

	/** 所有未删除的分组，带组内人数 */
	public List<GroupBean> queryAllGroupInGroupTable() {
		ArrayList<GroupBean> list = new ArrayList<GroupBean>();
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE }, Groups.DELETED + "=?",
				new String[] { "0" }, Groups._ID + " asc");
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			GroupBean bean = new GroupBean();
			bean.groupId = c.getString(0);
			bean.groupName = c.getString(1);
			bean.groupCount = String.valueOf(queryContactCountFromGroupInGroupTable(bean.groupId));
			list.add(bean);
		}
		c.close();
		return list;
	}

	/** 是否已有同名分组 */
	public boolean checkGroupIsExist(String name) {
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI,
				new String[] { Groups._ID }, Groups.TITLE + "=? and " + Groups.DELETED + "=?",
				new String[] { name, "0" }, null);
		if (c == null) {
			return false;
		}
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/** 新建分组，返回它的 id */
	public long createGroupInGroupTable(String name) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		return Long.parseLong(context.getContentResolver()
				.insert(Groups.CONTENT_URI, values).getLastPathSegment());
	}

	/** 分组改名 */
	public void updateGroupInGroupTable(Long groupId, String name) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		context.getContentResolver().update(Groups.CONTENT_URI, values, Groups._ID + "=?",
				new String[] { String.valueOf(groupId) });
	}

	/** 组内联系人的 id，格式 ",id1,id2"；没有成员时为 "" */
	public String queryContactFromGroupInGroupTable(String groupId) {
		StringBuilder ids = new StringBuilder();
		if (TextUtils.isEmpty(groupId)) {
			return "";
		}
		for (String id : membersOf(groupId)) {
			ids.append(",").append(id);
		}
		return ids.toString();
	}

	/** 组内联系人的个数 */
	public int queryContactCountFromGroupInGroupTable(String groupId) {
		return membersOf(groupId).size();
	}

	private Set<String> membersOf(String groupId) {
		Set<String> ids = new LinkedHashSet<String>();
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { GroupMembership.CONTACT_ID },
				Data.MIMETYPE + "=? and " + GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId) }, null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
			c.close();
		}
		return ids;
	}

	/** 已加入任一分组的联系人 id，格式 ",id1,id2," */
	public String GetContactIDsByIDS(Context context) {
		return new ContactInfoProvider().GetContactIDsByIDS(context);
	}

	/** 把联系人加入分组(已在组内则不再加) */
	public void addContactToGroupInGroupTable(long contactId, String groupId) {
		if (TextUtils.isEmpty(groupId) || membersOf(groupId).contains(String.valueOf(contactId))) {
			return;
		}
		long rawId = rawContactIdOf(contactId);
		if (rawId < 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		values.put(GroupMembership.GROUP_ROW_ID, Long.parseLong(groupId));
		context.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/** 把联系人移出分组 */
	public void deleteContactFromGroupInGroupTable(long contactId, String groupId) {
		context.getContentResolver().delete(Data.CONTENT_URI,
				Data.MIMETYPE + "=? and " + GroupMembership.GROUP_ROW_ID + "=? and "
						+ Data.CONTACT_ID + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, groupId, String.valueOf(contactId) });
	}

	/** 把一批联系人移出分组 */
	public void deleteContactFromGroupBatch(String groupId, Set<String> contactIds) {
		for (String id : contactIds) {
			deleteContactFromGroupInGroupTable(Long.parseLong(id), groupId);
		}
	}

	private long rawContactIdOf(long contactId) {
		long rawId = -1;
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				rawId = c.getLong(0);
			}
			c.close();
		}
		return rawId;
	}

	/** id 集合转成 "(id1,id2)" */
	public String changeContactIDs(Set<String> contactIds) {
		return "(" + TextUtils.join(",", contactIds) + ")";
	}

	/**
	 * 组(或不在任何组)内的联系人号码，每个号码一项：contactId、name、number、fuhaoName(该号码所属副号的名称，没有则为"")。
	 * isFuhao 时去掉已属于副号 fuhaoCallingId 的号码。
	 */
	public void queryContactByContactIDs(Context context, String contactIds,
			List<Map<String, String>> children, boolean isFuhao, String fuhaoCallingId) {
		fillChildren(contactIds + ",", true, children, isFuhao, fuhaoCallingId);
	}

	public void queryContactByContactIDsNotIn(Context context, String contactIds,
			List<Map<String, String>> children, boolean isFuhao, String fuhaoCallingId) {
		fillChildren(contactIds, false, children, isFuhao, fuhaoCallingId);
	}

	private void fillChildren(String contactIds, boolean in, List<Map<String, String>> children,
			boolean isFuhao, String fuhaoCallingId) {
		Map<String, FuHaoBean> fuhao = fuhaoByNumber();
		Cursor c = contactsCache();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			String id = c.getString(c.getColumnIndex("contact_id"));
			if (contactIds.contains("," + id + ",") != in) {
				continue;
			}
			String number = c.getString(c.getColumnIndex("data1"));
			FuHaoBean bean = fuhao.get(number);
			if (isFuhao && bean != null && TextUtils.equals(bean.getCallingId(), fuhaoCallingId)) {
				continue;
			}
			Map<String, String> child = new HashMap<String, String>();
			child.put("contactId", id);
			child.put("name", c.getString(c.getColumnIndex("display_name")));
			child.put("number", number);
			child.put("fuhaoName", bean == null || bean.getFuHaoName() == null ? "" : bean.getFuHaoName());
			children.add(child);
		}
	}

	/**
	 * 有号码没有设置副号(fu_hao 表里没有)的联系人，每个联系人一行。condition 不为空时按姓名、拼音或号码包含它过滤。
	 * 返回 cursor、searchCursor、headCharList。
	 */
	public Map<String, Object> fuhaoContactsNotIn(String condition) {
		Map<String, FuHaoBean> fuhao = fuhaoByNumber();
		return filterContacts(fuhao.keySet(), new HashSet<String>(), condition);
	}

	/** 不属于副号 callingId 的联系人号码(属于别的副号或未设置) */
	public Map<String, Object> fuhaoContactsNotInWithfuhao(String callingId) {
		Set<String> numbers = new HashSet<String>();
		for (FuHaoBean bean : fuhaoByNumber().values()) {
			if (TextUtils.equals(bean.getCallingId(), callingId)) {
				numbers.add(bean.getContactNumber());
			}
		}
		return filterContacts(numbers, null, null);
	}

	private Map<String, Object> filterContacts(Set<String> skipNumbers, Set<String> skipIds,
			String condition) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		MatrixCursor searchCursor = new MatrixCursor(COLUMNS);
		List<String> headCharList = new ArrayList<String>();
		String key = condition == null ? null : condition.toLowerCase();
		Cursor c = contactsCache();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			String id = c.getString(c.getColumnIndex("contact_id"));
			String name = c.getString(c.getColumnIndex("display_name"));
			String sortKey = c.getString(c.getColumnIndex("sort_key"));
			String number = c.getString(c.getColumnIndex("data1"));
			if (skipNumbers.contains(number) || (skipIds != null && skipIds.contains(id))) {
				continue;
			}
			if (!TextUtils.isEmpty(key) && !(name != null && name.toLowerCase().contains(key))
					&& !(sortKey != null && sortKey.replace(" ", "").contains(key))
					&& !(number != null && number.contains(key))) {
				continue;
			}
			Object[] row = { id, id, name, sortKey, c.getString(c.getColumnIndex("spy")), number,
					c.getInt(c.getColumnIndex("photo_id")), "-1" };
			if (skipIds != null) {
				skipIds.add(id);// 已列出的联系人不再列出
			}
			cursor.addRow(row);
			searchCursor.addRow(row);
			headCharList.add(TextUtils.isEmpty(sortKey) ? "" : sortKey.substring(0, 1).toUpperCase());
		}
		Map<String, Object> contain = new HashMap<String, Object>();
		contain.put("cursor", cursor);
		contain.put("searchCursor", searchCursor);
		contain.put("headCharList", headCharList);
		return contain;
	}

	/** 最近通话里、不在分组 groupId 内的联系人 */
	public Map<String, Object> recentCall(String groupId) {
		String inGroup = queryContactFromGroupInGroupTable(groupId) + ",";
		return recent(inGroup, false);
	}

	/** 最近通话的号码，联系人及陌生号码(id 为 0) */
	public Map<String, Object> recentCallnew() {
		return recent("", true);
	}

	private Map<String, Object> recent(String skipIds, boolean withStrangers) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		List<String> headCharList = new ArrayList<String>();
		contactsCache();
		HashMap<String, Object[]> contacts = GlobalData.contactsIdNumberMap;
		Set<String> seen = new HashSet<String>();
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER }, null, null, CallLog.Calls.DATE + " desc");
		if (c != null) {
			while (c.moveToNext()) {
				String number = ContactUtil.getNumber(c.getString(0));
				if (TextUtils.isEmpty(number) || !seen.add(number)) {
					continue;
				}
				Object[] info = contacts.get(number);
				if (info == null) {
					if (withStrangers) {
						cursor.addRow(new Object[] { "0", "0", number, number, number, number, 0, "-1" });
						headCharList.add(number.substring(0, 1));
					}
					continue;
				}
				String id = String.valueOf(info[0]);
				if (skipIds.contains("," + id + ",")) {
					continue;
				}
				String pinyin = String.valueOf(info[3]);
				cursor.addRow(new Object[] { id, id, info[1], pinyin, pinyin, number, info[2], "-1" });
				headCharList.add(pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "");
			}
			c.close();
		}
		Map<String, Object> contain = new HashMap<String, Object>();
		contain.put("cursor", cursor);
		contain.put("searchCursor", cursor);
		contain.put("headCharList", headCharList);
		return contain;
	}

	/** 按联系人当前的 id 和姓名更新 fu_hao 表里对应号码的记录 */
	public void refreshFuhaoTable() {
		contactsCache();
		HashMap<String, Object[]> contacts = GlobalData.contactsIdNumberMap;
		FuHaoDBContentResolver resolver = new FuHaoDBContentResolver(context);
		for (FuHaoBean bean : resolver.queryAllFuHao()) {
			Object[] info = contacts.get(bean.getContactNumber());
			if (info == null) {
				continue;
			}
			String id = String.valueOf(info[0]);
			String name = String.valueOf(info[1]);
			if (!id.equals(bean.getContactId()) || !name.equals(bean.getContactName())) {
				bean.setContactId(id);
				bean.setContactName(name);
				bean.setPhotoId(String.valueOf(info[2]));
				resolver.update(bean);
			}
		}
	}

	private Map<String, FuHaoBean> fuhaoByNumber() {
		Map<String, FuHaoBean> map = new HashMap<String, FuHaoBean>();
		for (FuHaoBean bean : new FuHaoDBContentResolver(context).queryAllFuHao()) {
			map.put(bean.getContactNumber(), bean);
		}
		return map;
	}

	private Cursor contactsCache() {
		if (ContactInfoProvider.contactsTableMatrixCursor == null) {
			new ContactInfoProvider().queryAllInContactsTable(context);
		}
		return ContactInfoProvider.contactsTableMatrixCursor;
	}
}
