/*
 * Stand-in for the phone's own contacts store (the system ContactsProvider, authority
 * "com.android.contacts"), which Robolectric does not have. One SQLite database with the tables
 * raw_contacts, data (one row per name, phone, e-mail, ..., group membership, with its mimetype
 * string and the platform's data1..data15 columns) and groups, served as the URIs the app uses:
 * contacts[/#], raw_contacts[/#], data[/#], data/phones (Phone.CONTENT_URI), raw_contact_entities
 * and groups[/#]. Every raw contact is its own contact (contact_id = raw contact _id, no
 * aggregation); a contact's display_name comes from its StructuredName row, photo_id is the _id of
 * its photo row, sort_key is the display name. Queries on data, phones and raw_contact_entities see
 * the contact's columns (contact_id, display_name, photo_id, sort_key, custom_ringtone). As on the
 * device, selections and sort orders go into the SQL as they come (over these views), deleting a
 * raw contact only marks it deleted unless the caller is a sync adapter, deleted ones are hidden,
 * an update of contacts writes their raw contacts, and applyBatch runs as one transaction.
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;

public class ContactsStore extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT_ID = 2, RAW = 3, RAW_ID = 4, DATA = 5, DATA_ID = 6,
			PHONES = 7, ENTITIES = 8, GROUPS = 9, GROUP_ID = 10;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		MATCHER.addURI(a, "contacts/#", CONTACT_ID);
		MATCHER.addURI(a, "raw_contacts", RAW);
		MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/#", DATA_ID);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "raw_contact_entities", ENTITIES);
		MATCHER.addURI(a, "groups", GROUPS);
		MATCHER.addURI(a, "groups/#", GROUP_ID);
	}

	private Db db;

	/** Registers the store for the contacts authority. */
	public static void install() {
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = new Db(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
		case CONTACT_ID: return Contacts.CONTENT_ITEM_TYPE;
		case RAW_ID: return RawContacts.CONTENT_ITEM_TYPE;
		case GROUP_ID: return Groups.CONTENT_ITEM_TYPE;
		case PHONES: return Phone.CONTENT_TYPE;
		default: return null;
		}
	}

	/** The view a URI reads, and the condition its id (if any) adds */
	private static String view(int code) {
		switch (code) {
		case CONTACTS: case CONTACT_ID: return "view_contacts";
		case RAW: case RAW_ID: return "raw_contacts";
		case DATA: case DATA_ID: return "view_data";
		case PHONES: return "view_data";
		case ENTITIES: return "view_entities";
		default: return "groups";
		}
	}

	private static String where(Uri uri, int code, String selection) {
		String own = null;
		switch (code) {
		case CONTACT_ID: case RAW_ID: case DATA_ID: case GROUP_ID:
			own = "_id=" + ContentUris.parseId(uri);
			break;
		case PHONES:
			own = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'";
			break;
		case RAW: case ENTITIES:
			own = "deleted=0";
			break;
		}
		if (own == null) return selection;
		return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		int code = match(uri);
		String cols = projection == null ? "*" : TextUtils.join(",", projection);
		String sql = "SELECT " + cols + " FROM " + view(code);
		String w = where(uri, code, selection);
		if (!TextUtils.isEmpty(w)) sql += " WHERE " + w;
		// The device's "LOCALIZED" collation orders by the locale; here display names sort as text.
		if (!TextUtils.isEmpty(sort)) sql += " ORDER BY " + sort.replace("COLLATE LOCALIZED", "");
		Cursor c = db.getReadableDatabase().rawQuery(sql, args);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		int code = match(uri);
		ContentValues values = new ContentValues(initial);
		SQLiteDatabase w = db.getWritableDatabase();
		long id;
		if (code == RAW) {
			values.remove(RawContacts._ID);
			id = w.insertOrThrow("raw_contacts", "account_name", values);
			w.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=" + id);
		} else if (code == DATA) {
			if (values.getAsLong(Data.RAW_CONTACT_ID) == null || values.getAsString(Data.MIMETYPE) == null) {
				throw new IllegalArgumentException("data rows need raw_contact_id and mimetype");
			}
			id = w.insertOrThrow("data", null, values);
		} else if (code == GROUPS) {
			id = w.insertOrThrow("groups", null, values);
		} else {
			throw new UnsupportedOperationException("insert " + uri);
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int code = match(uri);
		String w = where(uri, code, selection);
		String table;
		String rows;
		switch (code) {
		case CONTACTS: case CONTACT_ID:
			table = "raw_contacts";
			rows = "contact_id IN (SELECT _id FROM view_contacts" + (w == null ? "" : " WHERE " + w) + ")";
			break;
		case DATA: case DATA_ID: case PHONES:
			table = "data";
			rows = "_id IN (SELECT _id FROM view_data" + (w == null ? "" : " WHERE " + w) + ")";
			break;
		case RAW: case RAW_ID: case GROUPS: case GROUP_ID:
			table = view(code);
			rows = w;
			break;
		default:
			throw new UnsupportedOperationException("update " + uri);
		}
		int n = db.getWritableDatabase().update(table, values, rows, args);
		if (n > 0) changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int code = match(uri);
		String w = where(uri, code, selection);
		SQLiteDatabase d = db.getWritableDatabase();
		int n;
		switch (code) {
		case DATA: case DATA_ID: case PHONES:
			n = d.delete("data", "_id IN (SELECT _id FROM view_data" + (w == null ? "" : " WHERE " + w) + ")", args);
			break;
		case CONTACTS: case CONTACT_ID:
			n = deleteRaw(uri, "contact_id IN (SELECT _id FROM view_contacts" + (w == null ? "" : " WHERE " + w) + ")", args);
			break;
		case RAW: case RAW_ID:
			n = deleteRaw(uri, w, args);
			break;
		case GROUPS: case GROUP_ID:
			n = syncAdapter(uri) ? d.delete("groups", w, args) : markDeleted("groups", w, args);
			break;
		default:
			throw new UnsupportedOperationException("delete " + uri);
		}
		if (n > 0) changed();
		return n;
	}

	/** A sync adapter removes raw contacts with their data; anyone else only marks them deleted. */
	private int deleteRaw(Uri uri, String where, String[] args) {
		SQLiteDatabase d = db.getWritableDatabase();
		if (!syncAdapter(uri)) return markDeleted("raw_contacts", where, args);
		String rows = "SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where);
		d.delete("data", "raw_contact_id IN (" + rows + ")", args);
		return d.delete("raw_contacts", where, args);
	}

	private int markDeleted(String table, String where, String[] args) {
		ContentValues deleted = new ContentValues();
		deleted.put("deleted", 1);
		return db.getWritableDatabase().update(table, deleted, where, args);
	}

	private static boolean syncAdapter(Uri uri) {
		return "true".equalsIgnoreCase(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase d = db.getWritableDatabase();
		d.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			d.setTransactionSuccessful();
			return results;
		} finally {
			d.endTransaction();
		}
	}

	private int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) throw new IllegalArgumentException("unknown uri " + uri);
		return code;
	}

	private void changed() {
		android.content.ContentResolver r = getContext().getContentResolver();
		r.notifyChange(ContactsContract.AUTHORITY_URI, null);
		r.notifyChange(RawContacts.CONTENT_URI, null);
		// On the device a change at the authority reaches every observer below it; Robolectric
		// passes it on only to those registered for descendants.
		r.notifyChange(Contacts.CONTENT_URI, null);
	}

	private static class Db extends SQLiteOpenHelper {
		Db(Context context) {
			super(context, "contacts_store.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
					+ " account_name TEXT, account_type TEXT, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0,"
					+ " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER,"
					+ " aggregation_mode INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0,"
					+ " is_super_primary INTEGER DEFAULT 0");
			for (int i = 1; i <= 14; i++) data.append(", data").append(i).append(" TEXT");
			d.execSQL(data.append(", data15 BLOB)").toString());
			d.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT,"
					+ " system_id TEXT, account_name TEXT, account_type TEXT, sourceid TEXT,"
					+ " group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
			String name = "(SELECT coalesce(n.data1, n.data2) FROM data n WHERE n.raw_contact_id=r._id"
					+ " AND n.mimetype='" + StructuredName.CONTENT_ITEM_TYPE + "' LIMIT 1)";
			d.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, " + name + " AS display_name, "
					+ name + " AS sort_key, (SELECT p._id FROM data p WHERE p.raw_contact_id=r._id AND p.mimetype='"
					+ Photo.CONTENT_ITEM_TYPE + "' LIMIT 1) AS photo_id, EXISTS (SELECT 1 FROM data h WHERE"
					+ " h.raw_contact_id=r._id AND h.mimetype='" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
					+ " r._id AS lookup, r.custom_ringtone AS custom_ringtone, r.send_to_voicemail AS send_to_voicemail,"
					+ " r.starred AS starred, r.times_contacted AS times_contacted,"
					+ " r.last_time_contacted AS last_time_contacted, 1 AS in_visible_group"
					+ " FROM raw_contacts r WHERE r.deleted=0");
			d.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id,"
					+ " r.account_name AS account_name, r.account_type AS account_type, c.display_name AS display_name,"
					+ " c.sort_key AS sort_key, c.photo_id AS photo_id, c.custom_ringtone AS custom_ringtone,"
					+ " c.starred AS starred, c.times_contacted AS times_contacted, c.lookup AS lookup"
					+ " FROM data d JOIN raw_contacts r ON r._id=d.raw_contact_id JOIN view_contacts c ON c._id=r.contact_id");
			StringBuilder entities = new StringBuilder("CREATE VIEW view_entities AS SELECT r._id AS _id,"
					+ " r.contact_id AS contact_id, r.deleted AS deleted, r.custom_ringtone AS custom_ringtone,"
					+ " d._id AS data_id, d.mimetype AS mimetype, d.is_primary AS is_primary");
			for (int i = 1; i <= 15; i++) entities.append(", d.data").append(i).append(" AS data").append(i);
			d.execSQL(entities.append(" FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id=r._id").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
		}
	}
}
