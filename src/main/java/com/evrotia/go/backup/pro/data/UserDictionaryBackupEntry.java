/*
 * Reads every word of the platform user dictionary into PackageKeys and writes them to the file
 * that UserDictionaryRestoreEntry reads. The file holds an int count followed by four strings per
 * word. backup() then records the file name and word count in the backup database. The field
 * layout of a word must match readEntries exactly.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Backs up the user dictionary's words into UserDictionaryRestoreEntry.DICTIONARY_FILE and writes the
 * mimetype=10 row (file name, word count). A word is a PackageKey: packageName the word, version
 * its frequency, path its locale, label its shortcut.
 */
public class UserDictionaryBackupEntry extends BaseBackupEntry {
	private Context context;

	public UserDictionaryBackupEntry(Context cxt) {
		context = cxt;
	}

	/**
	 * Writes the words (int count, then four UTF strings per word) into the dictionary file of
	 * backupDir. Returns that file, or null on failure.
	 */
	public static File writeEntries(Set entries, File backupDir) {
		// The file name comes from the restore class, so writer and reader always agree on it.
		File file = UserDictionaryRestoreEntry.getDataFile(backupDir);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(file));
			// The count goes first so the reader knows how many four-string groups follow.
			out.writeInt(entries.size());
			for (Object o : entries) {
				PackageKey word = (PackageKey) o;
				out.writeUTF(word.packageName);
				// Null columns are written as "", because writeUTF can't take null; restore turns
				// "" back into a default or null.
				out.writeUTF(word.version == null ? "" : word.version);
				out.writeUTF(word.path == null ? "" : word.path);
				out.writeUTF(word.label == null ? "" : word.label);
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
		return file;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		BackupEntryOptions info = (BackupEntryOptions) dataInfo;
		Set<PackageKey> words = new HashSet<PackageKey>();
		// The column order fixes the indexes 0 to 3 read below.
		Cursor c = cxt.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
				new String[] { "word", "frequency", "locale", "shortcut" }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				PackageKey word = new PackageKey();
				word.packageName = c.getString(0);
				word.version = c.getString(1);
				word.path = c.getString(2);
				word.label = c.getString(3);
				words.add(word);
			}
			c.close();
		}
		// An empty dictionary writes no file, so the entry ends in the error state.
		File file = words.size() > 0 ? writeEntries(words, new File(info.backupPath)) : null;
		boolean result = file != null;
		if (result) {
			ContentValues values = new ContentValues();
			values.put("mimetype", 10);
			values.put("date1", file.getName());
			values.put("date2", words.size());
			// insert() returns false when SQLite rejects the row, which also marks the backup as
			// failed.
			result = info.database.insert("data", values);
		}
		setState(result ? BackupState.BACKUP_SUCCESSFUL : BackupState.BACKUP_ERROR_OCCURRED);
		callback.onEntryDone(result, this, null);
		// Returns true once the entry has been processed; success or failure is reported through
		// onEntryDone.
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
		return context != null ? context.getString(R.string.user_dictionary) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_user_dictionary));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_DICTIONARY;
	}
}
