/*
 * Restores contacts by decrypting the backup's CONTACTS_FILE with the backup tag into a temporary
 * .vcf. It loads that file into a set through VcardContactManager and inserts each contact. The
 * temporary file is deleted as soon as the set is loaded. The constructor marks the entry
 * DATA_RESTORABLE only when the encrypted file exists.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.PreferenceStore;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.DesFileCrypter;
import com.evrotia.go.backup.pro.lib.contacts.ContactEntry;
import com.evrotia.go.backup.pro.lib.contacts.VcardContactManager;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Restores the contacts of a backup into the device. With the "discard duplicate contacts" setting
 * on, a contact the device already holds is not added again.
 */
public class ContactsRestoreEntry extends BaseRestoreEntry {
	private Context context;

	public ContactsRestoreEntry(Context cxt, String backupDir) {
		context = cxt;
		if (findContactsFile(new File(backupDir)) != null) {
			setRestorableState(RestorableState.DATA_RESTORABLE);
		}
	}

	/** The encrypted contacts file of a backup directory, or null. */
	public static File findContactsFile(File dir) {
		File file = new File(dir, ContactsBackupEntry.CONTACTS_FILE);
		return file.exists() ? file : null;
	}

	/** The file that identifies a backup's contacts: the encrypted contacts file, or null. */
	public static File getContactsDir(File dir) {
		// Gives the same result as findContactsFile: a file, not a directory.
		return findContactsFile(dir);
	}

	/**
	 * A decrypted temporary .vcf copy of the backup's contacts, or null. The caller deletes it.
	 */
	public static File getContactsFile(String backupDir) {
		File src = findContactsFile(new File(backupDir));
		if (src == null) {
			return null;
		}
		try {
			// Created in the platform's temporary folder, not in the backup folder; a failed
			// decrypt deletes it and returns null.
			File temp = File.createTempFile("contacts", ".vcf");
			if (new DesFileCrypter().decrypt(src, temp, BackupConstants.getBackupTag())) {
				return temp;
			}
			temp.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean restore(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof RestoreEntryOptions) || callback == null) {
			return false;
		}
		File vcf = getContactsFile(((RestoreEntryOptions) dataInfo).path);
		Set contacts = VcardContactManager.loadContactSet(vcf);
		if (vcf != null) {
			vcf.delete();
		}
		// A null set ends in RESTORE_ERROR_OCCURRED without touching the device's contacts.
		boolean result = contacts != null;
		if (result) {
			Set existing = null;
			// The preference defaults to true. Device contacts are read with no number filter, so
			// a backed-up contact without a number can still match one already on the device.
			if (PreferenceStore.getInstance().getBoolean2(cxt, "discard_duplicate_contacts", true)) {
				existing = VcardContactManager.readDeviceContacts(cxt, false);
			}
			int index = 0;
			for (Object entry : contacts) {
				// Progress is index / size, taken before each contact: 5 contacts report 0, 0.2,
				// 0.4, 0.6 and 0.8.
				callback.onEntryUpdate((float) index++ / contacts.size(), this, null, null);
				// Duplicates are judged by the set's contains, so by the equality of the set's
				// elements. With the preference off, existing stays null and every contact is
				// inserted. A failed insert makes the result false while the loop goes on.
				if (existing == null || !existing.contains(entry)) {
					result &= VcardContactManager.insertContact(cxt, (ContactEntry) entry);
				}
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
		return context != null ? context.getString(R.string.contacts) : "";
	}

	@Override
	public long getSpaceUsage() {
		return 0;
	}

	@Override
	public boolean loadIcon(Context cxt) {
		isLoadingIcon = true;
		setIcon(cxt.getResources().getDrawable(R.drawable.item_contacts));
		isLoadingIcon = false;
		return true;
	}

	@Override
	public EntryType getType() {
		return EntryType.TYPE_USER_CONTACTS;
	}
}
