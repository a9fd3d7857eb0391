/*
 * Reads the device's contacts through VcardContactManager and writes them as a vCard file to
 * contacts.temp. It then copies that file into CONTACTS_FILE with the backup tag and records the
 * file name and count in the backup database. The number-only preference is true when unset. The
 * outcome goes once to onEntryDone, and backup returns true whenever its arguments are valid.
 */
package com.evrotia.go.backup.pro.data;

import android.content.ContentValues;
import android.content.Context;

import com.evrotia.go.backup.pro.PreferenceStore;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.lib.contacts.VcardContactManager;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.io.File;
import java.util.Set;

/**
 * Backs up the device's contacts: their vCards, encrypted with the backup tag, in CONTACTS_FILE,
 * and the mimetype=4 row (file name, count). The "only contacts that have a number" setting
 * decides which contacts go in.
 */
public class ContactsBackupEntry extends BaseBackupEntry {
	/**
	 * Shared with ContactsRestoreEntry, which looks for this name to decide whether a backup holds
	 * contacts.
	 */
	public static final String CONTACTS_FILE = "contacts.encrypt";
	private Context context;

	public ContactsBackupEntry(Context cxt) {
		context = cxt;
	}

	@Override
	public boolean backup(Context cxt, Object dataInfo, ProgressCallback callback) {
		if (cxt == null || !(dataInfo instanceof BackupEntryOptions) || callback == null) {
			return false;
		}
		BackupEntryOptions info = (BackupEntryOptions) dataInfo;
		boolean onlyWithNumber = PreferenceStore.getInstance().getBoolean2(cxt, "only_backup_contact_has_number", true);
		Set contacts = VcardContactManager.readDeviceContacts(cxt, onlyWithNumber);
		boolean result = false;
		// A null or empty set leaves result false without writing any file.
		if (contacts != null && contacts.size() > 0) {
			File temp = new File(info.backupPath, "contacts.temp");
			result = VcardContactManager.writeVcardFile(contacts, temp)
					&& AppUtils.copyFile(temp, new File(info.backupPath, CONTACTS_FILE), BackupConstants.getBackupTag());
			// The plain vCard copy is deleted whether or not writing or copying succeeded.
			temp.delete();
		}
		if (result) {
			ContentValues values = new ContentValues();
			values.put("mimetype", 4);
			values.put("date1", CONTACTS_FILE);
			// Reached only when result is true, which needs a non-null, non-empty set.
			values.put("date2", contacts.size());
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
