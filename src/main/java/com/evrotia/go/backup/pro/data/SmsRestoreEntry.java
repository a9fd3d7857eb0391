/*
 * Restores SMS from a backup folder. The constructor marks the entry restorable when sms.dat is
 * there. restore() reads the file into ParamMaps and queries the provider for each message. A
 * message is inserted only when no row matches, so running restore twice adds nothing new. The
 * result is reported through the state and onEntryDone.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.sms.ParamMap;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;
import com.evrotia.go.backup.pro.sms.SmsProviderUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

/**
 * Restores the messages of a backup's sms.dat into the device, leaving out those the device already
 * holds (same address, date, type and body).
 */
public class SmsRestoreEntry extends BaseRestoreEntry {
	private Context context;

	public SmsRestoreEntry(Context cxt, String backupDir) {
		context = cxt;
		// Checked once at construction; without sms.dat the restorable state stays as the base
		// class leaves it.
		if (findSmsBackup(backupDir) != null) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The backup's sms.dat, or null. */
	public static File findSmsBackup(String dir) {
		File file = new File(dir, "sms.dat");
		return file.exists() ? file : null;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof RestoreEntryOptions) || callback == null) {
			return false;
		}
		// Read with the same backup tag that SmsBackupEntry uses as its key.
		Set entries = SmsDataWriter.readSmsEntries(((RestoreEntryOptions) dataInfo).path + "sms.dat", true,
				BackupConstants.getBackupTag());
		// If the file can't be read, entries is null: the loop doesn't run and the error state is
		// reported.
		boolean result = entries != null;
		int index = 0;
		for (Iterator it = result ? entries.iterator() : null; it != null && it.hasNext();) {
			ParamMap sms = (ParamMap) it.next();
			// Reported before each message, so four messages give 0, 0.25, 0.5 and 0.75; 1.0 is
			// never sent from here.
			callback.onEntryUpdate((float) index++ / entries.size(), this, null, null);
			if (!exists(cxt, sms)) {
				ContentValues values = new ContentValues();
				for (Object key : sms.keySet()) {
					// _id is dropped so the provider gives the row a new id and doesn't clash with
					// existing rows.
					if (!"_id".equals(key)) {
						values.put((String) key, sms.get((String) key));
					}
				}
				// One failed insert makes the result false, but the remaining messages are still
				// tried.
				result &= SmsProviderUtil.insert(cxt, SmsProviderUtil.smsUri, values) != null;
			}
		}
		setState(result ? RestoreState.RESTORE_SUCCESSFUL : RestoreState.RESTORE_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		// Returns true once the entry has been processed; success or failure is carried by the
		// state and onEntryDone.
		return true;
	}

	private boolean exists(Context cxt, ParamMap sms) {
		Cursor c = SmsProviderUtil.query(cxt, SmsProviderUtil.smsUri, new String[] { "_id" },
				"address=? AND date=? AND type=? AND body=?",
				new String[] { sms.get("address"), sms.get("date"), sms.get("type"), sms.get("body") }, null);
		// The cursor is closed before returning; a null cursor counts as not found, so the message
		// is inserted.
		boolean found = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return found;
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
		return context != null ? context.getString(R.string.sms) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_sms));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_SMS;
	}
}
