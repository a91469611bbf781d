package com.dorvonor.numberportable.resolver;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dorvonor.numberportable.bean.contactbean.ContactBean;
import com.dorvonor.numberportable.bean.contactbean.EmailBean;
import com.dorvonor.numberportable.bean.contactbean.ImBean;
import com.dorvonor.numberportable.bean.contactbean.OrganizationBean;
import com.dorvonor.numberportable.bean.contactbean.PhoneBean;
import com.dorvonor.numberportable.bean.contactbean.PostalBean;
import com.dorvonor.numberportable.bean.contactbean.WebsiteBean;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 把编辑界面的 ContactBean 写进系统联系人：save 新建联系人(写入所有数据并填回 contactId)，handle 修改已有的联系人
 * (先删 del* 里的数据行，再更新有 id 的行、插入没有 id 的行)。两者都按电话的默认呼叫号码(callSimId)更新 fu_hao 表，
 * 按 groupMap 更新分组。
 */
public class ContactContentHandle {

	private Context context;
	private ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	/** 新建时为 -1，数据行引用第 0 个操作插入的原始联系人 */
	private long rawId = -1;

	/** 新建联系人 */
	public boolean save(Context context, ContactBean cc) {
		this.context = context;
		try {
			Builder raw = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null);
			if (cc.ring != null && !TextUtils.isEmpty(cc.ring.uriStr)) {
				raw.withValue(RawContacts.CUSTOM_RINGTONE, cc.ring.uriStr);
			}
			ops.add(raw.build());
			int nameOp = ops.size();
			writeName(cc);
			int nicknameOp = ops.size();
			writeNickname(cc);
			writeLists(cc);
			writeBirthdayAndPhoto(cc);
			ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			long newRawId = ContentUris.parseId(results[0].uri);
			cc.contactId = String.valueOf(contactIdOf(newRawId));
			if (nameOp < results.length && cc.name != null && cc.name.id == null
					&& !TextUtils.isEmpty(cc.name.firstName)) {
				cc.name.id = String.valueOf(ContentUris.parseId(results[nameOp].uri));
			}
			if (nicknameOp < results.length && cc.nickname != null && cc.nickname.id == null
					&& !TextUtils.isEmpty(cc.nickname.nickname)) {
				cc.nickname.id = String.valueOf(ContentUris.parseId(results[nicknameOp].uri));
			}
			writeGroups(cc, null);
			writeFuHao(cc);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 修改已有的联系人 */
	public boolean handle(Context context, ContactBean cc) {
		this.context = context;
		try {
			long contactId = Long.parseLong(cc.contactId);
			rawId = new ContactContentResolver(context).prepareRawContactId(contactId);
			List<String> deletes = new ArrayList<String>();
			deletes.addAll(cc.delPhoneList);
			deletes.addAll(cc.delEmailList);
			deletes.addAll(cc.delImList);
			deletes.addAll(cc.delPostalList);
			deletes.addAll(cc.delWebsiteList);
			deletes.addAll(cc.delOrganizationList);
			deletes.addAll(cc.delGroupMembershipList);
			deletes.add(cc.delBirthday);
			deletes.add(cc.delNickname);
			for (String id : deletes) {
				if (!TextUtils.isEmpty(id)) {
					ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
							.withSelection(Data._ID + "=?", new String[] { id }).build());
				}
			}
			if (cc.ring != null) {
				ops.add(ContentProviderOperation.newUpdate(Contacts.CONTENT_URI)
						.withSelection(Contacts._ID + "=?", new String[] { cc.contactId })
						.withValue(Contacts.CUSTOM_RINGTONE, TextUtils.isEmpty(cc.ring.uriStr) ? null : cc.ring.uriStr)
						.build());
			}
			writeName(cc);
			writeNickname(cc);
			writeLists(cc);
			writeBirthdayAndPhoto(cc);
			if (ops.size() > 0) {
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			}
			FuHaoDBContentResolver fuhao = new FuHaoDBContentResolver(context);
			for (String number : cc.delPhoneNumberList) {
				fuhao.deleteFuHao(number);
			}
			writeGroups(cc, cc.groupMap.get("tempId"));
			writeFuHao(cc);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void writeName(ContactBean cc) {
		if (cc.name == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(StructuredName.DISPLAY_NAME, cc.name.firstName);
		values.put(StructuredName.GIVEN_NAME, cc.name.firstName);
		values.put(StructuredName.FAMILY_NAME, cc.name.lastName);
		write(cc.name.id, StructuredName.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(cc.name.firstName));
	}

	private void writeNickname(ContactBean cc) {
		if (cc.nickname == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Nickname.NAME, cc.nickname.nickname);
		write(cc.nickname.id, Nickname.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(cc.nickname.nickname));
	}

	private void writeLists(ContactBean cc) {
		for (PhoneBean phone : cc.phoneList) {
			ContentValues values = new ContentValues();
			int type = ContactContentResolver.getItemTypeOfPhone(parse(phone.typeId));
			values.put(Phone.NUMBER, phone.number);
			values.put(Phone.TYPE, type);
			values.put(Phone.LABEL, type == Phone.TYPE_CUSTOM ? phone.type : null);
			write(phone.id, Phone.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(phone.number));
		}
		for (EmailBean email : cc.emailList) {
			ContentValues values = new ContentValues();
			values.put(Email.DATA, email.email);
			values.put(Email.TYPE, ContactContentResolver.getItemTypeOfEmail(parse(email.typeId)));
			write(email.id, Email.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(email.email));
		}
		for (ImBean im : cc.imList) {
			ContentValues values = new ContentValues();
			int protocol = ContactContentResolver.getItemTypeOfIm(parse(im.typeId));
			values.put(Im.DATA, im.im);
			values.put(Im.PROTOCOL, protocol);
			values.put(Im.CUSTOM_PROTOCOL, protocol == Im.PROTOCOL_CUSTOM ? im.type : null);
			write(im.id, Im.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(im.im));
		}
		for (PostalBean postal : cc.postalList) {
			ContentValues values = new ContentValues();
			values.put(StructuredPostal.TYPE, ContactContentResolver.getItemTypeOfPostal(parse(postal.typeId)));
			values.put(StructuredPostal.STREET, postal.street);
			values.put(StructuredPostal.POBOX, postal.pobox);
			values.put(StructuredPostal.NEIGHBORHOOD, postal.neighborhood);
			values.put(StructuredPostal.CITY, postal.city);
			values.put(StructuredPostal.REGION, postal.state);
			values.put(StructuredPostal.POSTCODE, postal.zipCode);
			values.put(StructuredPostal.COUNTRY, postal.country);
			boolean any = false;
			for (String s : Arrays.asList(postal.street, postal.pobox, postal.neighborhood, postal.city,
					postal.state, postal.zipCode, postal.country)) {
				any |= !TextUtils.isEmpty(s);
			}
			write(postal.id, StructuredPostal.CONTENT_ITEM_TYPE, values, any);
		}
		for (WebsiteBean website : cc.websiteList) {
			ContentValues values = new ContentValues();
			values.put(Website.URL, website.website);
			values.put(Website.TYPE, Website.TYPE_HOMEPAGE);
			write(website.id, Website.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(website.website));
		}
		for (OrganizationBean org : cc.organizationList) {
			ContentValues values = new ContentValues();
			values.put(Organization.COMPANY, org.company);
			values.put(Organization.TITLE, org.title);
			values.put(Organization.TYPE, ContactContentResolver.getItemTypeOfOrganization(parse(org.typeId)));
			write(org.id, Organization.CONTENT_ITEM_TYPE, values,
					!TextUtils.isEmpty(org.company) || !TextUtils.isEmpty(org.title));
		}
	}

	private void writeBirthdayAndPhoto(ContactBean cc) {
		if (cc.birthday != null) {
			ContentValues values = new ContentValues();
			values.put(Event.START_DATE, cc.birthday.birthday);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			write(cc.birthday.id, Event.CONTENT_ITEM_TYPE, values, !TextUtils.isEmpty(cc.birthday.birthday));
		}
		if (cc.photo != null && cc.photo.photo != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			cc.photo.photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			ContentValues values = new ContentValues();
			values.put(Photo.PHOTO, stream.toByteArray());
			write(cc.photo.photoId, Photo.CONTENT_ITEM_TYPE, values, true);
		}
	}

	/** 有 id 的行更新；没有 id 且有内容的行插入到本联系人下 */
	private void write(String id, String mimetype, ContentValues values, boolean hasValue) {
		if (!TextUtils.isEmpty(id)) {
			if (hasValue) {
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
						.withSelection(Data._ID + "=?", new String[] { id }).withValues(values).build());
			}
		} else if (hasValue) {
			Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.MIMETYPE, mimetype).withValues(values);
			if (rawId < 0) {
				builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			} else {
				builder.withValue(Data.RAW_CONTACT_ID, rawId);
			}
			ops.add(builder.build());
		}
	}

	/** 按选中的分组(groupMap 的 id)与原来的分组(oldIds)的差别加入、移出分组，再处理 addGroup、delGroup */
	private void writeGroups(ContactBean cc, String oldIds) {
		long contactId = Long.parseLong(cc.contactId);
		ContactGroupProvider provider = new ContactGroupProvider(context);
		List<String> now = split(cc.groupMap.get("id"));
		List<String> before = split(oldIds);
		for (String id : now) {
			if (!before.contains(id)) {
				provider.addContactToGroupInGroupTable(contactId, id);
			}
		}
		for (String id : before) {
			if (!now.contains(id)) {
				provider.deleteContactFromGroupInGroupTable(contactId, id);
			}
		}
		for (String id : split(cc.addGroup)) {
			provider.addContactToGroupInGroupTable(contactId, id);
		}
		for (String id : split(cc.delGroup)) {
			provider.deleteContactFromGroupInGroupTable(contactId, id);
		}
	}

	/** 电话的默认呼叫号码：改了号码的删掉旧号码的记录；有 callSimId 的写入，取消了的删除 */
	private void writeFuHao(ContactBean cc) {
		FuHaoDBContentResolver fuhao = new FuHaoDBContentResolver(context);
		String name = cc.name == null ? null : cc.name.firstName;
		for (PhoneBean phone : cc.phoneList) {
			if (TextUtils.isEmpty(phone.number)) {
				continue;
			}
			if (!TextUtils.isEmpty(phone.numberBackup) && !phone.numberBackup.equals(phone.number)) {
				fuhao.deleteFuHao(phone.numberBackup);
			}
			boolean set = !TextUtils.isEmpty(phone.callSimId) && !"-1".equals(phone.callSimId);
			if (set) {
				fuhao.deleteFuHao(phone.number);
				FuHaoBean bean = new FuHaoBean();
				bean.setContactId(cc.contactId);
				bean.setContactName(name);
				bean.setContactNumber(phone.number);
				bean.setCallingId(phone.callSimId);
				bean.setFuHaoName(phone.callSimName);
				bean.setFuHaoNumber(phone.callSimNumber);
				fuhao.insert(bean);
			} else if (!TextUtils.isEmpty(phone.callSimIdBackup)) {
				fuhao.deleteFuHao(phone.number);
			}
		}
	}

	private long contactIdOf(long rawContactId) {
		long contactId = -1;
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + "=?",
				new String[] { String.valueOf(rawContactId) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				contactId = c.getLong(0);
			}
			c.close();
		}
		return contactId;
	}

	private static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(ids)) {
			for (String id : ids.split(",")) {
				if (id.trim().length() > 0) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	private static int parse(String index) {
		try {
			return Integer.parseInt(index);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
