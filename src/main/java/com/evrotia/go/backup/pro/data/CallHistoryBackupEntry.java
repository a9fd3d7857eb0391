/*
 * Reads every call from the platform call log and turns each row into an AttributeMap keyed by
 * CALL_COLUMNS. It writes the maps to CallLog.encrypt through CallLogBackupTask and records the
 * file in the backup database. backup reports its outcome once through onEntryDone and returns
 * true whenever its arguments are valid.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.task.CallLogBackupTask;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Backs up the call log into CallLog.encrypt (one AttributeMap of CALL_COLUMNS per call, the
 * layout CallLogBackupTask writes) and writes the mimetype=5 row (file name, count).
 */
public class CallHistoryBackupEntry extends BaseBackupEntry {
	/**
	 * Serves as both the query projection and the map keys: c.getString(i) is read by position, so
	 * this order must match the query. CallHistoryRestoreEntry later looks up number, date and
	 * type by these names.
	 */
	static final String[] CALL_COLUMNS = { "number", "date", "duration", "type", "new", "name" };
	private Context context;

	public CallHistoryBackupEntry(Context cxt) {
		context = cxt;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		BackupEntryOptions info = (BackupEntryOptions) dataInfo;
		Set<AttributeMap> calls = new HashSet<AttributeMap>();
		Cursor c = cxt.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				AttributeMap call = new AttributeMap();
				for (int i = 0; i < CALL_COLUMNS.length; i++) {
					// A null column is stored as an empty string, so every map holds all six keys
					// with a non-null value.
					call.put(CALL_COLUMNS[i], c.getString(i) == null ? "" : c.getString(i));
				}
				calls.add(call);
			}
			c.close();
		}
		// A null cursor or an empty call log leaves the set empty, which gives false without
		// writing any file, so the entry ends in BACKUP_ERROR_OCCURRED.
		boolean result = calls.size() > 0
				&& CallLogBackupTask.writeCallLog(calls, new File(info.backupPath, "CallLog.encrypt"));
		if (result) {
			ContentValues values = new ContentValues();
			values.put("mimetype", 5);
			values.put("date1", "CallLog.encrypt");
			// date2 holds the number of maps in the set; for example, 3 calls read give 3.
			values.put("date2", calls.size());
			result = info.database.insert("data", values);
		}
		setState(result ? BackupState.BACKUP_SUCCESSFUL : BackupState.BACKUP_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		return true;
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
