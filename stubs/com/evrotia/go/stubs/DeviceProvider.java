/*
 * Stand-in for the phone's own content providers (contacts, sms, mms, call log, user dictionary),
 * which Robolectric lacks. Registered by the start and by tests for the authorities in AUTHORITIES;
 * info() also serves the package manager (ShadowPackageManager.addOrUpdateProvider), so that
 * resolveContentProvider finds them, as the user dictionary category asks.
 * Each uri path is one SQLite table (content://call_log/calls -> call_log_calls); a column is
 * added to its table the first time it is written or asked for (projection, selection, order). A
 * number in the path selects a row (content://sms/5) or, before a sub-path, the parent row (content://mms/5/part -> rows of
 * mms_part whose mid is 5). content://mms/inbox, sent, drafts and outbox (sms: inbox, sent,
 * draft, outbox) select by message box. content://mms-sms/threadID gives the thread of a set of
 * recipients.
 */
package com.evrotia.go.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceProvider extends ContentProvider {
	public static final String AUTHORITIES = "com.android.contacts;sms;mms;mms-sms;call_log;user_dictionary";
	private static final String[] BOXES = { "inbox", "sent", "drafts", "outbox" };
	private static final String[] SMS_BOXES = { "inbox", "sent", "draft", "outbox" };

	private SQLiteDatabase db;

	/** Provider info for Robolectric.buildContentProvider(DeviceProvider.class).create(info). */
	public static ProviderInfo info() {
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITIES;
		info.name = DeviceProvider.class.getName();
		info.packageName = "com.evrotia.go.backup.pro";
		return info;
	}

	@Override
	public boolean onCreate() {
		// The database is in memory and belongs to this provider object, so every row is lost when
		// the object goes, unlike the device's providers, which keep their rows in database files.
		db = SQLiteDatabase.create(null);
		return true;
	}

	/** Where one uri points: a table, and the column=value pairs it selects. */
	private static class Target {
		String table;
		List<String> columns = new ArrayList<String>();
		List<String> values = new ArrayList<String>();

		String where(String selection) {
			StringBuilder sb = new StringBuilder();
			for (String c : columns) {
				sb.append(sb.length() > 0 ? " AND " : "").append(c).append("=?");
			}
			if (selection != null && selection.length() > 0) {
				sb.append(sb.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
			}
			return sb.length() > 0 ? sb.toString() : null;
		}

		String[] args(String[] selectionArgs) {
			List<String> all = new ArrayList<String>(values);
			if (selectionArgs != null) {
				for (String a : selectionArgs) {
					all.add(a);
				}
			}
			return all.toArray(new String[all.size()]);
		}
	}

	private Target target(Uri uri) {
		Target t = new Target();
		String authority = uri.getAuthority();
		t.table = authority.replaceAll("[^A-Za-z0-9]", "_");
		String parentId = null;
		for (String seg : uri.getPathSegments()) {
			if (seg.matches("\\d+")) {
				parentId = seg;
				continue;
			}
			int box = indexOf("sms".equals(authority) ? SMS_BOXES : BOXES, seg);
			if (parentId == null && box >= 0 && ("mms".equals(authority) || "sms".equals(authority))) {
				t.columns.add("sms".equals(authority) ? "type" : "msg_box");
				t.values.add(String.valueOf(box + 1));
				continue;
			}
			if (parentId != null) {
				t.columns.add("part".equals(seg) ? "mid" : "msg_id");
				t.values.add(parentId);
				parentId = null;
			}
			t.table = t.table + "_" + seg;
		}
		if (parentId != null) {
			t.columns.add("_id");
			t.values.add(parentId);
		}
		ensureColumns(t.table, t.columns);
		return t;
	}

	private static int indexOf(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	private void ensureColumns(String table, Iterable<String> columns) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Set<String> have = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			have.add(c.getString(1));
		}
		c.close();
		if (columns == null) {
			return;
		}
		for (String col : columns) {
			// Any well-formed column name is added on first use, so writes and queries naming
			// columns the platform providers lack succeed here, where those providers would fail
			// with an SQLite error.
			if (col.matches("[A-Za-z_][A-Za-z0-9_]*") && have.add(col)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("mms-sms".equals(uri.getAuthority()) && "threadID".equals(uri.getLastPathSegment())) {
			return threadId(uri.getQueryParameters("recipient"));
		}
		Target t = target(uri);
		return withColumns(t.table, () -> db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null,
				null, sortOrder));
	}

	/** Runs the statement, first adding each column that it names and the table lacks; rethrows any other error. */
	private <T> T withColumns(String table, Supplier<T> statement) {
		while (true) {
			try {
				return statement.get();
			} catch (SQLiteException e) {
				Matcher m = Pattern.compile("no such column: (\\w+)").matcher(String.valueOf(e.getMessage()));
				if (!m.find()) {
					throw e;
				}
				ensureColumns(table, Collections.singleton(m.group(1)));
			}
		}
	}

	private Cursor threadId(List<String> recipients) {
		String key = new TreeSet<String>(recipients).toString();
		ContentValues cv = new ContentValues();
		cv.put("recipient_ids", key);
		ensureColumns("threads", cv.keySet());
		Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { key }, null, null, null);
		long id = c.moveToFirst() ? c.getLong(0) : db.insert("threads", null, cv);
		c.close();
		MatrixCursor result = new MatrixCursor(new String[] { "_id" });
		result.addRow(new Object[] { id });
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues cv = new ContentValues(values);
		for (int i = 0; i < t.columns.size(); i++) {
			if (!"_id".equals(t.columns.get(i))) {
				cv.put(t.columns.get(i), t.values.get(i));
			}
		}
		ensureColumns(t.table, cv.keySet());
		long id = db.insert(t.table, "_id", cv);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		ensureColumns(t.table, values.keySet());
		return withColumns(t.table, () -> db.update(t.table, values, t.where(selection), t.args(selectionArgs)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return withColumns(t.table, () -> db.delete(t.table, t.where(selection), t.args(selectionArgs)));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri, unlike the platform's sms, mms, call log, contacts and user
		// dictionary providers, which give a MIME type for the uris they serve.
		return null;
	}
}
