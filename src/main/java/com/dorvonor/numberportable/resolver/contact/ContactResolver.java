package com.dorvonor.numberportable.resolver.contact;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dorvonor.numberportable.R;
import com.dorvonor.numberportable.bean.contactbean.ContactBean;
import com.dorvonor.numberportable.bean.contactbean.EmailBean;
import com.dorvonor.numberportable.bean.contactbean.ImBean;
import com.dorvonor.numberportable.bean.contactbean.OrganizationBean;
import com.dorvonor.numberportable.bean.contactbean.PhoneBean;
import com.dorvonor.numberportable.bean.contactbean.PostalBean;
import com.dorvonor.numberportable.bean.contactbean.RingBean;
import com.dorvonor.numberportable.bean.contactbean.WebsiteBean;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.resolver.ContactContentResolver;

import java.util.List;

/**
 * 把一个联系人的全部数据读进 ContactBean(编辑界面用)
 */
public class ContactResolver {

	private Context context;

	public ContactResolver(Context context) {
		this.context = context;
	}

	public ContactBean getContactByContactId(String contactId) {
		ContactBean cc = new ContactBean();
		cc.contactId = contactId;
		String[] phoneTypes = context.getResources().getStringArray(R.array.contact_phone_type);
		String[] emailTypes = context.getResources().getStringArray(R.array.contact_email_type);
		String[] imTypes = context.getResources().getStringArray(R.array.contact_im_type);
		String[] postalTypes = context.getResources().getStringArray(R.array.contact_address_type);
		String[] organizationTypes = context.getResources().getStringArray(R.array.organizationTypes);
		FuHaoDBContentResolver fuhao = new FuHaoDBContentResolver(context);
		StringBuilder groupIds = new StringBuilder();
		StringBuilder groupTitles = new StringBuilder();

		Cursor c = context.getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?",
				new String[] { contactId }, Data._ID + " asc");
		if (c == null) {
			return cc;
		}
		while (c.moveToNext()) {
			String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
			String id = c.getString(c.getColumnIndex(Data._ID));
			String data1 = c.getString(c.getColumnIndex(Data.DATA1));
			int type = c.getInt(c.getColumnIndex(Data.DATA2));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				cc.name.id = id;
				cc.name.firstName = data1;
				cc.name.lastName = "";
			} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
				cc.nickname.id = id;
				cc.nickname.nickname = data1;
			} else if (Event.CONTENT_ITEM_TYPE.equals(mimetype) && type == Event.TYPE_BIRTHDAY) {
				cc.birthday.id = id;
				cc.birthday.birthday = data1;
				cc.birthday.typeId = String.valueOf(type);
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				PhoneBean phone = new PhoneBean();
				int index = ContactContentResolver.indexOfType(ContactContentResolver.PHONE_TYPES, type);
				phone.id = id;
				phone.typeId = String.valueOf(index);
				phone.type = phoneTypes[index];
				phone.number = data1;
				phone.affiliationId = "";
				phone.affiliation = "";
				phone.callSimId = "";
				phone.callSimName = context.getResources().getString(R.string.call_before_selection);
				phone.callSimNumber = "";
				List<FuHaoBean> beans = fuhao.queryFuHaoByContactNumber(data1);
				if (beans != null && beans.size() > 0 && !TextUtils.isEmpty(beans.get(0).getCallingId())) {
					phone.callSimId = beans.get(0).getCallingId();
					phone.callSimName = beans.get(0).getFuHaoName();
					phone.callSimNumber = beans.get(0).getFuHaoNumber();
				}
				phone.idBackup = phone.id;
				phone.typeIdBackup = phone.typeId;
				phone.numberBackup = phone.number;
				phone.callSimIdBackup = phone.callSimId;
				cc.phoneList.add(phone);
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				EmailBean email = new EmailBean();
				int index = ContactContentResolver.indexOfType(ContactContentResolver.EMAIL_TYPES, type);
				email.id = id;
				email.typeId = String.valueOf(index);
				email.type = emailTypes[index];
				email.email = data1;
				email.idBackup = email.id;
				email.typeIdBackup = email.typeId;
				email.typeBackup = email.type;
				email.emailBackup = email.email;
				cc.emailList.add(email);
			} else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
				ImBean im = new ImBean();
				int index = ContactContentResolver.indexOfType(ContactContentResolver.IM_TYPES,
						c.getInt(c.getColumnIndex(Im.PROTOCOL)));
				im.id = id;
				im.typeId = String.valueOf(index);
				im.type = imTypes[index];
				im.im = data1;
				cc.imList.add(im);
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
				PostalBean postal = new PostalBean();
				int index = ContactContentResolver.indexOfType(ContactContentResolver.POSTAL_TYPES, type);
				postal.id = id;
				postal.typeId = String.valueOf(index);
				postal.type = postalTypes[index];
				postal.street = c.getString(c.getColumnIndex(StructuredPostal.STREET));
				postal.pobox = c.getString(c.getColumnIndex(StructuredPostal.POBOX));
				postal.neighborhood = c.getString(c.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
				postal.city = c.getString(c.getColumnIndex(StructuredPostal.CITY));
				postal.state = c.getString(c.getColumnIndex(StructuredPostal.REGION));
				postal.zipCode = c.getString(c.getColumnIndex(StructuredPostal.POSTCODE));
				postal.country = c.getString(c.getColumnIndex(StructuredPostal.COUNTRY));
				cc.postalList.add(postal);
			} else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
				WebsiteBean website = new WebsiteBean();
				website.id = id;
				website.website = data1;
				cc.websiteList.add(website);
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
				OrganizationBean org = new OrganizationBean();
				int index = ContactContentResolver.indexOfType(ContactContentResolver.ORGANIZATION_TYPES, type);
				org.id = id;
				org.typeId = String.valueOf(index);
				org.type = organizationTypes[index];
				org.company = data1;
				org.title = c.getString(c.getColumnIndex(Organization.TITLE));
				org.idBackup = org.id;
				org.typeIdBackup = org.typeId;
				org.typeBackup = org.type;
				org.companyBackup = org.company;
				org.titleBackup = org.title;
				cc.organizationList.add(org);
			} else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
				byte[] data = c.getBlob(c.getColumnIndex(Photo.PHOTO));
				cc.photo.photoId = id;
				if (data != null) {
					cc.photo.photo = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String title = groupTitle(data1);
				if (title != null) {
					groupIds.append(groupIds.length() > 0 ? "," : "").append(data1);
					groupTitles.append(groupTitles.length() > 0 ? "," : "").append(title);
				}
			}
		}
		c.close();
		if (groupIds.length() > 0) {
			cc.groupMap.put("id", groupIds.toString());
			cc.groupMap.put("tempId", groupIds.toString());
			cc.groupMap.put("title", groupTitles.toString());
		}
		cc.ring = readRing(contactId);
		return cc;
	}

	private String groupTitle(String groupId) {
		String title = null;
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups.TITLE },
				Groups._ID + "=? and " + Groups.DELETED + "=?", new String[] { groupId, "0" }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				title = c.getString(0);
			}
			c.close();
		}
		return title;
	}

	private RingBean readRing(String contactId) {
		RingBean ring = new RingBean();
		ring.uriStr = "";
		ring.ringName = context.getResources().getString(R.string.defaults);
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts.CUSTOM_RINGTONE }, RawContacts.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		if (c != null) {
			if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
				ring.uriStr = c.getString(0);
				ring.uri = Uri.parse(ring.uriStr);
				Ringtone ringtone = RingtoneManager.getRingtone(context, ring.uri);
				if (ringtone != null) {
					ring.ringName = ringtone.getTitle(context);
				}
			}
			c.close();
		}
		return ring;
	}
}
