/*
 * Turns edited contact fields, held as string maps, into ContactsContract batch operations
 * appended to a list the caller owns and later applies. Each public get...ContentProvider method
 * picks one of three paths per item. When contactId is positive, an item with an "id" updates that
 * Data row by _ID, and an item without one is inserted against the rawContactId resolved in the
 * constructor. When contactId is zero or less, rows are inserted with a back-reference to the
 * operation at index 0. That index must hold the RawContacts insert added by
 * getRingContentProvider, so that call has to come first. Photo deletion, the FuHao records and
 * group membership go through direct calls instead of the list.
 */
package com.dorvonor.numberportable.bean;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.database.FuHaoBean;
import com.dorvonor.numberportable.database.FuHaoDBContentResolver;
import com.dorvonor.numberportable.resolver.ContactContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one contact: contactId and rawContactId are fixed at construction and shared
 * by every builder method below.
 */
public class ContactContentFun {
	
	/**
	 * Positive for an existing aggregate contact. Zero or less selects the
	 * insert-with-back-reference path in every public method, and the value is also stored as text
	 * in the FuHao records.
	 */
	private long contactId;
	private Context context;
	private ContentResolver cr;

	/**
	 * Resolves rawContactId once through ContactContentResolver so that every later insert for an
	 * existing contact attaches to the same raw contact. The lookup runs even when contactId is
	 * not positive, and in that case the batched inserts never use its result.
	 */
	public ContactContentFun(Context context, long contactId){
		
		this.context = context;
		this.contactId = contactId;
		this.cr = context.getContentResolver();
		ContactContentResolver contactContentResolver = new ContactContentResolver(context);
		this.rawContactId = contactContentResolver.prepareRawContactId(contactId);
	}
	
	/**
	 * Written only in the constructor; the insert...2 methods copy it into RAW_CONTACT_ID.
	 */
	private long rawContactId;
	
	
	/**
	 * Reads only the "url" key. For an existing contact it updates the ringtone. Otherwise it adds
	 * the RawContacts insert that every later back-reference to index 0 depends on, so for a new
	 * contact this must be the first operation added to an empty list.
	 */
	public void getRingContentProvider(HashMap<String, String> ringMap, ArrayList<ContentProviderOperation> operations ){
		String url = ringMap.get("url");
		if(contactId>0){
			updateRing(operations, url);
		}else{
			insertRing(operations, url);
		}
	}
	
