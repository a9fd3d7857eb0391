/*
 * Runs the contacts category through Phone. Three contacts are inserted as data rows, and by
 * default only the ones with a phone number are kept. The tests then check restore into an emptied
 * device, dropping of duplicates on a second restore, vCard export from the record, and the
 * preference that switches the number filter off.
 */
package com.evrotia.go.backup.pro.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrotia.go.backup.pro.PreferenceStore;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactsCategoryTest {
	static final String DATA = "content://com.android.contacts/data";
	static final String RAW = "content://com.android.contacts/raw_contacts";

	@Before
	public void setUp() {
		Phone.setUp();
		contact(1, "Ann Lee", "5551234");
		contact(2, "Bob Roe", "5555678");
		contact(3, "No Number", null);
	}

	/**
	 * Each contact gets a name row, plus a phone row only when number is non-null. Contact 3
	 * therefore has no phone row and is the one the default filter leaves out.
	 */
	static void contact(int id, String name, String number) {
		Phone.insert(DATA, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/name", "data1", name);
		if (number != null) {
			Phone.insert(DATA, "raw_contact_id", id, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", number,
					"data2", 2);
		}
	}

	/** Backup keeps the contacts with a number (the default), restore brings them back once, export is plain vCard. */
	@Test
	public void backupRestoreExport() throws Exception {
		String dir = Phone.backup(new ContactsBackupEntry(Phone.app()));
		assertTrue(new File(dir, ContactsBackupEntry.CONTACTS_FILE).exists());

		// Both the data and raw contact tables are emptied so the restore starts with no contacts.
		Phone.clear(DATA, RAW);
		BackupRecord record = Phone.restore(dir);
		assertEquals(2, record.getContactsCount());
		assertEquals(2, Phone.count(RAW));
		// 2 contacts, each with a name row and a phone row, give 4 data rows.
		assertEquals(4, Phone.count(DATA));
		Phone.restore(dir);
		assertEquals("duplicates are discarded", 2, Phone.count(RAW));

		// Export writes contacts.vcf at the external storage root, where it is read back below.
		assertTrue(record.exportContacts(Phone.app(), "contacts.vcf"));
		String vcf = new String(Files.readAllBytes(new File(android.os.Environment.getExternalStorageDirectory(),
				"contacts.vcf").toPath()), "UTF-8");
		// vCard lines end in CRLF, so the expected fragment spells out "\r\n".
		assertTrue(vcf, vcf.contains("FN:Bob Roe\r\nTEL;TYPE=CELL:5555678\r\nEND:VCARD"));
		assertTrue("the backup stays", new File(dir, ContactsBackupEntry.CONTACTS_FILE).exists());
		// A record loaded fresh from the folder still finds exactly one contacts entry, so
		// exporting did not change the backup.
		assertEquals(1, new BackupRecord(Phone.app(), dir).getEntries(EntryType.TYPE_USER_CONTACTS).size());
	}

	@Test
	public void settingOffBacksUpContactsWithoutNumber() throws Exception {
		// With the filter off, the number-less contact is backed up too, so the count rises from 2
		// to 3.
		PreferenceStore.getInstance().putBoolean2(Phone.app(), "only_backup_contact_has_number", false);
		String dir = Phone.backup(new ContactsBackupEntry(Phone.app()));
		assertEquals(3, new BackupRecord(Phone.app(), dir).getContactsCount());
	}
}
