package com.dorvonor.numberportable.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.dorvonor.numberportable.AndroidApplication;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.NumberNameProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 旧版的副号分组：每个副号一个系统联系人分组（组名为副号名称），不在任何副号分组里的联系人
 * 属于 "main"（主号）。组成员串的格式为 ",id1,id2"，并按组名缓存在 sp 中。
 */
public class ContactGroupProvider {

	/** 主号的组名 */
	public static final String MAIN = "main";

	public static SharedPreferences sp;
	/** 所有联系人号码的缓存，每个号码一行：_id、contact_id、display_name、sort_key、spy、data1(号码) */
	public static Cursor contactsTableMatrixCursor = null;
	public static Cursor phoneTableMatrixCursor = null;
	public static boolean firstTimeContactsTableMatrixCursor = false;

	public boolean msgModelSaveContact = false;
	public boolean msgModelImportContact = false;

	private static ContactGroupProvider instance;
	private static Context context;
	/** getOldRawContacts 时已有的联系人 */
	private static Set<Long> oldRawContacts = new HashSet<Long>();

	public static synchronized ContactGroupProvider getInstance(Context ctx) {
		context = ctx.getApplicationContext();
		sp = context.getSharedPreferences("contact_group", Context.MODE_PRIVATE);
		if (instance == null) {
			instance = new ContactGroupProvider();
		}
		return instance;
	}

	private static Context context() {
		if (context == null) {
			getInstance(AndroidApplication.getApplication());
		}
		return context;
	}

	/** 各副号的名称（即副号分组的组名） */
	public static List<String> createOrGetVicesGroupId(Context ctx) {
		List<String> names = new ArrayList<String>();
		for (ViceNumberInfo vni : NumberNameProvider.query(ctx)) {
			if (!"0".equals(vni.CallingID)) {
				names.add(vni.NickName);
			}
		}
		return names;
	}

	/** 组名对应的分组 id，没有时为 null */
	public static String queryGroupInGroupTable(String groupName) {
		Cursor c = context().getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID },
				Groups.TITLE + "=? and " + Groups.DELETED + "=0", new String[] { groupName }, null);
		String id = null;
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getString(0);
			}
			c.close();
		}
		return id;
	}

	public static void createGroupInGroupTable(String groupName) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, groupName);
		context().getContentResolver().insert(Groups.CONTENT_URI, values);
	}

	/** 组内联系人 ",id1,id2"，没有成员或没有分组时为 "" */
	public static String queryContactFromGroupInGroupTable(String groupId) {
		if (groupId == null) {
			return "";
		}
		return new com.dorvonor.numberportable.contactProvider.ContactGroupProvider(context())
				.queryContactFromGroupInGroupTable(groupId);
	}

	/** 联系人所在的副号分组名，不在副号分组时为 "main" */
	public static String getContactInWhichGroup(int contactId) {
		for (String name : createOrGetVicesGroupId(context())) {
			String members = queryContactFromGroupInGroupTable(queryGroupInGroupTable(name));
			if ((members + ",").contains("," + contactId + ",")) {
				return name;
			}
		}
		return MAIN;
	}

	/** 把联系人从 oldGroup 移到 newGroup（"main" 表示不在副号分组） */
	public static void addGroupContact(long contactId, String oldGroup, String newGroup) {
		com.dorvonor.numberportable.contactProvider.ContactGroupProvider groups =
				new com.dorvonor.numberportable.contactProvider.ContactGroupProvider(context());
		if (oldGroup != null && !MAIN.equals(oldGroup) && !oldGroup.equals(newGroup)) {
			String oldId = queryGroupInGroupTable(oldGroup);
			if (oldId != null) {
				groups.deleteContactFromGroupInGroupTable(contactId, oldId);
				cacheMembers(oldGroup, oldId);
			}
		}
		if (newGroup != null && !MAIN.equals(newGroup)) {
			String newId = queryGroupInGroupTable(newGroup);
			if (newId == null) {
				createGroupInGroupTable(newGroup);
				newId = queryGroupInGroupTable(newGroup);
			}
			groups.addContactToGroupInGroupTable(contactId, newId);
			cacheMembers(newGroup, newId);
		}
	}

	private static void cacheMembers(String groupName, String groupId) {
		sp.edit().putString(groupName, queryContactFromGroupInGroupTable(groupId)).commit();
	}

	/** 删除联系人 */
	public static void removeContact(Integer contactId) {
		context().getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
	}

	public static long getRawContactId(int contactId) {
		long rawId = -1;
		Cursor c = context().getContentResolver().query(RawContacts.CONTENT_URI,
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

	/**
	 * 删除一批联系人
	 * @param ids ",id1,id2"
	 * @param rawIds 对应的 ",rawId1,rawId2"
	 * @param groupName 它们所在的组，删除后重新缓存组成员
	 */
	public static void removeAllContact(String ids, String rawIds, String groupName) {
		for (String rawId : rawIds.split(",")) {
			if (rawId.length() > 0 && !rawId.equals("-1")) {
				context().getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?",
						new String[] { rawId });
			}
		}
		if (groupName != null && !MAIN.equals(groupName)) {
			String groupId = queryGroupInGroupTable(groupName);
			if (groupId != null) {
				cacheMembers(groupName, groupId);
			}
		}
	}

	/** 副号注销后删除它的分组，组内联系人回到主号 */
	public static void delContactWhenDeleteVice(String viceName) {
		context().getContentResolver().delete(Groups.CONTENT_URI, Groups.TITLE + "=?", new String[] { viceName });
		sp.edit().remove(viceName).commit();
	}

	private static Set<Long> rawContactIds() {
		Set<Long> ids = new HashSet<Long>();
		Cursor c = context().getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.DELETED + "=0", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
			c.close();
		}
		return ids;
	}

	/** 记下现有的联系人，供 isAddNewContact 比较 */
	public static synchronized void getOldRawContacts() {
		oldRawContacts = rawContactIds();
	}

	/**
	 * @return 自上次比较后新加的联系人的 id，没有新加时为 ""
	 */
	public static synchronized String isAddNewContact() {
		Set<Long> now = rawContactIds();
		String added = "";
		for (Long rawId : now) {
			if (!oldRawContacts.contains(rawId)) {
				Cursor c = context().getContentResolver().query(RawContacts.CONTENT_URI,
						new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + "=?",
						new String[] { String.valueOf(rawId) }, null);
				if (c != null) {
					if (c.moveToFirst() && !c.isNull(0)) {
						added = c.getString(0);
					}
					c.close();
				}
			}
		}
		oldRawContacts = now;
		return added;
	}

	/** 重新读取所有联系人的号码到 contactsTableMatrixCursor */
	public static void queryAllInContactsTable() {
		MatrixCursor matrix = new MatrixCursor(new String[] { "_id", "contact_id", "display_name",
				"sort_key", "spy", "data1" });
		Cursor c = context().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " ASC");
		if (c != null) {
			while (c.moveToNext()) {
				String name = c.getString(2) == null ? c.getString(3) : c.getString(2);
				matrix.addRow(new Object[] { c.getLong(0), c.getLong(1), name, name, "", c.getString(3) });
			}
			c.close();
		}
		contactsTableMatrixCursor = matrix;
	}

	/** 丢掉缓存，下次 queryAllInContactsTable 时重读 */
	public static void reFreshTotalCursor() {
		if (contactsTableMatrixCursor != null) {
			contactsTableMatrixCursor.close();
		}
		contactsTableMatrixCursor = null;
		if (phoneTableMatrixCursor != null) {
			phoneTableMatrixCursor.close();
		}
		phoneTableMatrixCursor = null;
	}
}
