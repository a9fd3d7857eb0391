/*
 * Covers the SMS and MMS categories. The SMS test writes sms.dat through the engine, writes it
 * again directly with SmsBackupWriter, restores into a device that already holds one message and
 * exports XML. The MMS helpers insert a message with its address and text rows. mmsBackup drives
 * MmsBackup directly and records the codes posted to its handler, and restore drives a single
 * MmsRestoreEntry to its end state. Every test starts from Phone.setUp.
 */
package com.evrotia.go.backup.pro.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry.RestoreState;
import com.evrotia.go.backup.pro.data.SmsBackupEntry;
import com.evrotia.go.backup.pro.data.MmsBackupEntry;
import com.evrotia.go.backup.pro.data.MmsRestoreEntry;
import com.evrotia.go.backup.pro.mms.BackupParams;
import com.evrotia.go.backup.pro.mms.MmsBackup;
import com.evrotia.go.backup.pro.sms.BackupRequest;
import com.evrotia.go.backup.pro.sms.ParamMap;
import com.evrotia.go.backup.pro.sms.SmsBackupWriter;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessagesCategoryTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/** Drafts stay out; sms.dat holds the rest encrypted; restore adds only what the device lacks; export is XML. */
	@Test
	public void smsBackupRestoreExport() throws Exception {
		// Only the two type 1 and type 2 rows are expected in sms.dat. The type 3 row is left out,
		// which is why the count below is 2.
		Phone.insert("content://sms", "address", "5550001", "body", "hi", "date", 1700000000001L, "type", 1, "read", 1);
		Phone.insert("content://sms", "address", "5550002", "body", "yo", "date", 1700000000002L, "type", 2, "read", 1);
		Phone.insert("content://sms", "address", "5550003", "body", "draft", "date", 1700000000003L, "type", 3);
		String dir = Phone.backup(new SmsBackupEntry(Phone.app()));

		// The entries come back as a Set, so no order is assumed; the one element taken is checked
		// against both bodies.
		Set entries = SmsDataWriter.readSmsEntries(dir + "sms.dat", true, "GO_BACKUP");
		assertEquals(2, entries.size());
		ParamMap any = (ParamMap) entries.iterator().next();
		assertTrue(any.get("body").equals("hi") || any.get("body").equals("yo"));
		// ISO-8859-1 maps every byte to one character, so arbitrary encrypted bytes can be
		// searched for the plain number without decode errors.
		assertFalse("encrypted", new String(Files.readAllBytes(new File(dir, "sms.dat").toPath()), "ISO-8859-1")
				.contains("5550002"));
		// A second write to the same path, with the encrypt flag and key matching the engine run;
		// the handler sits on the main looper.
		BackupRequest again = new BackupRequest();
		again.path = dir + "sms.dat";
		again.encrypt = true;
		again.key = "GO_BACKUP";
		again.handler = new Handler(Looper.getMainLooper());
		assertTrue(new SmsBackupWriter().backup(Phone.app(), again));
		// An equal set afterwards shows the file was replaced rather than appended to.
		assertEquals("written over the old file", entries, SmsDataWriter.readSmsEntries(dir + "sms.dat", true, "GO_BACKUP"));

		Phone.clear("content://sms");
		// Only "hi" is put back. The restore ends with 2 rows, not 3, so the existing message is
		// matched and only "yo" is added.
		Phone.insert("content://sms", "address", "5550001", "body", "hi", "date", 1700000000001L, "type", 1, "read", 1);
		BackupRecord record = Phone.restore(dir);
		assertEquals(2, record.getSmsCount());
		assertEquals(2, Phone.count("content://sms"));

		assertTrue(record.exportSms(Phone.app(), "messages.xml"));
		String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "messages.xml")
				.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<smses count=\"2\">") && xml.contains("body=\"yo\""));
	}

	/**
	 * Inserts the message row, reads the new id from the last segment of the returned Uri, then
	 * adds two address rows and one text/plain part under that id. m_type depends on whether box
	 * is 1.
	 */
	static void mms(int box, long date, String from, String to, String text) {
		Uri uri = Phone.insert("content://mms", "msg_box", box, "date", date, "read", 1, "locked", 0, "m_type",
				box == 1 ? 132 : 128, "v", 18, "tr_id", "T" + date, "ct_t", "application/vnd.wap.multipart.related",
				"sub", "s" + date);
		String id = uri.getLastPathSegment();
		Phone.insert("content://mms/" + id + "/addr", "address", from, "type", 137, "charset", 106);
		Phone.insert("content://mms/" + id + "/addr", "address", to, "type", 151, "charset", 106);
		Phone.insert("content://mms/" + id + "/part", "ct", "text/plain", "chset", 106, "cid", "<t>", "cl", "t.txt",
				"text", text);
	}

	/** Two MMS become two .pdu files; restore puts them back in their boxes with their text, once. */
	@Test
	public void mmsBackupRestore() throws Exception {
		mms(1, 1700000001L, "5550001", "5559999", "hello inbox");
		mms(2, 1700000002L, "insert-address-token", "5550002", "hello sent");
		String dir = Phone.backup(new MmsBackupEntry(Phone.app()));
		// Each message becomes one .pdu file, so MMS_Backup holds two entries.
		assertEquals(2, new File(dir, "MMS_Backup").list().length);

		// SMS rows are cleared too, so the check at the end shows that restoring MMS adds no SMS
		// row.
		Phone.clear("content://mms", "content://mms/part", "content://sms");
		assertEquals(2, Phone.restore(dir).getMmsCount());
		Phone.restore(dir);
		assertEquals(2, Phone.count("content://mms"));
		// Only the box 1 message is listed under the inbox.
		assertEquals(1, Phone.count("content://mms/inbox"));
		Cursor c = Phone.app().getContentResolver().query(Uri.parse("content://mms/part"), new String[] { "text" },
				"text=?", new String[] { "hello sent" }, null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals("the conversation refresh leaves no message", 0, Phone.count("content://sms"));
	}

	/** Runs an MMS backup into dir and returns the last code it sent. */
	static int mmsBackup(String dir) {
		// Codes reach the handler only when the main looper runs, so the list is filled during
		// idle() below; with no message posted, the last-element lookup would throw.
		final List<Integer> codes = new ArrayList<Integer>();
		BackupParams params = new BackupParams();
		params.backupPath = dir;
		params.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		new MmsBackup().startBackup(Phone.app(), params);
		shadowOf(Looper.getMainLooper()).idle();
		return codes.get(codes.size() - 1);
	}

	/** A second backup into the same folder finishes (4098); a message with no box stops it and fails it (4102). */
	@Test
	public void mmsBackupResult() {
		mms(1, 1700000001L, "5550001", "5559999", "hello inbox");
		String dir = Environment.getExternalStorageDirectory() + "/mms/";
		assertEquals(4098, mmsBackup(dir));
		assertEquals(4098, mmsBackup(dir));
		// This row has no msg_box, the case the method comment says stops the backup.
		Phone.insert("content://mms", "date", 1700000002L, "read", 1);
		assertEquals(4102, mmsBackup(dir));
	}

	/** Restores the entry from dir and returns the state it ends in. */
	static RestoreState restore(MmsRestoreEntry entry, String dir) throws Exception {
		AppRestoreOptions options = new AppRestoreOptions();
		options.path = dir;
		Phone.Done done = new Phone.Done();
		// The entry reports completion to done, and await idles the main looper until then.
		entry.restore(Phone.app(), options, done);
		done.await();
		return entry.getState();
	}

	/**
	 * Into a phone that holds other MMS: the lock stays, a stray file is passed over, an unreadable one
	 * fails the restore but not the files after it; a restore after a cancel succeeds.
	 */
	@Test
	public void mmsRestoreIntoFilledPhone() throws Exception {
		mms(1, 1700000001L, "5550001", "5559999", "locked");
		ContentValues lock = new ContentValues();
		lock.put("locked", "1");
		// The update has no selection, so it locks every row; at this point that is only the first
		// message.
		Phone.app().getContentResolver().update(Uri.parse("content://mms"), lock, null, null);
		mms(2, 1700000002L, "insert-address-token", "5550002", "hello sent");
		String dir = Phone.backup(new MmsBackupEntry(Phone.app()));
		// A file that is not a .pdu, which the restore passes over.
		new File(dir, "MMS_Backup/.nomedia").createNewFile();
		// A folder with a .pdu name cannot be read as message data, so this item fails the restore
		// while the real files still go in.
		File unreadable = new File(dir, "MMS_Backup/I_1700000003(1)[0].pdu");
		unreadable.mkdir();
		Phone.clear("content://mms", "content://mms/part", "content://sms");
		mms(1, 1700000009L, "5550003", "5559999", "already here");

		MmsRestoreEntry entry = new MmsRestoreEntry(Phone.app(), dir);
		assertEquals(RestoreState.RESTORE_ERROR_OCCURRED, restore(entry, dir));
		// The 1 message already present plus the 2 restored give 3; the unreadable item adds
		// nothing.
		assertEquals(3, Phone.count("content://mms"));
		Cursor c = Phone.app().getContentResolver().query(Uri.parse("content://mms"), null, "locked=?",
				new String[] { "1" }, null);
		// Exactly one row is locked, the restored copy of the first message.
		assertEquals(1, c.getCount());
		c.close();

		unreadable.delete();
		// The same entry is reused after the unreadable item is removed and cancel is called; the
		// restore must then succeed.
		entry.cancel();
		assertEquals(RestoreState.RESTORE_SUCCESSFUL, restore(entry, dir));
	}
}
