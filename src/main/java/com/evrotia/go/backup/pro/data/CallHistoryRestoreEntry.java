/*
 * Restores calls from a backup's CallLog.encrypt. load decrypts the file with the backup tag into
 * a temporary copy and parses it into AttributeMaps. restore then inserts each call that the
 * device's call log does not already hold. The constructor marks the entry DATA_RESTORABLE only
 * when the file exists. restore reports per-call progress through onEntryUpdate and the outcome
 * once through onEntryDone.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.DesFileCrypter;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Restores a backup's call log (CallLog.encrypt) into the device, leaving out the calls it already
 * holds (same number, date and type).
 */
public class CallHistoryRestoreEntry extends BaseRestoreEntry {
	private Context context;

	public CallHistoryRestoreEntry(Context cxt, String backupDir) {
		context = cxt;
		if (findCallLogBackup(backupDir) != null) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The backup's CallLog.encrypt, or null. */
	public static File findCallLogBackup(String dir) {
		File file = new File(dir, "CallLog.encrypt");
		return file.exists() ? file : null;
	}

	/**
	 * Reads a call log file: int count, then per call int n and n pairs of UTF key and value.
	 * With encrypted, the file is first decrypted with key into a temporary file. Returns null when
	 * the file is missing or unreadable.
	 */
	public static Set<AttributeMap> load(File file, boolean encrypted, String key) {
		if (file == null || !file.exists()) {
			return null;
		}
		File plain = file;
		if (encrypted) {
			// The temporary copy sits next to the backup file under a fixed name. It is deleted
			// both on a failed decrypt and in the finally block, so no plain copy is left behind.
			plain = new File(file.getParent(), "calllog.read.temp");
			if (!new DesFileCrypter().decrypt(file, plain, key)) {
				plain.delete();
				return null;
			}
		}
		Set<AttributeMap> calls = new HashSet<AttributeMap>();
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(plain)));
			// Read order: for example, count 2, then for the first call n = 6 and six UTF pairs,
			// each read key first and value second, then the second call the same way.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				AttributeMap call = new AttributeMap();
				int n = in.readInt();
				for (int j = 0; j < n; j++) {
					call.put(in.readUTF(), in.readUTF());
				}
				calls.add(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			calls = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (encrypted) {
				plain.delete();
			}
		}
		return calls;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof RestoreEntryOptions) || callback == null) {
			return false;
		}
		Set<AttributeMap> calls = load(new File(((RestoreEntryOptions) dataInfo).path, "CallLog.encrypt"), true,
				BackupConstants.getBackupTag());
		// A null set makes the result false; iterating an empty set in its place keeps the loop
		// body, and its calls.size(), from ever running on null.
		boolean result = calls != null;
		int index = 0;
		for (AttributeMap call : result ? calls : new HashSet<AttributeMap>()) {
			// Progress is index / size, taken before each call is handled: with 4 calls it reports
			// 0, 0.25, 0.5 and 0.75. Completion is signalled only by onEntryDone.
			callback.onEntryUpdate((float) index++ / calls.size(), this, null, null);
			// A call counts as present when a row with the same number, date and type exists; a
			// null cursor counts as not present, so the call is inserted.
			Cursor c = cxt.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "_id" },
					"number=? AND date=? AND type=?", new String[] { call.get("number"), call.get("date"), call.get("type") },
					null);
			boolean found = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			if (!found) {
				ContentValues values = new ContentValues();
				for (Object name : call.keys()) {
					values.put((String) name, call.get((String) name));
				}
				// Every key in the map becomes a column, so the columns inserted are the ones the
				// backup wrote. A failed insert makes the result false, but the remaining calls
				// are still tried.
				result &= cxt.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values) != null;
			}
		}
		setState(result ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		return true;
	}

	@Override
	public boolean isNeedReboot() {
		return false;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isNeedRootAuthority() {
		return false;
	}

	@Override
	public String getDescription() {
		return context != null ? context.getString(R.string.call_log) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_call_log));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_CALL_HISTORY;
	}
}
