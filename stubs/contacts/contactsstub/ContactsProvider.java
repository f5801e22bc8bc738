// Stand-in for the device's contacts provider (authority com.android.contacts), for the Robolectric host.
package contactsstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	static final String AUTHORITY = "com.android.contacts";
	static final String NAME = "vnd.android.cursor.item/name";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";
	static final String EMAIL = "vnd.android.cursor.item/email_v2";
	static final String PHOTO = "vnd.android.cursor.item/photo";
	static final String MEMBER = "vnd.android.cursor.item/group_membership";

	static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, PHONES = 5, EMAILS = 6,
			CONTACTS = 7, CONTACT_ID = 8, CONTACT_DATA = 9, CONTACT_PHOTO = 10,
			GROUPS = 11, GROUP_ID = 12, GROUPS_SUMMARY = 13;
	static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "raw_contacts", RAW);
		matcher.addURI(AUTHORITY, "raw_contacts/#", RAW_ID);
		matcher.addURI(AUTHORITY, "data", DATA);
		matcher.addURI(AUTHORITY, "data/#", DATA_ID);
		matcher.addURI(AUTHORITY, "data/phones", PHONES);
		matcher.addURI(AUTHORITY, "data/emails", EMAILS);
		matcher.addURI(AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
		matcher.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
		matcher.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		matcher.addURI(AUTHORITY, "groups", GROUPS);
		matcher.addURI(AUTHORITY, "groups/#", GROUP_ID);
		matcher.addURI(AUTHORITY, "groups_summary", GROUPS_SUMMARY);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives only in memory, so each provider instance starts empty and nothing
		// outlives it, unlike the device's contacts provider, which keeps its data in a file.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
				+ " sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0)");
		StringBuilder cols = new StringBuilder();
		for (int i = 1; i <= 15; i++)
			cols.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT,"
				+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
				+ " data_version INTEGER NOT NULL DEFAULT 0" + cols + ")");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, system_id TEXT,"
				+ " account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
				+ " deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 1)");
		// One aggregate contact per raw contact: contact_id is the raw contact's _id.
		db.execSQL("CREATE VIEW v_raw AS SELECT r.*, r._id AS contact_id, CAST(r._id AS TEXT) AS lookup,"
				+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "' ORDER BY n._id DESC LIMIT 1) AS display_name,"
				+ " (SELECT p._id FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHOTO + "' AND p.data15 IS NOT NULL"
				+ " ORDER BY p.is_super_primary DESC, p._id DESC LIMIT 1) AS photo_id,"
				+ " EXISTS (SELECT 1 FROM data h WHERE h.raw_contact_id = r._id AND h.mimetype = '" + PHONE + "') AS has_phone_number"
				+ " FROM raw_contacts r WHERE r.deleted = 0");
		db.execSQL("CREATE VIEW v_contacts AS SELECT contact_id AS _id, display_name, display_name COLLATE NOCASE AS sort_key,"
				+ " photo_id, has_phone_number, starred, lookup FROM v_raw");
		db.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id, r.lookup, r.version, r.account_name, r.account_type, r.starred,"
				+ " r.display_name, r.display_name COLLATE NOCASE AS sort_key, r.photo_id, r.has_phone_number"
				+ " FROM data d JOIN v_raw r ON d.raw_contact_id = r._id");
		db.execSQL("CREATE VIEW v_groups_summary AS SELECT g.*, (SELECT COUNT(DISTINCT m.raw_contact_id) FROM data m"
				+ " WHERE m.mimetype = '" + MEMBER + "' AND m.data1 = g._id) AS summ_count FROM groups g");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String view;
		String where = null;
		String arg = null;
		switch (matcher.match(uri)) {
		case RAW: view = "v_raw"; break;
		case RAW_ID: view = "v_raw"; where = "_id = ?"; arg = uri.getLastPathSegment(); break;
		case DATA: view = "v_data"; break;
		case DATA_ID: view = "v_data"; where = "_id = ?"; arg = uri.getLastPathSegment(); break;
		case PHONES: view = "v_data"; where = "mimetype = ?"; arg = PHONE; break;
		case EMAILS: view = "v_data"; where = "mimetype = ?"; arg = EMAIL; break;
		case CONTACTS: view = "v_contacts"; break;
		case CONTACT_ID: view = "v_contacts"; where = "_id = ?"; arg = uri.getLastPathSegment(); break;
		case CONTACT_DATA: view = "v_data"; where = "contact_id = ?"; arg = uri.getPathSegments().get(1); break;
		case CONTACT_PHOTO:
			view = "(SELECT * FROM v_data WHERE mimetype = '" + PHOTO + "' AND _id = photo_id)";
			where = "contact_id = ?"; arg = uri.getPathSegments().get(1); break;
		case GROUPS: view = "groups"; break;
		case GROUP_ID: view = "groups"; where = "_id = ?"; arg = uri.getLastPathSegment(); break;
		case GROUPS_SUMMARY: view = "v_groups_summary"; break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query(view, projection, where(selection, where), args(selectionArgs, arg), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (matcher.match(uri)) {
		case RAW:
			id = db.insert("raw_contacts", "account_name", values);
			break;
		case DATA:
			id = db.insert("data", "mimetype", values);
			names();
			break;
		case GROUPS:
			id = db.insert("groups", "title", values);
			break;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (id < 0)
			return null;
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int m = matcher.match(uri);
		// Update and delete here refuse contacts URIs, while Android's contacts provider accepts
		// them, for example to change a contact's starred flag.
		String table = m == RAW || m == RAW_ID ? "raw_contacts" : m == DATA || m == DATA_ID ? "data"
				: m == GROUPS || m == GROUP_ID ? "groups" : null;
		if (table == null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		if (m == DATA || m == DATA_ID) {
			for (int i = 2; i <= 6; i++)
				if (values.containsKey("data" + i) && !values.containsKey("data1"))
					values.putNull("data1");
		}
		int n = db.update(table, values, select(m, table, selection), args(selectionArgs, m == RAW_ID || m == DATA_ID || m == GROUP_ID ? uri.getLastPathSegment() : null));
		if (table.equals("data"))
			names();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = matcher.match(uri);
		String table = m == RAW || m == RAW_ID ? "raw_contacts" : m == DATA || m == DATA_ID ? "data"
				: m == GROUPS || m == GROUP_ID ? "groups" : null;
		if (table == null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		// Rows are removed at once, and the data rows of vanished raw contacts go with them.
		// Android's contacts provider instead only marks a raw contact deleted unless the caller
		// is a sync adapter.
		int n = db.delete(table, select(m, table, selection), args(selectionArgs, m == RAW_ID || m == DATA_ID || m == GROUP_ID ? uri.getLastPathSegment() : null));
		db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
		if (table.equals("groups"))
			db.execSQL("DELETE FROM data WHERE mimetype = ? AND data1 NOT IN (SELECT _id FROM groups)", new Object[] { MEMBER });
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, while Android's contacts provider returns the MIME
		// type of the row or directory that the URI names.
		return null;
	}

	// The app's selection may name any column of the matching view, so rows are picked through it.
	private String select(int m, String table, String selection) {
		String view = table.equals("raw_contacts") ? "v_raw" : table.equals("data") ? "v_data" : "groups";
		String sel = where(selection, m == RAW_ID || m == DATA_ID || m == GROUP_ID ? "_id = ?" : null);
		return "_id IN (SELECT _id FROM " + view + (sel == null ? "" : " WHERE " + sel) + ")";
	}

	private static String where(String selection, String own) {
		if (selection == null || selection.trim().length() == 0)
			return own;
		return own == null ? selection : "(" + selection + ") AND " + own;
	}

	private static String[] args(String[] selectionArgs, String own) {
		if (own == null)
			return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] a = new String[n + 1];
		if (n > 0)
			System.arraycopy(selectionArgs, 0, a, 0, n);
		a[n] = own;
		return a;
	}

	// Fills StructuredName.DISPLAY_NAME (data1) from the name parts where it is missing.
	private void names() {
		Cursor c = db.rawQuery("SELECT _id, data4, data2, data5, data3, data6 FROM data WHERE mimetype = ? AND (data1 IS NULL OR data1 = '')",
				new String[] { NAME });
		while (c.moveToNext()) {
			String prefix = c.getString(1), given = c.getString(2), middle = c.getString(3), family = c.getString(4), suffix = c.getString(5);
			String all = "" + prefix + given + middle + family + suffix;
			boolean cjk = all.matches("(?s).*[\\u3400-\\u9fff].*");
			String name = cjk ? join("", family, middle, given) : join(" ", prefix, given, middle, family, suffix);
			ContentValues cv = new ContentValues();
			cv.put("data1", name.length() == 0 ? null : name);
			db.update("data", cv, "_id = ?", new String[] { c.getString(0) });
		}
		c.close();
	}

	private static String join(String sep, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p == null || p.trim().length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(sep);
			sb.append(p.trim());
		}
		return sb.toString();
	}
}
