package com.evrotia.go.backup.pro.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.MmsBackupEntry;
import com.evrotia.go.backup.pro.sms.ParamMap;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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
		Phone.insert("content://sms", "address", "5550001", "body", "hi", "date", 1700000000001L, "type", 1, "read", 1);
		Phone.insert("content://sms", "address", "5550002", "body", "yo", "date", 1700000000002L, "type", 2, "read", 1);
		Phone.insert("content://sms", "address", "5550003", "body", "draft", "date", 1700000000003L, "type", 3);
		String dir = Phone.backup(new ContactsBackupEntry(Phone.app()));

		Set entries = SmsDataWriter.readSmsEntries(dir + "sms.dat", true, "GO_BACKUP");
		assertEquals(2, entries.size());
		ParamMap any = (ParamMap) entries.iterator().next();
		assertTrue(any.get("body").equals("hi") || any.get("body").equals("yo"));
		assertFalse("encrypted", new String(Files.readAllBytes(new File(dir, "sms.dat").toPath()), "ISO-8859-1")
				.contains("5550002"));

		Phone.clear("content://sms");
		Phone.insert("content://sms", "address", "5550001", "body", "hi", "date", 1700000000001L, "type", 1, "read", 1);
		BackupRecord record = Phone.restore(dir);
		assertEquals(2, record.getSmsCount());
		assertEquals(2, Phone.count("content://sms"));

		assertTrue(record.exportSms(Phone.app(), "messages.xml"));
		String xml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "messages.xml")
				.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<smses count=\"2\">") && xml.contains("body=\"yo\""));
	}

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
		assertEquals(2, new File(dir, "MMS_Backup").list().length);

		Phone.clear("content://mms", "content://mms/part", "content://sms");
		assertEquals(2, Phone.restore(dir).getMmsCount());
		Phone.restore(dir);
		assertEquals(2, Phone.count("content://mms"));
		assertEquals(1, Phone.count("content://mms/inbox"));
		Cursor c = Phone.app().getContentResolver().query(Uri.parse("content://mms/part"), new String[] { "text" },
				"text=?", new String[] { "hello sent" }, null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals("the conversation refresh leaves no message", 0, Phone.count("content://sms"));
	}
}
