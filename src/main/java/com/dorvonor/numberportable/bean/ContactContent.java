/*
 * Holds one contact's editable fields as maps and lists, plus the ids of rows the user removed,
 * and writes them to the Android contacts provider. doSave is the entry point. For an existing
 * contact (contactId above 0) it first diffs the group ids in setGroupOpType and runs doDel, then
 * gathers update or insert operations from ContactContentFun into one batch and applies it. For a
 * new contact the batch starts with a raw contact insert, and queryForContactId turns the
 * resulting raw id into contactId. Group membership and fu_hao records are written after the
 * batch, outside it, and destroy recycles the photo bitmaps once the object is done with.
 */
package com.dorvonor.numberportable.bean;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.utils.ContactObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactContent implements Serializable {

	/**
	 * Contacts row id; a value above 0 makes doSave edit that contact, otherwise it inserts a new
	 * one and fills this in from the batch result.
	 */
	public long contactId;

	public long rawContactId;

	/**
	 * Ringtone to store; it is written only when non-null and its string form is non-empty.
	 */
	public Uri uri;

	/**
	 * 铃声
	 */
	public HashMap<String, String> ringMap = new HashMap<String, String>();

	/**
	 * 头像
	 */
	public HashMap<String, Object> photoMap = new HashMap<String, Object>();

	/**
	 * 姓名
	 */
	public HashMap<String, String> nameMap = new HashMap<String, String>();

	/**
	 * 电话
	 */
	public ArrayList<HashMap<String, String>> phoneList = new ArrayList<HashMap<String, String>>();

	/**
	 * 邮件
	 */
	public ArrayList<HashMap<String, String>> emailList = new ArrayList<HashMap<String, String>>();

	/**
	 * 邮寄地址
	 */
	public ArrayList<HashMap<String, String>> postalList = new ArrayList<HashMap<String, String>>();

	/**
	 * 组织
	 */
	public ArrayList<HashMap<String, String>> organizationList = new ArrayList<HashMap<String, String>>();

	/**
	 * im
	 */
	public ArrayList<HashMap<String, String>> imList = new ArrayList<HashMap<String, String>>();

	/**
	 * 生日
	 */
	public HashMap<String, String> birthdayMap = new HashMap<String, String>();

	/**
	 * 昵称
	 */
	public HashMap<String, String> nicknameMap = new HashMap<String, String>();

	/**
	 * 网址
	 */
	public ArrayList<HashMap<String, String>> websiteList = new ArrayList<HashMap<String, String>>();

	/**
	 * 组
	 */
	public HashMap<String, String> groupMap = new HashMap<String, String>();

	/**
	 * 要删除的电话的id列表
	 */
	public ArrayList<String> delPhoneIds = new ArrayList<String>();

	/**
	 * 要删除的电话的号码列表，用来删除对应的副号
	 */
	public ArrayList<String> delPhoneNumbers = new ArrayList<String>();

	/**
	 * 要删除的接听卡id
	 */
	public ArrayList<String> delCallSimIds = new ArrayList<String>();

	/**
	 * 要删除的email的id列表
	 */
	public ArrayList<String> delEmails = new ArrayList<String>();

	/**
	 * 要删除的address的id列表
	 */
	public ArrayList<String> delPostals = new ArrayList<String>();

	/**
	 * 要删除的Organization的id列表
	 */
	public ArrayList<String> delOrganziations = new ArrayList<String>();

	/**
	 * 要删除的IM的id列表
	 */
	public ArrayList<String> delIms = new ArrayList<String>();

	/**
	 * 要删除的网址的id列表
	 */
	public ArrayList<String> delWsebsites = new ArrayList<String>();

	/**
	 * 要删除的生日的id
	 */
	public String delBirthday = new String();

	/**
	 * 要删除的昵称的id
	 */
	public String delNickname = new String();

	/**
	 * 要删除的组的id
	 */
	public String delGroup = new String();

	/**
	 * 要添加到组中的key
	 */
	public String addGroup = new String();

	public ContactContent() {

	}

	/**
	 * 释放bitmap
	 */
	public void destroy() {
		ringMap = null;
		// Bitmaps under "photoBitmap" and "photoTempBitmap" are recycled now so their pixel memory
		// goes at once; a non-Bitmap value under either key would fail the cast.
		if (photoMap != null) {
			Bitmap bitmap = (Bitmap) photoMap.get("photoBitmap");
			Bitmap tempBitmap = (Bitmap) photoMap.get("photoTempBitmap");
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (tempBitmap != null) {
				tempBitmap.recycle();
			}
		}
		// After these assignments doSave must not run again, since it reads groupMap without a
		// null check.
		photoMap = null;
		phoneList = null;
		emailList = null;
		postalList = null;
		organizationList = null;
		imList = null;
		birthdayMap = null;
		nicknameMap = null;
		websiteList = null;
		groupMap = null;
	}

	/**
	 * Returns true only when the deletions (on edit), the contacts batch, the group update and the
	 * fu_hao update all finish without an exception; deletions done by doDel stay applied even if
	 * the later batch fails.
	 */
	public boolean doSave(Context context) {
		// Clears the shared observer flag before this save starts writing.
		ContactObserver.isChange = false;
		boolean flag = true;
		// 修改联系人
		if (contactId > 0) {
			// 根据原始和现在的组，获取要添加和删除的组
			setGroupOpType();
		} else {
			// 添加联系人
			addGroup = groupMap.get("id");
		}
		// 先执行删除操作
		if (contactId > 0) {
			// Deletions run before the new batch, and a failed deletion skips every later write
			// and makes doSave return false.
			flag = doDel(context);
		}
		if (flag) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			// On insert, the raw contact insert below is added before any ContactContentFun
			// operation, so it is result 0 of the batch.
			ContactContentFun fun = new ContactContentFun(context, contactId);

			// 修改时，更新
			if (contactId > 0) {
				// On edit the ringtone is the only field set here, on the Contacts row matched by
				// contactId; every other field comes from the ContactContentFun calls.
				if (uri != null && uri.toString().length() > 0) {
					ContentProviderOperation.Builder rBuilder = ContentProviderOperation
							.newUpdate(Contacts.CONTENT_URI);
					rBuilder.withSelection(Contacts._ID + "=?",
							new String[] { String.valueOf(contactId) });
					rBuilder.withValue(RawContacts.CUSTOM_RINGTONE,
							uri.toString());
					rBuilder.withYieldAllowed(true);
					operations.add(rBuilder.build());
				}
			} else {
				// 添加新的联系人
				Builder builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null);
				// 设置铃声
				if (uri != null && uri.toString().length() > 0) {
					// The ringtone goes straight into the raw contact insert, which has null
					// account type and name.
					builder.withValue(Contacts.CUSTOM_RINGTONE, uri.toString());
				}
				// 将新的联系人添加到操作list中
				operations.add(builder.build());
			}

			// 联系人名称
			fun.getNameContentProvider(nameMap, operations);

			// 联系人电话
			fun.getPhoneContentProvider(phoneList, operations);

			// 联系人头像
			fun.getPhotoContentProvider(photoMap, operations);

			// 电子邮件
			fun.getEmailContentProvider(emailList, operations);

			// 邮政地址
			fun.getPostalContentProvider(postalList, operations);

			// 组织
			fun.getOrganizationContentProvider(organizationList, operations);

			// Im
			fun.getImContentProvider(imList, operations);

			// 网址
			fun.getWebsiteContentProvider(websiteList, operations);

			// 昵称
			fun.getNicknameContentProvider(nicknameMap, operations);

			try {
				if (operations.size() > 0) {
					ContentResolver resolver = context.getContentResolver();
					// Every collected operation goes in a single applyBatch call on the contacts
					// authority.
					ContentProviderResult[] result = resolver.applyBatch(
							ContactsContract.AUTHORITY, operations);
					// Only a new contact (contactId exactly 0) needs its id looked up: result 0 is
					// the raw contact insert, so a uri ending in /raw_contacts/57 gives rawId 57,
					// which queryForContactId maps to its contact id.
					if (result != null && result.length > 0 && contactId == 0) {
						long rawId = ContentUris.parseId(result[0].uri);
						// If no row is found, contactId becomes -1 and that value goes to the
						// group update below.
						contactId = queryForContactId(resolver, rawId);
					}
				}
				// 组
				fun.getGroupContentProvider(contactId, addGroup);

				// 更新fu_hao
				fun.getFuHaoProvider(phoneList, nameMap);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * 从原始联系人id中获取联系人id
	 */
	private long queryForContactId(final ContentResolver resolver, long rawId) {
		// Reads CONTACT_ID of the raw contact whose _ID is rawId; returns -1 when the cursor is
		// null or empty, and closes the cursor in every case.
		Cursor cursor = null;
		long contactId = -1;
		try {
			cursor = resolver.query(RawContacts.CONTENT_URI,
					new String[] { RawContacts.CONTACT_ID },
					RawContacts._ID + "=" + rawId, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				long cid = cursor.getLong(0);
				contactId = cid;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactId;
	}

	/**
	 * 执行删除操作
	 */
	private boolean doDel(Context context) {
		// Phone, email, postal, organization, IM and website ids each become a delete of the Data
		// row with that _ID, all collected into one batch; the phone numbers also remove their
		// fu_hao records.
		boolean flag = true;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		ContentResolver resolver = context.getContentResolver();

		// 要删除的电话
		if (delPhoneIds.size() > 0) {
			for (int i = 0; i < delPhoneIds.size(); i++) {
				Builder builder = ContentProviderOperation
						.newDelete(Data.CONTENT_URI);
				builder.withSelection(Data._ID + "=?",
						new String[] { delPhoneIds.get(i) });
				operations.add(builder.build());
			}
		}

		// 要删除的iemail
		if (delEmails.size() > 0) {
			for (int i = 0; i < delEmails.size(); i++) {
				Builder builder = ContentProviderOperation
						.newDelete(Data.CONTENT_URI);
				builder.withSelection(Data._ID + "=?",
						new String[] { delEmails.get(i) });
				operations.add(builder.build());
			}
		}

		// 要删除的address
		if (delPostals.size() > 0) {
			for (int i = 0; i < delPostals.size(); i++) {
				Builder builder = ContentProviderOperation
						.newDelete(Data.CONTENT_URI);
				builder.withSelection(Data._ID + "=?",
						new String[] { delPostals.get(i) });
				operations.add(builder.build());
			}
		}

		// 要删除的Organization
		if (delOrganziations.size() > 0) {
			for (int i = 0; i < delOrganziations.size(); i++) {
				Builder builder = ContentProviderOperation
						.newDelete(Data.CONTENT_URI);
				builder.withSelection(Data._ID + "=?",
						new String[] { delOrganziations.get(i) });
				operations.add(builder.build());
			}
		}

		// 要删除的IM
		if (delIms.size() > 0) {
			for (int i = 0; i < delIms.size(); i++) {
				Builder builder = ContentProviderOperation
						.newDelete(Data.CONTENT_URI);
				builder.withSelection(Data._ID + "=?",
						new String[] { delIms.get(i) });
				operations.add(builder.build());
			}
		}

		// 要删除的网址
		if (delWsebsites.size() > 0) {
			for (int i = 0; i < delWsebsites.size(); i++) {
				Builder builder = ContentProviderOperation
						.newDelete(Data.CONTENT_URI);
				builder.withSelection(Data._ID + "=?",
						new String[] { delWsebsites.get(i) });
				operations.add(builder.build());
			}
		}

		// 要删除的生日
		if (!TextUtils.isEmpty(delBirthday)) {

			// Birthday and nickname are deleted at once, before the batch and outside the try
			// below, so a failure here propagates out of doSave instead of returning false.
			resolver.delete(Data.CONTENT_URI, Data._ID + "=?",
					new String[] { delBirthday });
		}

		// 要删除的昵称
		if (!TextUtils.isEmpty(delNickname)) {

			resolver.delete(Data.CONTENT_URI, Data._ID + "=?",
					new String[] { delNickname });
		}

		try {
			if (operations.size() > 0) {
				context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, operations);
			}

			// 要删除的组
			if (!TextUtils.isEmpty(delGroup)) {
				// delGroup is a comma list; split drops the trailing empty piece, so "2,5,"
				// removes the contact from groups 2 and 5.
				ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
						context);
				String[] deleteIds = delGroup.split(",");
				for (int i = 0; i < deleteIds.length; i++) {
					contactGroupProvider.deleteContactFromGroupInGroupTable(
							contactId, deleteIds[i]);
				}
			}

			// 要删除fu_hao
			if (delPhoneNumbers != null && delPhoneNumbers.size() > 0) {
				// Each removed phone number drops its fu_hao record, keyed by the number string.
				FuHaoDBContentResolver fhresolver = new FuHaoDBContentResolver(
						context);
				for (int i = 0; i < delPhoneNumbers.size(); i++) {
					String calingPfx = delPhoneNumbers.get(i);
					fhresolver.deleteFuHao(calingPfx);
				}
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	/**
	 * 格式化添加组，删除组
	 */
	private void setGroupOpType() {
		// groupMap "id" holds the group ids chosen now and "tempId" those the contact had before,
		// both comma-separated.
		String orignalGroup = groupMap.get("id");// 新id
		String originalTempGroup = groupMap.get("tempId");// 原id
		// With no previous groups every current id is added; addGroup is then null or empty if
		// none are chosen.
		if (TextUtils.isEmpty(originalTempGroup)) {
			addGroup = orignalGroup;
		} else if (!TextUtils.isEmpty(orignalGroup)) {
			// Otherwise compute two set differences by exact string match: id "1,3" with tempId
			// "1,2" gives addGroup "3," and delGroup "2,"; doDel splits delGroup on commas, which
			// ignores the trailing one.
			String[] originals = orignalGroup.split(",");
			String[] originalTemps = originalTempGroup.split(",");
			// 将要添加到组中的组Id
			StringBuffer addBuffer = new StringBuffer();
			for (String original : originals) {
				boolean isAdd = true; // 新id 在 原id中不存在，那么添加
				for (String temp : originalTemps) {
					if (original.equals(temp)) {
						isAdd = false;
						break;
					}
				}
				if (isAdd) {
					addBuffer.append(original).append(",");
				}
			}

			// 将要删除的组Id
			StringBuffer delBuffer = new StringBuffer();
			for (String temp : originalTemps) {
				boolean isDel = true; // 原id在新id中不存在，那么删除
				for (String original : originals) {
					if (original.equals(temp)) {
						isDel = false;
						break;
					}
				}
				if (isDel) {
					delBuffer.append(temp).append(",");
				}
			}
			this.addGroup = addBuffer.toString();
			this.delGroup = delBuffer.toString();
		} else {
			// 联系人已不属于任何组，删除原有的组
			this.delGroup = originalTempGroup;
		}

	}

}
