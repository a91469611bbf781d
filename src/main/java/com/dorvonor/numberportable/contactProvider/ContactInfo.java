/*
 * Holds one contact's fields and moves them to and from the Android contacts provider. addContact
 * builds a batch of ContentProviderOperations and applies it in one applyBatch call. When
 * ContactId is 0, that batch is a new raw contact plus data rows. Otherwise it is a name update
 * plus new data rows on the existing raw contact. update sends one update per kind of data,
 * matched by raw_contact_id and mimetype. queryInfo reads a contact by its aggregate contact id:
 * numbers, email and photo come through ContactProvider, and the other fields come from
 * RawContactsEntity rows.
 */
package com.dorvonor.numberportable.contactProvider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactInfo {
	// Basic information
	public int ContactId;                 /* 联系人ID*/
	/**
	 * Set only by queryInfo, from the first raw contact row found for the contact.
	 */
	public long rawContactId;                 /* 联系人ID*/
	public String DisPlayName;        /* 全名 */
	public String FamilyName;              /* 姓*/
	public String GivenName;               /* 名*/
	public String linkContactId;
	// Number of detailed information
	public List<HashMap<String, String>> Numbers;         /* 所有电话信息*/
	/**
	 * queryInfo sets this to Numbers.size(). update rewrites numbers only when it is above zero.
	 */
	public int NumberCount;					/* 电话个数*/	
	public String Email;                /* 邮箱信息*/
	public String IM;                   /* IM信息*/
	
	public String Nickname;             /* 昵称*/
	public String Company;              /* 公司 */
	public String Title;                /* 职位 */
	public String Birthday;             /* 生日 */
	/**
	 * addContact writes this to STREET, but update and queryInfo use FORMATTED_ADDRESS.
	 */
	public String Address;              /* 地址*/ 
	public String Website;              /* 网页*/       
	
	/**
	 * Filled by queryInfo only when the raw contact has a non-empty custom ringtone. Neither write
	 * method stores it.
	 */
	public String Ringtone;   		 /* 铃声*/	
	public Bitmap HeadPortrait;		 /* 联系人头像*/	

	public void addContact(Context context) 
	{
		// Order matters: dataInsert refers back to index 0 when ContactId is 0.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();		

		if (ContactId == 0) {
			// This raw-contact insert must stay operation 0: every data row below takes the new
			// raw contact's id from it (see dataInsert).
			operations.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
							.withValue(RawContacts.ACCOUNT_TYPE, null)
							.withValue(RawContacts.ACCOUNT_NAME, null)
							.withValue(RawContacts.AGGREGATION_MODE,RawContacts.AGGREGATION_MODE_DISABLED).build());

			// Phone.MIMETYPE here and StructuredName.MIMETYPE below all name the same
			// Data.MIMETYPE column.
			ContentProviderOperation.Builder builder = dataInsert()
					.withValue(
							android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			if (isNotEmpty(this.DisPlayName)) {
				builder.withValue(
						android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						this.DisPlayName);
			}
			// Both name parts are written when either one is non-empty. For example, FamilyName
			// "Li" with GivenName null writes "Li" and a null given name.
			if (isNotEmpty(this.FamilyName) || isNotEmpty(this.GivenName)) 
			{
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,this.FamilyName);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,this.GivenName);
			}
			operations.add(builder.build());
		} else {
			// For an existing contact only the family and given names are updated, and only when
			// one of them is non-empty. The display name is not written.
			if (isNotEmpty(this.FamilyName) || isNotEmpty(this.GivenName)) 
			{
				operations
						.add(ContentProviderOperation
								.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
								.withSelection(
										"raw_contact_id=? AND mimetype = ?",
										new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
								.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
										this.FamilyName)
								.withValue(
										android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
										this.GivenName).build());
			}
		}

		// Each entry becomes a new phone row. For an existing contact this adds rows and replaces
		// nothing.
		if(this.Numbers != null)
		{
			for(int i=0;i<this.Numbers.size();i++) 
			{
				HashMap<String, String> number = this.Numbers.get(i);
				operations
						.add(dataInsert()
								.withValue(
										android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
										number.get("number"))
								.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
										Integer.parseInt(number.get("type")))
								.build());
			}
		}

		// The remaining kinds are inserted only when non-empty, each with a fixed type: work for
		// company, email, address and website, QQ for IM, and birthday for the event.
		if (isNotEmpty(this.Nickname)) 
		{
			operations
					.add(dataInsert()
							.withValue(
									android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
									ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
							.withValue(android.provider.ContactsContract.CommonDataKinds.Nickname.NAME,
									this.Nickname).build());
		}

		if (isNotEmpty(this.Company)) 
		{			
			operations
					.add(dataInsert()
							.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.MIMETYPE,
									ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
							.withValue(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY,
									this.Company)
							.withValue(android.provider.ContactsContract.CommonDataKinds.Organization.TYPE,
									ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
		}

		// TYPE_WORK here is what update's email selection matches on.
		if (isNotEmpty(this.Email)) 
		{
			operations
					.add(dataInsert()
							.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(android.provider.ContactsContract.CommonDataKinds.Email.DATA,
									this.Email)
							.withValue(android.provider.ContactsContract.CommonDataKinds.Email.TYPE,
									ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
		}

		if (isNotEmpty(this.Address)) 
		{
			operations
					.add(dataInsert()
							.withValue(
									android.provider.ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(
									android.provider.ContactsContract.CommonDataKinds.StructuredPostal.STREET,
									this.Address)
							.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
		}
		
		if (isNotEmpty(this.Website)) 
		{
			operations
			.add(dataInsert()
					.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
							ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(android.provider.ContactsContract.CommonDataKinds.Website.URL,
							this.Website)
					.withValue(android.provider.ContactsContract.CommonDataKinds.Website.TYPE,
							ContactsContract.CommonDataKinds.Website.TYPE_WORK).build());
		}	
		
		if (isNotEmpty(this.IM)) 
		{
			operations
					.add(dataInsert()
							.withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
									ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Im.DATA,
									this.IM)
							.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL,
									ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ).build());
		}

		// The date string is stored exactly as held, with no format check.
		if (isNotEmpty(this.Birthday)) 
		{
			operations
					.add(dataInsert()
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Event.START_DATE,
									this.Birthday)
							.withValue(ContactsContract.CommonDataKinds.Event.TYPE,
									ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY).build());		
		}

		// Operations run in list order, which lets the back references to index 0 resolve.
		// Failures are only logged, so the caller gets no sign that nothing was saved.
		try 
		{
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,operations);
		}
		catch (RemoteException e) {
			Log.e("RemoteException", e.getMessage());
		} 
		catch (OperationApplicationException e) {
			Log.e("OperationApplicationException",""+e);
		}
	}

	/**
	 * An insert into the data table for this contact's raw contact: the one operation 0 inserts
	 * when ContactId is 0, else the raw contact ContactId.
	 */
	private ContentProviderOperation.Builder dataInsert() {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// For example, with ContactId 0 the raw contact id comes from the result of operation 0;
		// with ContactId 42 the value 42 is written directly.
		return ContactId == 0 ? builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				: builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, ContactId);
	}

	/**
	 * null and "" are both empty; a string of spaces counts as non-empty.
	 */
	private boolean isNotEmpty(String checkStr) 
	{
		if (checkStr != null && checkStr.length() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Every field is written whether or not it is empty, so null fields set the matching columns
	 * to null. Rows that do not exist are not created, because an update that matches nothing
	 * changes nothing.
	 */
	public void update(Context context) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		operations
		.add(ContentProviderOperation
		.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
		.withSelection("raw_contact_id=? AND mimetype = ?",
				new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE })
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,this.FamilyName)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,this.GivenName).build());
		
		// Numbers must be non-null when NumberCount is above zero. Each number is matched by its
		// type in data2, so two entries of the same type both rewrite the same rows, and the later
		// one wins.
		if(this.NumberCount > 0)
		{			
			for(int i=0;i<this.Numbers.size();i++) 
			{
				HashMap<String, String> number = this.Numbers.get(i);
				operations
						.add(ContentProviderOperation
								.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
								.withSelection(
										"raw_contact_id=? AND mimetype = ? AND data2=?",
										new String[] 
										{String.valueOf(ContactId),ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
												String.valueOf(number.get("type")) })
								.withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,number.get("number"))
								.build());
			}
		}

		// Only email rows typed TYPE_WORK, as addContact writes them, are matched.
		operations
				.add(ContentProviderOperation
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection("raw_contact_id=? AND mimetype = ? AND data2=?",
										new String[]{String.valueOf(ContactId),ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
												String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK) })
								.withValue(ContactsContract.CommonDataKinds.Email.DATA,this.Email).build());

		// Matches IM rows of any protocol, not only the QQ rows that addContact writes.
		operations
				.add(ContentProviderOperation
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								"raw_contact_id=? AND mimetype = ?",
								new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE })
								.withValue(ContactsContract.CommonDataKinds.Im.DATA, this.IM).build());
		
		operations
		.add(ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				.withSelection(
						"raw_contact_id=? AND mimetype = ?",
						new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE })
						.withValue(ContactsContract.CommonDataKinds.Website.URL, this.Website).build());
		
		operations
		.add(ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				.withSelection(
						"raw_contact_id=? AND mimetype = ?",
						new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE })
						.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, this.Company).build());
		
		// Only event rows whose data2 is the birthday type are changed.
		operations
		.add(ContentProviderOperation
				.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
				.withSelection(
						"raw_contact_id=? AND data2 =?  AND mimetype = ?",
						new String[] {String.valueOf(ContactId),String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY),ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE})
						.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, this.Birthday).build());

		// Only work-typed postal rows are matched, and the text goes to FORMATTED_ADDRESS, not
		// STREET.
		operations
				.add(ContentProviderOperation
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								"raw_contact_id=? AND mimetype = ? AND data2 = ?",
								new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) })
								.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,	this.Address).build());

		operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
								.withSelection("raw_contact_id=? AND mimetype = ?",
												new String[] {String.valueOf(ContactId),ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE })
								.withValue(ContactsContract.CommonDataKinds.Nickname.NAME,this.Nickname).build());


		// Any exception is caught and its message logged, so a failed update is silent to the
		// caller.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,	operations);
		} catch (Exception e) {
			Log.e("ContactInfo", e.getMessage());
		}
	}


	/**
	 * contactId is the aggregate contact id as a decimal string. Returns null when no raw contact
	 * exists for it. A non-numeric id throws NumberFormatException when the photo is loaded.
	 */
	public static ContactInfo queryInfo(Context context, String contactId)
	{
		String args[] = {contactId};
		Log.d("ContactInfo", "contactId:"+contactId);

		ContactInfo info = new ContactInfo();

		// Query raw contact ID and custom ringtone
		Cursor tmpCursor = context.getContentResolver()
				.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{RawContacts._ID, RawContacts.CUSTOM_RINGTONE},
						ContactsContract.Data.CONTACT_ID + "=?", args, null);
		// Only the first raw contact is read; if the contact aggregates several, rawContactId and
		// Ringtone come from whichever the cursor returns first.
		if(tmpCursor.moveToFirst())
		{			
			info.rawContactId = tmpCursor.getLong(0);

			String ringtone = tmpCursor.getString(1);
			if (ringtone != null && ringtone.length() > 0)
			{
				info.Ringtone = ringtone;
			}
			Log.d("ContactInfo", "rawContactId:"+info.rawContactId);
		}
		else
		{
			// No raw contact: the caller treats null as a bare number.
			tmpCursor.close();
			return null;
		}
		tmpCursor.close();

		// Inquiry phone information
		info.Numbers = ContactProvider.getNumbersBytId(context, contactId);
		// The size is read at once, so a null list from ContactProvider would throw here.
		info.NumberCount = info.Numbers.size();

		HashMap<Integer, String> ht = ContactProvider.getEmailBytId(context, contactId);
		if(ht != null && ht.size() > 0)
		{
			// A HashMap does not keep insertion order, so when there are several emails, which one
			// is picked is not defined.
			int key = ht.keySet().iterator().next();//获取key
			info.Email = ht.get(key);	
		}

		String selection = "contact_id=" + contactId;
		int columnIndex = -1;
		String mimeType; 

		// RawContactsEntity returns one row per data row across the contact's raw contacts. A
		// later row of the same mimetype overwrites an earlier one; for example, with two nickname
		// rows the last one read is kept.
		Cursor curInfo = context.getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI, null, selection, null, null);		
		// On an empty cursor isAfterLast is already true, so the loop body never runs.
		curInfo.moveToFirst();
		while (!curInfo.isAfterLast())
		{	
			columnIndex = curInfo.getColumnIndex(ContactsContract.Data.MIMETYPE);
			mimeType = curInfo.getString(columnIndex);
			if(mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
				info.GivenName = curInfo.getString(columnIndex);

				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
				info.FamilyName = curInfo.getString(columnIndex);	
				
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
				info.DisPlayName = curInfo.getString(columnIndex);					
			}
			else if (mimeType.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
				info.Website = curInfo.getString(columnIndex);
			}
			else if (mimeType.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
				info.IM = curInfo.getString(columnIndex);
			}
			else if (mimeType.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME);
				info.Nickname = curInfo.getString(columnIndex);
			}
			else if (mimeType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
				String birthday = curInfo.getString(columnIndex);							

				int type = curInfo.getInt(curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
				// Event rows of other types are read but dropped.
				if (type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
				{
					info.Birthday = birthday;
				}
			}
			else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
				info.Company = curInfo.getString(columnIndex);
				// Title comes from the same Organization row as Company, so both reflect the last
				// such row read.
				info.Title = curInfo.getString(curInfo.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
			}
			else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE))
			{
				columnIndex = curInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
				info.Address = curInfo.getString(columnIndex);
			}
			curInfo.moveToNext();
		}		
		curInfo.close();	
		
		
		// The photo is looked up by the contact id parsed to int, not by rawContactId.
		info.HeadPortrait = ContactProvider.getContactPhoto(context,Integer.parseInt(contactId));

		return info;
	}
}