	/**
	 * Targets the aggregate Contacts row, not a Data row, matched by contactId. The url is written
	 * as given, so a null url also replaces any ringtone set earlier.
	 */
	private void updateRing(ArrayList<ContentProviderOperation> operations, String url){
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Contacts.CONTENT_URI);
		builder.withSelection(Contacts._ID + "=?", new String[]{String.valueOf(contactId)});
		builder.withValue(Contacts.CUSTOM_RINGTONE, url);
		// Lets applyBatch yield the database to other work after this step; the other builders set
		// the same flag for the same reason.
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	/**
	 * Creates the raw contact with null account type and name, leaving it without an account.
	 */
	private void insertRing(ArrayList<ContentProviderOperation> operations, String url){
		Builder builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		builder.withValue(RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(RawContacts.ACCOUNT_NAME, null);
		// The ringtone column is optional, but the insert itself is always added because the
		// back-referencing inserts need it.
		if(url!=null && url.length()>0){
			builder.withValue(RawContacts.CUSTOM_RINGTONE, url);
		}
		operations.add(builder.build());
	}

	/**
	 * The outcome depends on which bitmaps are present. If the new and old bitmaps are both
	 * present, the Data row named by "id" is updated, but only when compare2Bitmaps finds a
	 * difference. A new bitmap without an old one is inserted. An old bitmap without a new one
	 * deletes the row named by "id". With neither, nothing happens. The "id" value is read with
	 * toString, so the update and delete paths need it present.
	 */
	public void getPhotoContentProvider(HashMap<String, Object> photoMap, ArrayList<ContentProviderOperation> operations){
		if(photoMap.get("photoBitmap")!=null){
			ContentValues iconContentValues = new ContentValues();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Bitmap bm = (Bitmap) photoMap.get("photoBitmap");
			// Encodes the new bitmap as PNG into memory for Photo.PHOTO. The bytes are produced
			// even when the update is later skipped because the images match.
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			iconContentValues.put(Photo.PHOTO, stream.toByteArray());
			if(photoMap.get("photoTempBitMap")!=null){
				// Example: a 96x96 bitmap identical pixel for pixel to the old one adds no
				// operation at all.
				boolean isEquals = compare2Bitmaps( (Bitmap)photoMap.get("photoBitmap"), (Bitmap)photoMap.get("photoTempBitMap") );
				if(!isEquals)
					updatePhoto(operations, iconContentValues, photoMap.get("id").toString());
				
			}else{
				// An existing contact gets the photo on its known raw contact; a new one relies on
				// the back-reference to index 0.
				if(contactId>0)
					insertPhoto2(operations, iconContentValues);
				else 
					insertPhoto(operations, iconContentValues);
			}
		}else{
			// An old photo existed but none is kept now, so its row is removed.
			if(photoMap.get("photoTempBitMap")!=null){
				delPhoto(operations, photoMap.get("id").toString());
			}
		}
	}
	
	/**
	 * Deletes at once through the ContentResolver instead of adding to operations. It therefore
	 * takes effect whether or not the batch is ever applied, and the operations argument is not
	 * used.
	 */
	private void delPhoto(ArrayList<ContentProviderOperation> operations, String id){
		cr.delete(Data.CONTENT_URI, Data._ID + "=?", new String[]{id});
	}

	
	/**
	 * IS_SUPER_PRIMARY makes this photo the main one for the whole aggregate contact.
	 * RAW_CONTACT_ID is put into the caller's ContentValues before they are copied into the
	 * builder.
	 */
	private void insertPhoto2(ArrayList<ContentProviderOperation> operations, ContentValues values){
		values.put(Photo.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		builder.withValue(Data.IS_SUPER_PRIMARY, 1);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	} 
	
	
	/**
	 * The values hold only the PHOTO column, so mimetype and primary flags of the row with this
	 * _ID stay as stored.
	 */
	private void updatePhoto(ArrayList<ContentProviderOperation> operations, ContentValues values,
			String photoId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{photoId});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * Same as insertPhoto2, except that RAW_CONTACT_ID comes from the operation at index 0.
	 */
	private void insertPhoto(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		// When the batch is applied, withValueBackReference fills RAW_CONTACT_ID with the id
		// returned by the operation at index 0.
		builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		builder.withValue(Data.IS_SUPER_PRIMARY, 1);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * Items with an empty number are skipped before typeId is read. typeId goes through
	 * Integer.parseInt, so a missing or non-numeric value throws NumberFormatException after
	 * earlier items have already been appended. Example for an existing contact, each item with a
	 * valid typeId: numbers "123" with id "", "456" with id "42", and "" give one insert, one
	 * update of Data row 42, and nothing for the third.
	 */
	public void getPhoneContentProvider(
			ArrayList<HashMap<String, String>> phoneList,
			ArrayList<ContentProviderOperation> operations) {
		int n = phoneList.size();
		for (int i = 0; i < n; i++) {
			if (TextUtils.isEmpty(phoneList.get(i).get("number"))) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(Phone.TYPE,
					ContactContentResolver.getItemTypeOfPhone(Integer.parseInt(phoneList
						.get(i).get("typeId"))));
			values.put(Phone.NUMBER, phoneList.get(i).get("number"));
			// The free "phoneType" text is stored as LABEL alongside whatever TYPE the typeId maps
			// to.
			values.put(Phone.LABEL, phoneList.get(i).get("phoneType"));

			if (contactId > 0) {
				// An empty id means the number was added during editing, so it has no Data row
				// yet.
				if (TextUtils.isEmpty(phoneList.get(i).get("id"))) {
					insertPhone2(operations, values);
				} else {
					updatePhone(operations, values, phoneList.get(i).get("id"));
				}
			} else {
				insertPhone(operations, values);
			}
		}
	}

	private void insertPhone(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		// Only valid for a new contact whose raw-contact insert sits at index 0.
		builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertPhone2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		values.put(Phone.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * Selects by Data _ID alone, with no mimetype filter, so the id must name a phone row. TYPE,
	 * NUMBER and LABEL are all overwritten, with null where the map lacks a key.
	 */
	private void updatePhone(ArrayList<ContentProviderOperation> operations,
			ContentValues values, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{id});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * Follows the same flow as the phone list, keyed on "email", "typeId", "emailType" and "id".
	 * The address goes into Email.DATA, and a bad typeId throws the same way.
	 */
	public void getEmailContentProvider(
			ArrayList<HashMap<String, String>> emailList,
			ArrayList<ContentProviderOperation> operations) {
		int n = emailList.size();
		for (int i = 0; i < n; i++) {
			if (TextUtils.isEmpty(emailList.get(i).get("email"))) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(Email.TYPE, ContactContentResolver
					.getItemTypeOfEmail(Integer
							.parseInt(emailList.get(i).get("typeId"))));
			values.put(Email.DATA, emailList.get(i).get("email"));
			values.put(Email.LABEL, emailList.get(i).get("emailType"));
			
			if (contactId > 0) {
				if (TextUtils.isEmpty(emailList.get(i).get("id"))) {
					insertEmail2(operations, values);
				} else
					updateEmail(operations, values, emailList.get(i).get("id"));
			} else {
				insertEmail(operations, values);
			}
		}
	}

	private void insertEmail2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		values.put(Email.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation
		.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertEmail(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI).withValue(Data.MIMETYPE,
						Email.CONTENT_ITEM_TYPE);
		// Back-references the raw contact created at index 0, like the other new-contact inserts.
		builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	private void updateEmail(ArrayList<ContentProviderOperation> operations,
			ContentValues values, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{id});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * The mapped typeId fills the PROTOCOL column rather than TYPE. The "imType" text is stored as
	 * CUSTOM_PROTOCOL, and the address itself goes into Im.DATA.
	 */
	public void getImContentProvider(
			ArrayList<HashMap<String, String>> imList,
			ArrayList<ContentProviderOperation> operations) {
		int n = imList.size();
		for (int i = 0; i < n; i++) {
			if (TextUtils.isEmpty(imList.get(i).get("im"))) {
				continue;
			}
			ContentValues values = new ContentValues();
			String imId = imList.get(i).get("typeId");
			values.put(
					Im.PROTOCOL,
					ContactContentResolver
							.getItemTypeOfIm(Integer.parseInt(imId)));
			values.put(Im.CUSTOM_PROTOCOL, imList.get(i).get("imType"));
			values.put(Im.DATA, imList.get(i).get("im"));

			System.out.println(imList.get(i).get("imType") + ":imType");
			// Same three-way choice as the phone list.
			if (contactId > 0) {
				if (TextUtils.isEmpty(imList.get(i).get("id"))) {
					insertIm2(operations, values);
				} else {
					updateIm(operations, values, imList.get(i).get("id"));
				}
			} else {
				insertIm(operations, values);
			}

		}
	}

	private void updateIm(ArrayList<ContentProviderOperation> operations,
			ContentValues values, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{id});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	private void insertIm2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		values.put(Im.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertIm(ArrayList<ContentProviderOperation> operations,
			ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * Unlike the other lists, no item is skipped. An item with neither company nor title still
	 * yields an insert or update, with null columns.
	 */
	public void getOrganizationContentProvider(
			ArrayList<HashMap<String, String>> organizationList,
			ArrayList<ContentProviderOperation> operations) {
		int n = organizationList.size();
		for (int i = 0; i < n; i++) {
			// When company is empty but title is not, company is set to "" in the caller's map
			// itself, so the input map changes as a side effect.
			if (TextUtils.isEmpty(organizationList.get(i).get("company"))) {
				if(!TextUtils.isEmpty(organizationList.get(i).get("title")))
					organizationList.get(i).put("company", "");
			}
			ContentValues values = new ContentValues();
			values.put(Organization.TYPE, ContactContentResolver
					.getItemTypeOfOrganization(Integer
							.parseInt(organizationList.get(i).get("typeId"))));
			values.put(Organization.COMPANY, organizationList.get(i)
					.get("company"));
			values.put(Organization.TITLE, organizationList.get(i).get("title"));
			// "organizationType" text becomes LABEL, next to the TYPE mapped from typeId.
			values.put(Organization.LABEL, organizationList.get(i).get("organizationType"));

			if (contactId > 0) {
				if (TextUtils.isEmpty(organizationList.get(i).get("id"))) {
					insertOrganization2(operations, values);
				} else {
					updateOrganization(operations, values, organizationList
							.get(i).get("id"));
				}
			} else {
				insertOrganization(operations, values);
			}

		}
	}

	private void updateOrganization(
			ArrayList<ContentProviderOperation> operations,
			ContentValues values, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{id});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	private void insertOrganization2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		values.put(Organization.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertOrganization(
			ArrayList<ContentProviderOperation> operations,
			ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	public void getPostalContentProvider(
			ArrayList<HashMap<String, String>> postalList,
			ArrayList<ContentProviderOperation> operations) {
		int n = postalList.size();
		for (int i = 0; i < n; i++) {
			// An item is skipped only when all seven address fields are empty. A single field, say
			// city alone, is enough to write a row whose other address columns are null.
			if (TextUtils.isEmpty(postalList.get(i).get("street"))
					&& TextUtils.isEmpty(postalList.get(i).get("pobox"))
					&& TextUtils.isEmpty(postalList.get(i).get("neighborhood"))
					&& TextUtils.isEmpty(postalList.get(i).get("city"))
					&& TextUtils.isEmpty(postalList.get(i).get("state"))
					&& TextUtils.isEmpty(postalList.get(i).get("zipCode"))
					&& TextUtils.isEmpty(postalList.get(i).get("country"))) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(
					StructuredPostal.TYPE,
					ContactContentResolver
							.getItemTypeOfPostal(Integer.parseInt(postalList
									.get(i).get("typeId"))));
			values.put(StructuredPostal.LABEL, postalList.get(i).get("postalType"));
			values.put(StructuredPostal.STREET, postalList.get(i).get("street"));
			values.put(StructuredPostal.POBOX, postalList.get(i).get("pobox"));
			values.put(StructuredPostal.NEIGHBORHOOD, postalList.get(i).get(
					"neighborhood"));
			values.put(StructuredPostal.CITY, postalList.get(i).get("city"));
			// The map's "state" key feeds REGION, and "zipCode" below feeds POSTCODE.
			values.put(StructuredPostal.REGION, postalList.get(i).get("state"));
			values.put(StructuredPostal.POSTCODE, postalList.get(i).get(
					"zipCode"));
			values.put(StructuredPostal.COUNTRY, postalList.get(i)
					.get("country"));// 国家

			if (contactId > 0) {
				if (TextUtils.isEmpty(postalList.get(i).get("id"))) {
					insertPostal2(operations, values);
				} else {
					updatePostal(operations, values,
							postalList.get(i).get("id"));
				}
			} else {
				insertPostal(operations, values);
			}

		}
	}

	private void updatePostal(ArrayList<ContentProviderOperation> operations,
			ContentValues values, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{id});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertPostal2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		values.put(StructuredPostal.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertPostal(ArrayList<ContentProviderOperation> operations,
			ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0);
		builder.withValue(StructuredPostal.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());

	}
	
	/**
	 * Only the URL is written; no TYPE is set on insert or update.
	 */
	public void getWebsiteContentProvider(
			ArrayList<HashMap<String, String>> websiteList,
			ArrayList<ContentProviderOperation> operations) {
		int n = websiteList.size();
		for (int i = 0; i < n; i++) {
			// The item key is read as "wsebsite". An item lacking that key counts as empty and is
			// skipped.
			if (TextUtils.isEmpty(websiteList.get(i).get("wsebsite"))) {
					continue;
			}
			ContentValues values = new ContentValues();
			values.put(Website.URL, websiteList.get(i).get("wsebsite"));
			
			if (contactId > 0) {
				if (TextUtils.isEmpty(websiteList.get(i).get("id"))) {
					insertWebsite2(operations, values);
				} else {
					updateWebsite(operations, values, websiteList.get(i).get("id"));
				}
			} else {
				insertWebsite(operations, values);
			}
		}
	}
	
	private void updateWebsite(ArrayList<ContentProviderOperation> operations, ContentValues values, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Data._ID + "=?", new String[]{id});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertWebsite2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		values.put(Website.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertWebsite(ArrayList<ContentProviderOperation> operations,
			ContentValues values) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(Website.RAW_CONTACT_ID, 0);
		builder.withValue(Website.MIMETYPE,Website.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	/**
	 * Returns without adding anything when the nickname is empty, so this path never clears an
	 * existing nickname row.
	 */
	public void getNicknameContentProvider(HashMap<String, String> nicknameMap,
			ArrayList<ContentProviderOperation> operations) {
		if (TextUtils.isEmpty(nicknameMap.get("nickname")))
			return;

		ContentValues nickNameContentValues = new ContentValues();
		nickNameContentValues.put(Nickname.NAME, nicknameMap.get("nickname"));
		
		if (contactId > 0) {
			if (TextUtils.isEmpty(nicknameMap.get("id"))) {
				insertNickname2(operations, nickNameContentValues);
			} else {
				updateNickname(operations, nickNameContentValues,
						nicknameMap.get("id"));
			}
		} else {
			insertNickname(operations, nickNameContentValues);
		}
	}
	
	private void insertNickname2(ArrayList<ContentProviderOperation> operations, ContentValues values) {
		// TYPE_DEFAULT is set only on inserts; an update leaves the stored type alone.
		values.put(Nickname.TYPE, Nickname.TYPE_DEFAULT);
		values.put(Nickname.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		builder.withValue(Nickname.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void updateNickname(
			ArrayList<ContentProviderOperation> operations,
			ContentValues nickNameContentValues, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(Data.CONTENT_URI);
		// Nickname._ID is the same Data _ID column the other updates select on.
		builder.withSelection(Nickname._ID + "=?", new String[]{id});
		builder.withValues(nickNameContentValues);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertNickname(
			ArrayList<ContentProviderOperation> operations,
			ContentValues nickNameContentValues) {
		Builder builder = ContentProviderOperation
				.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(Nickname.RAW_CONTACT_ID, 0);
		builder.withValue(Nickname.MIMETYPE,
				Nickname.CONTENT_ITEM_TYPE);
		builder.withValue(Nickname.TYPE, Nickname.TYPE_DEFAULT);
		builder.withValues(nickNameContentValues);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	/**
	 * There is no emptiness check, so even a null birthday produces an insert or update with a
	 * null DATA. TYPE is always TYPE_BIRTHDAY, so an update also sets that type on the row named
	 * by "id".
	 */
	public void getBirthdayContentProvider(HashMap<String, String> birthdayMap, ArrayList<ContentProviderOperation> operations){
		ContentValues values = new ContentValues();
		values.put(Event.DATA, birthdayMap.get("birthday"));
		values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
		if(contactId > 0){
			if(TextUtils.isEmpty(birthdayMap.get("id"))){
				insertBirthday2(operations, values);
			}else{
				updateBirthday(operations, values, birthdayMap.get("id"));
			}
		}else{
			insertBirthday(operations, values);
		}
	}
	
	private void insertBirthday2(ArrayList<ContentProviderOperation> operations, ContentValues values){
		values.put(Event.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertBirthday(ArrayList<ContentProviderOperation> operations, ContentValues values){
		Builder builder = ContentProviderOperation
		.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(Event.RAW_CONTACT_ID, 0);
		builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		operations.add(builder.build());
	}
	
	private void updateBirthday(ArrayList<ContentProviderOperation> operations, ContentValues values, String id){
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
		builder.withSelection(Event._ID+"=?", new String[]{
				id
		});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}

	
	/**
	 * firstName goes to GIVEN_NAME and lastName to FAMILY_NAME. No item is skipped, even when both
	 * are empty.
	 */
	public void getNameContentProvider(HashMap<String, String> nameMap, ArrayList<ContentProviderOperation> operations){

		ContentValues nameContentValues = new ContentValues();
		nameContentValues.put(StructuredName.GIVEN_NAME, nameMap.get("firstName"));
		nameContentValues.put(StructuredName.FAMILY_NAME, nameMap.get("lastName"));
		// MIDDLE_NAME is always written as "", so an update erases any middle name already stored.
		nameContentValues.put(StructuredName.MIDDLE_NAME, "");
		
		if(contactId > 0){
			if(TextUtils.isEmpty(nameMap.get("id"))){
				insertName2(operations, nameContentValues);
			}else{
				updateName(operations, nameContentValues, nameMap.get("id"));
			}
		}else{
			insertName(operations, nameContentValues);
		}
	}
	
	
	private void insertName2(ArrayList<ContentProviderOperation> operations, ContentValues values){
		values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void updateName(ArrayList<ContentProviderOperation> operations, ContentValues values, String id){
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
		builder.withSelection(StructuredName._ID+"=?", new String[]{
				id
		});
		builder.withValues(values);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	private void insertName(ArrayList<ContentProviderOperation> operations, ContentValues nameContentValues){
		Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
		builder.withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		builder.withValues(nameContentValues);
		builder.withYieldAllowed(true);
		operations.add(builder.build());
	}
	
	
	/**
	 * Runs at once, outside the batch. For every phone item, including ones with an empty number,
	 * the stored record for that number is deleted first. A new record is then inserted only when
	 * callSimId is non-empty, so clearing callSimId removes the record. The contact id is stored
	 * as the decimal text of contactId, the value passed to the constructor.
	 */
	public void getFuHaoProvider(ArrayList<HashMap<String, String>> phoneList, HashMap<String, String> nameMap) {
		FuHaoDBContentResolver fhresolver = new FuHaoDBContentResolver(context);
		for (HashMap<String, String> map : phoneList) {
			
			fhresolver.deleteFuHao(map.get("number"));
			// Name, number and the callSim fields come straight from the maps, with no check
			// beyond callSimId.
			if(!TextUtils.isEmpty(map.get("callSimId"))){
				FuHaoBean fuHaoBean = new FuHaoBean();
				fuHaoBean.setContactId(contactId+"");
				fuHaoBean.setContactName(nameMap.get("firstName"));
				fuHaoBean.setContactNumber(map.get("number"));
				fuHaoBean.setCallingId(map.get("callSimId"));
				fuHaoBean.setFuHaoName(map.get("callSim"));
				fuHaoBean.setFuHaoNumber(map.get("callSimNumber"));
				fhresolver.insert(fuHaoBean);
			}
		}	
	}

	/**
	 * Uses the cid argument, not contactId. addGroup is a comma-separated id list: "3,7" makes two
	 * calls, with "3" and "7". "3,7," also makes two because String.split drops trailing empty
	 * strings, and an empty or null string makes none.
	 */
	public void getGroupContentProvider(long cid, String addGroup) {
		ContactGroupProvider cgp = new ContactGroupProvider(context);
		if(!TextUtils.isEmpty(addGroup)){
			String[] ids = addGroup.split(",");
			for(int i=0; i<ids.length; i++){
				cgp.addContactToGroupInGroupTable(cid, ids[i]);
			}
		}
	}

	/**
	 * Returns true only when both bitmaps have the same width and height and every getPixel colour
	 * matches. It walks column by column and returns false at the first difference. Example: two
	 * 2x3 bitmaps differing only at (1,2) match five pixels, then return false. A 2x3 against a
	 * 3x2 returns false without reading a pixel.
	 */
	private boolean compare2Bitmaps(Bitmap bit1, Bitmap bit2){
		boolean isEqual = false;
		int w1 = bit1.getWidth();
		int h1 = bit1.getHeight();
		int w2 = bit2.getWidth();
		int h2 = bit2.getHeight();
		if(w1 == w2 && h1 == h2){
			// Reads pixels one call at a time, so a 96x96 photo costs up to 9216 getPixel calls
			// per bitmap.
			for(int i=0; i<w1; i++){
				for(int j=0; j<h1; j++){
					if(bit1.getPixel(i, j) != bit2.getPixel(i, j)){
						return isEqual;
					}
				}
			}
			return true;
		}
		return isEqual;
	}
}
