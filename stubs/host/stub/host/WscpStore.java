/*
 * Stand-in for the companion carrier client's shared provider (WSCP, authority
 * com.citictel.pdev.sharecommon.WSCP.AUTHORITY), which com.cmcc.mncm.MNCMClient reads.
 * SQLite-backed, with its three tables:
 *  - TBL_AUTHENTICATION (IMSI, SMSCode, Verified): insert {IMSI} asks for an SMS code, which the
 *    client "sends" (300 ms later) as an SMS from 12583 ("...SMS(<code>)") into the phone's inbox and answers with
 *    the row id (-100200 for an IMSI the operator does not know); query HomeMSISDN, RetVal with
 *    "IMSI=? SMSCode" checks the code (RetVal 1, or 0 when wrong); delete "IMSI=? " forgets it;
 *  - TBL_SUBSCRIBER (SubscriberID, IMSI, HomeMSISDN): query "IMSI=? " gives the subscriber of a
 *    verified IMSI, -30 when the IMSI still needs the SMS check, -100000 for an unknown one;
 *  - TBL_MSISDN (SubscriberID, HomeMSISDN, SecMSISDN, Status, ProfileID, Nickname, CallingID,
 *    CallingPfx, VLRChanged): the subscriber's vice numbers, read with "SubscriberID=? HomeMSISDN=? "
 *    and updated (Status, ProfileID, Nickname) with "SubscriberID=? HomeMSISDN=? SecMSISDN=? ".
 * The client's selections are not SQL ("COL=? COL2"); they are read positionally: each word is a
 * column, matched with the argument at the same position.
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.citictel.pdev.sharecommon.WSCP;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WscpStore extends ContentProvider {

	private static WscpStore installed;
	private SQLiteDatabase db;
	private final Random random = new Random();

	/** Registers the store for the companion provider's authority. */
	public static void install() {
		installed = Robolectric.setupContentProvider(WscpStore.class, WSCP.AUTHORITY);
	}

	/** The operator knows this SIM: its IMSI belongs to the main number msisdn. */
	public static void addSim(String imsi, String msisdn) {
		ContentValues v = new ContentValues();
		v.put("IMSI", imsi);
		v.put("HomeMSISDN", msisdn);
		installed.db.insert("TBL_SUBSCRIBER", null, v);
	}

	/** A vice number of the main number msisdn, with its calling id (1..3). */
	public static void addVice(String msisdn, String secMsisdn, String nickname, String callingId, boolean on) {
		ContentValues v = new ContentValues();
		v.put("HomeMSISDN", msisdn);
		v.put("SecMSISDN", secMsisdn);
		v.put("Nickname", nickname);
		v.put("CallingID", callingId);
		v.put("CallingPfx", "12583" + callingId);
		v.put("Status", on ? 1 : 0);
		v.put("ProfileID", 0);
		v.put("VLRChanged", 0);
		installed.db.insert("TBL_MSISDN", null, v);
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE TBL_AUTHENTICATION (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " IMSI TEXT, SMSCode TEXT, Verified INTEGER DEFAULT 0)");
				d.execSQL("CREATE TABLE TBL_SUBSCRIBER (SubscriberID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " IMSI TEXT UNIQUE, HomeMSISDN TEXT)");
				d.execSQL("CREATE TABLE TBL_MSISDN (_id INTEGER PRIMARY KEY AUTOINCREMENT, HomeMSISDN TEXT,"
						+ " SecMSISDN TEXT, Status INTEGER, ProfileID INTEGER, Nickname TEXT, CallingID TEXT,"
						+ " CallingPfx TEXT, VLRChanged INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static String table(Uri uri) {
		return uri.getLastPathSegment();
	}

	/** "COL=? COL2=? " or "IMSI=? SMSCode" with its args -> the value of a column, or null */
	private static String arg(String selection, String[] args, String column) {
		if (selection == null || args == null) {
			return null;
		}
		List<String> columns = new ArrayList<>();
		for (String word : selection.trim().split("\\s+")) {
			columns.add(word.replace("=?", ""));
		}
		int i = columns.indexOf(column);
		return i >= 0 && i < args.length ? args[i] : null;
	}

	private Cursor subscriberOf(String imsi) {
		return db.rawQuery("SELECT SubscriberID, HomeMSISDN FROM TBL_SUBSCRIBER WHERE IMSI=?", new String[] { imsi });
	}

	private boolean verified(String imsi) {
		Cursor c = db.rawQuery("SELECT 1 FROM TBL_AUTHENTICATION WHERE IMSI=? AND Verified=1", new String[] { imsi });
		boolean v = c.moveToFirst();
		c.close();
		return v;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		switch (table(uri)) {
		case "TBL_AUTHENTICATION": {
			String imsi = arg(selection, args, "IMSI");
			String code = arg(selection, args, "SMSCode");
			MatrixCursor out = new MatrixCursor(new String[] { "HomeMSISDN", "RetVal" });
			Cursor s = subscriberOf(imsi);
			String home = s.moveToFirst() ? s.getString(1) : "";
			s.close();
			Cursor c = db.rawQuery("SELECT _id FROM TBL_AUTHENTICATION WHERE IMSI=? AND SMSCode=?",
					new String[] { imsi, code == null ? "" : code });
			int ok = c.moveToFirst() ? 1 : 0;
			c.close();
			if (ok == 1) {
				ContentValues v = new ContentValues();
				v.put("Verified", 1);
				db.update("TBL_AUTHENTICATION", v, "IMSI=?", new String[] { imsi });
			}
			out.addRow(new Object[] { home, ok });
			return out;
		}
		case "TBL_SUBSCRIBER": {
			String imsi = arg(selection, args, "IMSI");
			MatrixCursor out = new MatrixCursor(new String[] { "SubscriberID", "HomeMSISDN" });
			Cursor s = subscriberOf(imsi);
			if (!s.moveToFirst()) {
				out.addRow(new Object[] { -100000, "" });
			} else if (!verified(imsi)) {
				out.addRow(new Object[] { -30, "" });
			} else {
				out.addRow(new Object[] { s.getInt(0), s.getString(1) });
			}
			s.close();
			return out;
		}
		case "TBL_MSISDN": {
			String id = arg(selection, args, "SubscriberID");
			String home = arg(selection, args, "HomeMSISDN");
			return db.rawQuery("SELECT m.SecMSISDN, m.Status, m.ProfileID, m.Nickname, m.CallingID, m.CallingPfx,"
					+ " m.VLRChanged FROM TBL_MSISDN m JOIN TBL_SUBSCRIBER s ON s.HomeMSISDN = m.HomeMSISDN"
					+ " WHERE s.SubscriberID=? AND m.HomeMSISDN=? ORDER BY m.CallingID",
					new String[] { String.valueOf(id), String.valueOf(home) });
		}
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!"TBL_AUTHENTICATION".equals(table(uri))) {
			return null;
		}
		String imsi = values.getAsString("IMSI");
		Cursor s = subscriberOf(imsi);
		boolean known = s.moveToFirst();
		s.close();
		if (!known) {
			return ContentUris.withAppendedId(uri, -100200);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		db.delete("TBL_AUTHENTICATION", "IMSI=?", new String[] { imsi });
		ContentValues v = new ContentValues();
		v.put("IMSI", imsi);
		v.put("SMSCode", code);
		long id = db.insert("TBL_AUTHENTICATION", null, v);
		// the companion client has the operator send the code to this phone; it arrives a moment later
		Thread operator = new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
			ContentValues sms = new ContentValues();
			sms.put("address", "12583");
			sms.put("body", "您的登录验证码为SMS(" + code + ")，请勿告诉他人。");
			sms.put("date", System.currentTimeMillis());
			sms.put("read", 0);
			sms.put("type", 1);
			getContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		});
		operator.setDaemon(true);
		operator.start();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		if (!"TBL_AUTHENTICATION".equals(table(uri))) {
			return 0;
		}
		return db.delete("TBL_AUTHENTICATION", "IMSI=?", new String[] { String.valueOf(arg(selection, args, "IMSI")) });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		if (!"TBL_MSISDN".equals(table(uri))) {
			return 0;
		}
		String id = arg(selection, args, "SubscriberID");
		String home = arg(selection, args, "HomeMSISDN");
		String sec = arg(selection, args, "SecMSISDN");
		Cursor s = db.rawQuery("SELECT 1 FROM TBL_SUBSCRIBER WHERE SubscriberID=? AND HomeMSISDN=?",
				new String[] { String.valueOf(id), String.valueOf(home) });
		boolean owner = s.moveToFirst();
		s.close();
		if (!owner) {
			return 0;
		}
		ContentValues v = new ContentValues();
		if (values.containsKey("Status")) {
			Boolean on = values.getAsBoolean("Status");
			v.put("Status", on != null && on ? 1 : 0);
		}
		if (values.containsKey("ProfileID")) {
			v.put("ProfileID", values.getAsInteger("ProfileID"));
		}
		if (values.containsKey("Nickname")) {
			v.put("Nickname", values.getAsString("Nickname"));
		}
		return db.update("TBL_MSISDN", v, "HomeMSISDN=? AND SecMSISDN=?",
				new String[] { String.valueOf(home), String.valueOf(sec) });
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
