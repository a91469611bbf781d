package com.dorvonor.numberportable.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * 按号码查联系人
 */
public class ContactNameUtil {

	/**
	 * 在联系人缓存（GlobalData.contactsIdNumberMap）里按去掉前缀的号码查联系人id，没有返回0
	 */
	public static int getContactIdByNumber(String number) {
		Object[] objs = GlobalData.getContactsIdNumberMap().get(ContactUtil.getNumber(number));
		if (objs == null || objs[0] == null) {
			return 0;
		}
		try {
			return Integer.parseInt(objs[0].toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 号码（去掉前缀后比较）是否在通讯录里
	 */
	public static boolean isMyContact(Context context, String number) {
		String target = ContactUtil.getNumber(number);
		if (target.length() == 0) {
			return false;
		}
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null,
				null, null);
		if (c == null) {
			return false;
		}
		try {
			while (c.moveToNext()) {
				if (target.equals(ContactUtil.getNumber(c.getString(0)))) {
					return true;
				}
			}
			return false;
		} finally {
			c.close();
		}
	}
}
