package com.dorvonor.numberportable.contactProvider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.dorvonor.numberportable.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按号码、按联系人 id 读写系统联系人
 */
public class ContactProvider {

	/** 号码对应的联系人 id，没有时为 -1 */
	public static int getContactIDByNumber(Context context, String number) {
		String num = ContactUtil.getNumber(number);
		int id = -1;
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				if (num.equals(ContactUtil.getNumber(c.getString(1)))) {
					id = c.getInt(0);
					break;
				}
			}
			c.close();
		}
		return id;
	}

	/** 联系人头像，没有时为 null */
	public static Bitmap getContactPhoto(Context context, int contactId) {
		Bitmap bitmap = null;
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Photo.PHOTO }, Data.CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(contactId), Photo.CONTENT_ITEM_TYPE }, null);
		if (c != null) {
			if (c.moveToFirst() && c.getBlob(0) != null) {
				byte[] data = c.getBlob(0);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			c.close();
		}
		return bitmap;
	}

	/** 联系人姓名 */
	public static String getLinkerNameById(Context context, Integer contactId) {
		String name = null;
		Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME }, Contacts._ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}

	/** 联系人的所有号码 */
	public static List<String> getNumbersByContactId(Context context, int contactId) {
		List<String> numbers = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			while (c.moveToNext()) {
				numbers.add(c.getString(0));
			}
			c.close();
		}
		return numbers;
	}

	/** 联系人的电话，每项：number、type(Phone.TYPE)（ActivityCallDetail 把 type 以外的值都当作号码） */
	public static List<HashMap<String, String>> getNumbersBytId(Context context, String contactId) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + "=?",
				new String[] { contactId }, Phone._ID + " asc");
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("number", c.getString(1));
				map.put("type", String.valueOf(c.getInt(2)));
				list.add(map);
			}
			c.close();
		}
		return list;
	}

	/** 联系人的邮箱：数据行 id -> 地址 */
	public static HashMap<Integer, String> getEmailBytId(Context context, String contactId) {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data._ID, Email.ADDRESS }, Data.CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
				new String[] { contactId, Email.CONTENT_ITEM_TYPE }, null);
		if (c != null) {
			while (c.moveToNext()) {
				map.put(c.getInt(0), c.getString(1));
			}
			c.close();
		}
		return map;
	}

	/**
	 * contactIds 形如 "(3,7)"。返回 "chooseContactID"：联系人 id；"chooseContactList"："姓名:号码1,号码2"，两者一一对应。
	 */
	public static HashMap<String, ArrayList<String>> getNumbersByContactIds(Context context, String contactIds) {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> list = new ArrayList<String>();
		Map<String, String[]> byId = new LinkedHashMap<String, String[]>();
		String[] idArray = contactIds.replace("(", "").replace(")", "").split(",");
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String id = c.getString(0);
				for (String want : idArray) {
					if (want.trim().equals(id)) {
						String[] entry = byId.get(id);
						String number = ContactUtil.getNumber(c.getString(2));
						byId.put(id, new String[] { c.getString(1),
								entry == null ? number : entry[1] + "," + number });
						break;
					}
				}
			}
			c.close();
		}
		for (Map.Entry<String, String[]> e : byId.entrySet()) {
			ids.add(e.getKey());
			list.add(e.getValue()[0] + ":" + e.getValue()[1]);
		}
		HashMap<String, ArrayList<String>> hm = new HashMap<String, ArrayList<String>>();
		hm.put("chooseContactID", ids);
		hm.put("chooseContactList", list);
		return hm;
	}

	/** 删除联系人(它的所有原始联系人) */
	public static void removeContact(Context context, String contactId) {
		Uri uri = RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "false").build();
		context.getContentResolver().delete(uri, RawContacts.CONTACT_ID + "=?", new String[] { contactId });
	}

	/** 去掉号码的 +86、12583x 等前缀 */
	public static String removeNumberPrefix(String number) {
		return ContactUtil.getNumber(number);
	}
}
