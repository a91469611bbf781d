/*
 * Stand-in for the phone's own SMS/MMS store (the system telephony provider and its mmssms.db),
 * which Robolectric does not have. It serves the authorities "sms", "mms" and "mms-sms" the way
 * the platform provider does for the URIs the app uses: content://sms, /inbox, /sent, /draft,
 * /outbox, /failed, /queued, /<id>, /conversations/<thread id>; content://mms (table pdu);
 * content://mms-sms/threadID?recipient=... (Telephony.Threads.getOrCreateThreadId) and
 * content://mms-sms/conversations (the threads table). As on the device, projection, selection
 * and sort order are put into the SQL as they come (the app relies on that), the tables threads
 * and canonical_addresses live in the same database, a message without a thread gets the thread
 * of its address, non-inbox messages are stored read, threads follow their messages (date,
 * snippet, count, read; a thread whose last message is deleted goes away), and column names
 * match in any case, as they do on a cursor that crossed the binder. Addresses of a thread are
 * matched exactly (no loose phone-number comparison).
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class SmsStore extends ContentProvider {
	/** Observers of the app listen on content://sms/ and its descendants. */
	private static final Uri NOTIFY = Uri.parse("content://sms/");
	private static final String[] BOXES = { "", "inbox", "sent", "draft", "outbox", "failed", "queued" };
	private static final int SMS = 1, SMS_BOX = 2, SMS_ID = 3, SMS_CONV = 4, MMS = 5, THREAD_ID = 6, THREADS = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", null, SMS);
		for (int i = 1; i < BOXES.length; i++) MATCHER.addURI("sms", BOXES[i], SMS_BOX);
		MATCHER.addURI("sms", "#", SMS_ID);
		MATCHER.addURI("sms", "conversations/#", SMS_CONV);
		MATCHER.addURI("mms", null, MMS);
		MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
		MATCHER.addURI("mms-sms", "conversations", THREADS);
	}

	private Db db;

	/** Registers one store for the three authorities of the host's SMS/MMS provider. */
	public static void install() {
		SmsStore store = Robolectric.setupContentProvider(SmsStore.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms", store);
		ShadowContentResolver.registerProviderInternal("mms-sms", store);
	}

	@Override
	public boolean onCreate() {
		db = new Db(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = MATCHER.match(uri);
		switch (match) {
		case THREAD_ID:
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { threadFor(uri.getQueryParameters("recipient")) });
			return c;
		case THREADS:
			qb.setTables("threads");
			break;
		case MMS:
			qb.setTables("pdu");
			break;
		default:
			qb.setTables("sms");
			String where = where(uri, match, true);
			if (where != null) qb.appendWhere(where);
		}
		if (TextUtils.isEmpty(sort) && match != THREADS) sort = "date DESC";
		Cursor c = qb.query(db.getReadableDatabase(), projection, selection, args, null, null, sort);
		c.setNotificationUri(getContext().getContentResolver(), NOTIFY);
		return new AnyCaseCursor(c);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		int match = MATCHER.match(uri);
		if (match != SMS && match != SMS_BOX) throw new UnsupportedOperationException("insert " + uri);
		ContentValues values = new ContentValues(initial);
		if (match == SMS_BOX) values.put("type", box(uri));
		if (values.getAsInteger("type") == null) values.put("type", 1);
		if (values.getAsInteger("type") != 1 && !values.containsKey("read")) values.put("read", 1);
		if (values.getAsLong("date") == null) values.put("date", System.currentTimeMillis());
		Long thread = values.getAsLong("thread_id");
		String address = values.getAsString("address");
		if ((thread == null || thread <= 0) && !TextUtils.isEmpty(address)) {
			values.put("thread_id", threadFor(Arrays.asList(address)));
		}
		long id = db.getWritableDatabase().insert("sms", null, values);
		if (id < 0) return null;
		changed();
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = MATCHER.match(uri);
		if (match < SMS || match > SMS_CONV) throw new UnsupportedOperationException("update " + uri);
		int n = db.getWritableDatabase().update("sms", values, concat(where(uri, match, false), selection), args);
		if (n > 0) changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int match = MATCHER.match(uri);
		if (match != SMS && match != SMS_ID && match != SMS_CONV) throw new IllegalArgumentException("delete " + uri);
		int n = db.getWritableDatabase().delete("sms", concat(where(uri, match, false), selection), args);
		if (n > 0) changed();
		return n;
	}

	/** The row filter a URI adds; the box of a URI filters queries only, as on the device. */
	private static String where(Uri uri, int match, boolean query) {
		switch (match) {
		case SMS_BOX:
			return query ? "type=" + box(uri) : null;
		case SMS_ID:
			return "_id=" + ContentUris.parseId(uri);
		case SMS_CONV:
			return "thread_id=" + ContentUris.parseId(uri);
		default:
			return null;
		}
	}

	private static int box(Uri uri) {
		return Arrays.asList(BOXES).indexOf(uri.getPathSegments().get(0));
	}

	private static String concat(String a, String b) {
		if (TextUtils.isEmpty(a)) return b;
		return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(NOTIFY, null);
	}

	/** The thread of exactly these recipients, created when new (Telephony.Threads.getOrCreateThreadId). */
	private synchronized long threadFor(List<String> recipients) {
		SQLiteDatabase w = db.getWritableDatabase();
		TreeSet<Long> ids = new TreeSet<Long>();
		for (String r : recipients) {
			Long id = first(w, "canonical_addresses", "address=?", r.trim());
			if (id == null) {
				ContentValues v = new ContentValues();
				v.put("address", r.trim());
				id = w.insert("canonical_addresses", null, v);
			}
			ids.add(id);
		}
		String key = TextUtils.join(" ", ids);
		Long thread = first(w, "threads", "recipient_ids=?", key);
		if (thread == null) {
			ContentValues v = new ContentValues();
			v.put("recipient_ids", key);
			v.put("date", System.currentTimeMillis());
			thread = w.insert("threads", null, v);
		}
		return thread;
	}

	private static Long first(SQLiteDatabase w, String table, String where, String arg) {
		Cursor c = w.query(table, new String[] { "_id" }, where, new String[] { arg }, null, null, "_id");
		try {
			return c.moveToFirst() ? c.getLong(0) : null;
		} finally {
			c.close();
		}
	}

	/** Column lookup that ignores case, as a cursor read across the binder does. */
	static class AnyCaseCursor extends CursorWrapper {
		AnyCaseCursor(Cursor c) {
			super(c);
		}

		@Override
		public int getColumnIndex(String name) {
			String[] names = getColumnNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase(name)) return i;
			}
			return -1;
		}

		@Override
		public int getColumnIndexOrThrow(String name) {
			int i = getColumnIndex(name);
			if (i < 0) throw new IllegalArgumentException("column '" + name + "' does not exist");
			return i;
		}
	}

	static class Db extends SQLiteOpenHelper {
		Db(Context context) {
			super(context, "mmssms.db", null, 1);
		}

		/** Brings a thread's summary up to date with its messages (trigger body). */
		private static String refresh(String t) {
			return "UPDATE threads SET message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=" + t + "),"
					+ " date=COALESCE((SELECT MAX(date) FROM sms WHERE thread_id=" + t + "),date),"
					+ " snippet=(SELECT body FROM sms WHERE thread_id=" + t + " ORDER BY date DESC LIMIT 1),"
					+ " read=NOT EXISTS(SELECT 1 FROM sms WHERE thread_id=" + t + " AND read=0) WHERE _id=" + t + ";";
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			d.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
					+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
					+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
					+ " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
					+ " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
			d.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
					+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
					+ " read INTEGER DEFAULT 1, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
			d.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
			d.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
					+ " msg_box INTEGER, read INTEGER DEFAULT 0, sub TEXT)");
			d.execSQL("CREATE TRIGGER sms_insert AFTER INSERT ON sms BEGIN " + refresh("new.thread_id") + " END");
			d.execSQL("CREATE TRIGGER sms_update AFTER UPDATE ON sms BEGIN " + refresh("old.thread_id")
					+ refresh("new.thread_id") + " END");
			d.execSQL("CREATE TRIGGER sms_delete AFTER DELETE ON sms BEGIN " + refresh("old.thread_id")
					+ " DELETE FROM threads WHERE _id=old.thread_id"
					+ " AND NOT EXISTS(SELECT 1 FROM sms WHERE thread_id=old.thread_id); END");
		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int from, int to) {
		}
	}
}
