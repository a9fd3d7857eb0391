/*
 * Merges the user dictionary words of several backups into the target backup. prepare reads the
 * target's words into entries, and accepts admits each source whose dictionary file key differs
 * from the target's and from that of every accepted step. UserDictionaryMergeWorker steps add new
 * words to entries. combine writes them out and records the result in the data row with mimetype
 * 10.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.UserDictionaryBackupEntry;
import com.evrotia.go.backup.pro.data.UserDictionaryRestoreEntry;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.FileKeys;

import java.io.File;
import java.util.Set;

public class UserDictionaryBackupCategory extends CompositeTask {
	Set entries;
	private Context context;
	private BackupDatabase dataStore;
	
	public UserDictionaryBackupCategory(Context context,
			BackupRecord backup, BackupDatabase dataStore,
			ProgressCallback callback) {
		super(backup, callback);
		this.context = context;
		this.dataStore = dataStore;
	}

	@Override
	protected boolean accepts(BackupRecord source) {
		String fileKey = FileKeys.getKey(getDictFile(targetDir));
		// When both keys are null, TextUtils.equals treats them as equal and the source is
		// refused.
		if (TextUtils.equals(fileKey, FileKeys.getKey(getDictFile(source))))
			return false;

		for (MergeTask task : subTasks) {
			String taskKey = FileKeys
					.getKey(getDictFile(task.sourceDir));
			if (TextUtils.equals(taskKey,
					FileKeys.getKey(getDictFile(source)))) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected MergeTask createStep(BackupRecord source) {
		return new UserDictionaryMergeWorker(this, targetDir, source, callback);
	}
	
	private File getDictFile(BackupRecord history) {
		return (history == null) ? null : UserDictionaryRestoreEntry.getDataFile(new File(
				history.getBackupDir()));
	}
	
	private File getDictDir(BackupRecord history) {
		return (history == null) ? null : UserDictionaryRestoreEntry.getDataFileByPath(history
				.getBackupDir());
	}
	
	private void clearDictEntries() {
		if (entries != null)
			entries.clear();
	}

	@Override
	protected void prepare() {
		entries = UserDictionaryRestoreEntry.readEntries(getDictDir(targetDir));
	}
	
	@Override
	protected boolean combine(boolean[] success) {
		boolean result = true;
		File outDir = null;
		boolean changed = false;
		if (success != null) {
			for (boolean succ : success) {
				if (succ) {
					changed = true;
					break;
				}
			}
		}

		if (changed) {
			// A null outDir marks a failed write; the row is still updated, but without date1 and
			// with a false result.
			outDir = UserDictionaryBackupEntry.writeEntries(entries,
					new File(targetDir.getBackupDir()));
			
			if (outDir == null)
				result = false;
		}
			
		ContentValues values = new ContentValues();
		if (outDir != null)
			values.put("date1", outDir.getName());
		// The set stays null when neither the target nor any source had words.
		values.put("date2", entries == null ? 0 : entries.size());
		int rows = dataStore.update("data", values, "mimetype=10", null);
		if (rows == 0) {
			values.put("mimetype", 10);
			// The insert's result is combined with the write's, so either failure makes the merge
			// fail.
			result = dataStore.insert("data", values) && result;
		}
		
		// Clears the words once they have been written and counted.
		clearDictEntries();

		return result;
	}

	@Override
	public String getTitle(Context context) {
		if (context != null) {
			return context.getString(R.string.user_dictionary);
		}
		return super.getTitle(context);
	}
}
