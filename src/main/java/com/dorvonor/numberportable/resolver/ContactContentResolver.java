package com.dorvonor.numberportable.resolver;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.ContactContent;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读联系人的姓名和电话(连同各号码的默认呼叫号码)，以及编辑界面各类型下拉项(下标)与系统类型值的换算。
 */
public class ContactContentResolver {

	/** 下标 -> 系统类型，顺序与 R.array.contact_phone_type 等数组一致 */
	public static final int[] PHONE_TYPES = { Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK,
			Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_CUSTOM, Phone.TYPE_OTHER };
	public static final int[] EMAIL_TYPES = { Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER,
			Email.TYPE_MOBILE };
	public static final int[] IM_TYPES = { Im.PROTOCOL_QQ, Im.PROTOCOL_MSN, Im.PROTOCOL_GOOGLE_TALK,
			Im.PROTOCOL_AIM, Im.PROTOCOL_YAHOO, Im.PROTOCOL_SKYPE, Im.PROTOCOL_ICQ, Im.PROTOCOL_CUSTOM };
	public static final int[] ORGANIZATION_TYPES = { Organization.TYPE_WORK, Organization.TYPE_OTHER };
	public static final int[] POSTAL_TYPES = { StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK,
			StructuredPostal.TYPE_OTHER };

	private Context context;

	public ContactContentResolver(Context context) {
		this.context = context;
	}

	public static int getItemTypeOfPhone(int index) {
		return typeAt(PHONE_TYPES, index);
	}

	public static int getItemTypeOfEmail(int index) {
		return typeAt(EMAIL_TYPES, index);
	}

	public static int getItemTypeOfIm(int index) {
		return typeAt(IM_TYPES, index);
	}

	public static int getItemTypeOfOrganization(int index) {
		return typeAt(ORGANIZATION_TYPES, index);
	}

	public static int getItemTypeOfPostal(int index) {
		return typeAt(POSTAL_TYPES, index);
	}

	private static int typeAt(int[] types, int index) {
		return index >= 0 && index < types.length ? types[index] : types[types.length - 1];
	}

	/** 系统类型 -> 下标；未知的类型取最后一项(其他/自定义) */
	public static int indexOfType(int[] types, int type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return i;
			}
		}
		return types.length - 1;
	}

	/** 联系人的姓名(nameMap)和电话(phoneList) */
	public ContactContent prepare(long contactId) {
		ContactContent cc = new ContactContent();
		cc.contactId = contactId;
		cc.rawContactId = prepareRawContactId(contactId);
		Cursor c = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data._ID, StructuredName.DISPLAY_NAME },
				Data.CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(contactId), StructuredName.CONTENT_ITEM_TYPE }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				cc.nameMap.put("id", c.getString(0));
				cc.nameMap.put("firstName", c.getString(1));
				cc.nameMap.put("lastName", "");
			}
			c.close();
		}
		cc.phoneList.addAll(preparePhones((int) contactId));
		return cc;
	}

	/**
	 * 联系人的电话，每项：id、typeId、phoneType(类型名称)、number，及 fu_hao 表里该号码的 callSim、callSimId、callSimNumber；
	 * tempCallSimId 是读出时的 callSimId。
	 */
	public List<HashMap<String, String>> preparePhones(int contactId) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER }, Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, Phone._ID + " asc");
		if (c == null) {
			return list;
		}
		FuHaoDBContentResolver fuhao = new FuHaoDBContentResolver(context);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			int type = c.getInt(1);
			map.put("id", c.getString(0));
			map.put("typeId", String.valueOf(indexOfType(PHONE_TYPES, type)));
			String label = c.getString(2);
			map.put("phoneType", type == Phone.TYPE_CUSTOM && !TextUtils.isEmpty(label) ? label
					: context.getResources().getStringArray(R.array.contact_phone_type)[indexOfType(PHONE_TYPES, type)]);
			map.put("number", c.getString(3));
			List<FuHaoBean> beans = fuhao.queryFuHaoByContactNumber(c.getString(3));
			if (beans != null && beans.size() > 0) {
				map.put("callSim", beans.get(0).getFuHaoName());
				map.put("callSimId", beans.get(0).getCallingId());
				map.put("callSimNumber", beans.get(0).getFuHaoNumber());
				map.put("tempCallSimId", beans.get(0).getCallingId());
			}
			list.add(map);
		}
		c.close();
		return list;
	}

	/** 联系人的(第一个)原始联系人 id，没有时为 -1 */
	public long prepareRawContactId(long contactId) {
		long rawId = -1;
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, RawContacts._ID + " asc");
		if (c != null) {
			if (c.moveToFirst()) {
				rawId = c.getLong(0);
			}
			c.close();
		}
		return rawId;
	}

	/** contactIds 形如 "(3,7)"，返回这些联系人的号码，形如 "('138...','139...')"，用在 "in" 之后 */
	public String queryNumByContactIDS(String contactIds) {
		List<String> quoted = new ArrayList<String>();
		for (String number : queryNumsByContactId(contactIds)) {
			quoted.add(DatabaseUtils.sqlEscapeString(ContactUtil.getNumber(number)));
		}
		return "(" + TextUtils.join(",", quoted) + ")";
	}

	/** contactIds 形如 "(3,7)"，返回这些联系人的号码 */
	public ArrayList<String> queryNumsByContactId(String contactIds) {
		ArrayList<String> numbers = new ArrayList<String>();
		String[] ids = contactIds.replace("(", "").replace(")", "").split(",");
		for (String id : ids) {
			if (TextUtils.isEmpty(id.trim())) {
				continue;
			}
			Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?", new String[] { id.trim() }, null);
			if (c != null) {
				while (c.moveToNext()) {
					numbers.add(c.getString(0));
				}
				c.close();
			}
		}
		return numbers;
	}
}
