/*
 * Merges the SMS messages of several backups into the target backup's sms.dat. prepare loads the
 * target's messages into smsEntries, and accepts admits each source whose sms.dat key differs from
 * the target's and from that of every accepted step. Each SmsMergeWorker step adds its source's
 * messages to that shared set. combine then rewrites sms.dat when at least one step added
 * something, and records the file name and message count in the data row with mimetype 2.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.sms.ParamMap;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.appwidget.FileKeys;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Set;

public class SmsBackupCategory extends CompositeTask {
	Set smsEntries = null;
	private File smsFile = null;
	private BackupDatabase dataStore;
	
	public SmsBackupCategory(BackupRecord backup, BackupDatabase dataStore,
			ProgressCallback callback) {
		super(backup, callback);
		smsFile = new File(targetDir.getBackupDir(), "sms.dat");
		this.dataStore = dataStore;
	}
	
	/**
	 * Writes the message count, then for each message its field count, then for each field an int
	 * slot and the UTF value. The bytes go to sms.temp beside the target and are then copied to it
	 * with the backup tag key, so a failed write leaves the old sms.dat in place. A null or empty
	 * set returns false.
	 */
	public static boolean writeSmsFile(Set smsEntries, File smsFile) {
		if (smsEntries == null || smsEntries.size() < 1 || smsFile == null)
			return false;
		boolean result = true;
		File tmpFile = null;
		
		DataOutputStream dataOutputStream = null;
		FileOutputStream fileOutputStream = null;
		
		try {
			tmpFile = new File(smsFile.getParent(), "sms.temp");
			if (tmpFile.exists())
				tmpFile.delete();

			// Append mode still starts from an empty file, because any old sms.temp was deleted
			// just above.
			fileOutputStream = new FileOutputStream(tmpFile, true);
			dataOutputStream = new DataOutputStream(fileOutputStream);

			int entryCount = smsEntries.size();

			int paramCount;

			dataOutputStream.writeInt(entryCount);

			for (Iterator it = smsEntries.iterator(); it.hasNext();) {
				ParamMap paramMap = (ParamMap) it.next();

				paramCount = paramMap.size();
				dataOutputStream.writeInt(paramCount);

				String key = null;
				String value = null;
				int index = 0;
				
				for (Iterator keys = paramMap.keySet().iterator(); keys.hasNext();) {
					key = (String) keys.next();
					// The slot is reset only per message, so a key not in this list keeps the
					// previous key's slot, or 0 when it comes first.
					if (key.equals("_id"))
						index = 7;
					else if (key.equals("address"))
						index = 0;
					else if (key.equals("date"))
						index = 1;
					else if (key.equals("read"))
						index = 2;
					else if (key.equals("status"))
						index = 3;
					else if (key.equals("type"))
						index = 4;
					else if (key.equals("reply_path_present"))
						index = 5;
					else if (key.equals("body"))
						index = 6;
					else if (key.equals("locked"))
						index = 8;

					value = (String) paramMap.get(key);

					dataOutputStream.writeInt(index);

					// A null value, or one over 65535 encoded bytes, throws here, and the catch
					// turns that into a false result.
					dataOutputStream.writeUTF(value);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();

				if (dataOutputStream != null)
					dataOutputStream.close();
			} catch (Exception e2) {
			}
		}

		if (result) {
			result = AppUtils.copyFileWithKey(tmpFile, smsFile, BackupConstants
					.getBackupTag());
		}

		// The temp file is removed on success and on failure alike.
		if (tmpFile != null && tmpFile.exists())
			tmpFile.delete();

		return result;
	}
	
	@Override
	protected MergeTask createStep(BackupRecord source) {
		return new SmsMergeWorker(this, targetDir, source, callback);
	}

	@Override
	protected boolean accepts(BackupRecord source) {
		// A source with no sms.dat key is refused, and so is one matching the target's key or a
		// source already taken, so each distinct file is merged once.
		String fileKey = FileKeys.getKey(getSmsFile(targetDir));
		boolean result = false;
		String sourceKey = FileKeys.getKey(getSmsFile(source));
		if (sourceKey == null)
			return result;
		if (TextUtils.equals(fileKey, sourceKey))
			return result;
		for (MergeTask task : subTasks) {
			String taskKey = FileKeys.getKey(getSmsFile(task.sourceDir));
			if (TextUtils.equals(taskKey, sourceKey)) {
				return result;
			}
		}
		return true;
	}
	
	private File getSmsFile(BackupRecord history) {
		return (history == null) ? null : new File(history.getBackupDir(),
				"sms.dat");
	}
	
	@Override
	protected void prepare() {
		if (targetDir == null
				|| AppUtils.isEmpty(targetDir.getEntries(BaseEntry.EntryType.TYPE_USER_SMS)))
			return;
		smsEntries = SmsDataWriter.readSmsEntries(targetDir.getBackupDir() + "sms.dat", true,
				BackupConstants.getBackupTag());
	}

	/**
	 * success holds each step's result. A null array or all false values leave sms.dat untouched
	 * but still update the stored row.
	 */
	@Override
	protected boolean combine(boolean[] success) {
		boolean result = true;
		
		boolean changed = false;
		if (success != null) {
			for (boolean succ : success) {
				if (succ) {
					changed = true;
					break;
				}
			}
		}

		if (changed && !writeSmsFile(smsEntries, smsFile)) {
			// The file keeps its old messages, so the stored count stays as it was.
			clearSmsEntries();
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("date1", smsFile.getName());
		// The set stays null when neither the target nor any source had messages.
		values.put("date2", smsEntries == null ? 0 : smsEntries.size());
		// The existing mimetype 2 row is updated; a new row with that mimetype is inserted only
		// when no row matched.
		int rows = dataStore.update("data", values, "mimetype=2", null);
		if (rows == 0) {
			values.put("mimetype", 2);
			result = dataStore.insert("data", values);
		}

		clearSmsEntries();
		return result;
	}
	
	private void clearSmsEntries() {
		if (smsEntries != null)
			smsEntries.clear();
	}

	@Override
	public String getTitle(Context context) {
		if (context != null) {
			return context.getString(R.string.sms);
		}
		return super.getTitle(context);
	}
}
