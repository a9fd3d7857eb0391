/*
 * Restores a backup's dictionary file into the platform user dictionary. The constructor marks the
 * entry restorable when UserDictionary.dat exists. readEntries reads the layout
 * UserDictionaryBackupEntry.writeEntries writes: an int count, then word, frequency, locale and
 * shortcut. restore() queries for each word and inserts only missing ones, restoring defaults for
 * fields the backup stored as "".
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Restores a backup's user dictionary words into the device, leaving out the words it already
 * holds.
 */
public class UserDictionaryRestoreEntry extends BaseRestoreEntry {
	/**
	 * Package-private so the backup entry in this package uses the same file name.
	 */
	static final String DICTIONARY_FILE = "UserDictionary.dat";
	private Context context;

	public UserDictionaryRestoreEntry(Context cxt, String backupDir) {
		context = cxt;
		if (getDictionaryFile(new File(backupDir)).exists()) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The dictionary file of a backup directory (it may not exist). */
	public static File getDictionaryFile(File backupDir) {
		return new File(backupDir, DICTIONARY_FILE);
	}

	/**
	 * Both getDataFile variants just resolve to getDictionaryFile.
	 */
	public static File getDataFile(File backupDir) {
		return getDictionaryFile(backupDir);
	}

	public static File getDataFileByPath(String backupDir) {
		return getDictionaryFile(new File(backupDir));
	}

	/** The words of a dictionary file as PackageKeys, or null when it is missing or unreadable. */
	public static Set readEntries(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		Set<PackageKey> words = new HashSet<PackageKey>();
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			// Reads the header count, then the four strings in the order writeEntries wrote them.
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				PackageKey word = new PackageKey();
				word.packageName = in.readUTF();
				word.version = in.readUTF();
				word.path = in.readUTF();
				word.label = in.readUTF();
				words.add(word);
			}
		} catch (Exception e) {
			e.printStackTrace();
			words = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return words;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof RestoreEntryOptions) || callback == null) {
			return false;
		}
		Set words = readEntries(getDataFileByPath(((RestoreEntryOptions) dataInfo).path));
		boolean result = words != null;
		int index = 0;
		// When reading failed, the loop runs over an empty set, so words.size() is never reached
		// with words null.
		for (Object o : result ? words : new HashSet()) {
			PackageKey word = (PackageKey) o;
			callback.onEntryUpdate((float) index++ / words.size(), this, null, null);
			// Matches on the word alone, so a word already present under another locale is not
			// added again.
			Cursor c = cxt.getContentResolver().query(UserDictionary.Words.CONTENT_URI, new String[] { "_id" },
					"word=?", new String[] { word.packageName }, null);
			boolean found = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			if (!found) {
				ContentValues values = new ContentValues();
				values.put("word", word.packageName);
				// "" stands for a null column in the file: a missing frequency becomes "250", and
				// a missing locale or shortcut goes back to null.
				values.put("frequency", word.version.length() > 0 ? word.version : "250");
				values.put("locale", word.path.length() > 0 ? word.path : null);
				values.put("shortcut", word.label.length() > 0 ? word.label : null);
				// One failed insert makes the result false, but the remaining words are still
				// tried.
				result &= cxt.getContentResolver().insert(UserDictionary.Words.CONTENT_URI, values) != null;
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
