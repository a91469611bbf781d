/*
 * Stand-in for the phone's own call log (the system CallLogProvider, authority "call_log"), which
 * Robolectric does not have. It serves content://call_log/calls and content://call_log/calls/<id>
 * (CallLog.Calls.CONTENT_URI) from one SQLite table "calls" with the platform's column names the
 * app reads and writes: _id, number, date, duration, type, name (cached name), numbertype,
 * numberlabel, new, is_read. As on the device, projection, selection and sort order go into the SQL
 * as they come (the app sorts with " date desc limit 1"), the default order is date DESC, an
 * insert without a date gets the current time, and every change notifies observers of
 * CallLog.Calls.CONTENT_URI and its descendants.
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class CallLogStore extends ContentProvider {
	private static final int CALLS = 1, CALL_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
	}

	private Db db;

	/** Registers the store for the call log's authority. */
	public static void install() {
		Robolectric.setupContentProvider(CallLogStore.class, CallLog.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = new Db(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == CALL_ID ? CallLog.Calls.CONTENT_ITEM_TYPE : CallLog.Calls.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("calls");
		if (match(uri) == CALL_ID) qb.appendWhere("_id=" + ContentUris.parseId(uri));
		Cursor c = qb.query(db.getReadableDatabase(), projection, selection, args, null, null,
				TextUtils.isEmpty(sort) ? CallLog.Calls.DEFAULT_SORT_ORDER : sort);
		c.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		if (match(uri) != CALLS) throw new UnsupportedOperationException("insert " + uri);
		ContentValues values = new ContentValues(initial);
		if (values.getAsLong(CallLog.Calls.DATE) == null) values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		long id = db.getWritableDatabase().insert("calls", null, values);
		if (id < 0) return null;
		changed();
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.getWritableDatabase().delete("calls", where(uri, selection), args);
		if (n > 0) changed();
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.getWritableDatabase().update("calls", values, where(uri, selection), args);
		if (n > 0) changed();
		return n;
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m == UriMatcher.NO_MATCH) throw new IllegalArgumentException("unknown URI " + uri);
		return m;
	}

	private static String where(Uri uri, String selection) {
		if (match(uri) != CALL_ID) return selection;
		String id = "_id=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
	}

	static class Db extends SQLiteOpenHelper {
		Db(Context context) {
			super(context, "calllog.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			d.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
					+ " duration INTEGER DEFAULT 0, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT,"
					+ " new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
		}
	}
}
