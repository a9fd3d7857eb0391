/*
 * Checks how each category task unites several source backups into one target backup, under
 * Robolectric with external storage reported as mounted. Helpers write source backups (SMS,
 * contacts, call log, MMS files, Wi-Fi, apps) into separate folders made by record. merge loads
 * each source, adds it to the given task, executes it, closes the shared target database and reads
 * the target back from its folder, so each test asserts on what was written to disk. setUp makes a
 * fresh target and database before every test; because merge closes that database, a test that
 * merges more than once opens a new one between merges.
 */
package com.evrotia.go.backup.pro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.CallHistoryRestoreEntry;
import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.AttributeMap;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.data.UserDictionaryBackupEntry;
import com.evrotia.go.backup.pro.lib.contacts.ContactEntry;
import com.evrotia.go.backup.pro.lib.contacts.VcardContactManager;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.sms.ParamMap;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The per-category merge rules, each run as MergeEngine runs it: one category task, its sources added, executed. */
@RunWith(RobolectricTestRunner.class)
public class MergeRulesTest {
	Context ctx;
	/**
	 * Every test merges into this record, named smart_merged_backup; db is the database file
	 * inside its folder, handed to each task and closed by merge.
	 */
	BackupRecord target;
	BackupDatabase db;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Set before any record is made, so that code which checks the storage state finds it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		target = record("smart_merged_backup");
		// The path joins directory and file name with no separator, which relies on getBackupDir
		// ending in one; the sms.dat path in smsUnionWithoutDuplicates relies on the same.
		db = new BackupDatabase(ctx, target.getBackupDir() + BackupDatabase.getDatabaseFileName(),
				BackupDatabase.getDatabaseVersion());
	}

	BackupRecord record(String name) {
		// Each name gives its own folder under the backup directory of the root path, so the
		// sources and the target live in different folders.
		return BackupManager.createBackup(ctx, new File(BackupManager.getBackupDir(AppUtils.getBackupRootPath()), name).getPath());
	}

	/** Runs the category over the sources and returns the target as read back from its folder. */
	BackupRecord merge(CompositeTask task, BackupRecord... sources) {
		for (BackupRecord s : sources) {
			// Sources are loaded and added in the order given; Wi-Fi and apps keep the newest
			// entry, and newestWifiKept passes the newer backup first so that order alone cannot
			// decide the result.
			s.loadAllEntries(ctx);
			task.addEntry(s);
		}
		task.execute();
		// After this the database is closed; a second merge in the same test needs a new
		// BackupDatabase on the same file.
		db.close();
		// A new record is read from the folder rather than returning target, so counts and entries
		// reflect what the task wrote, not state held in memory.
		return new BackupRecord(ctx, target.getBackupDir());
	}

	static ParamMap sms(String body) {
		ParamMap m = new ParamMap();
		m.put("address", "5550001");
		// The date is the body's hash code and the other fields are fixed, so the same body always
		// gives the same map: that is how 'two' from both sources counts as one message and how
		// contains(sms("one")) matches what is read back.
		m.put("date", String.valueOf(body.hashCode()));
		m.put("type", "1");
		m.put("body", body);
		return m;
	}

	BackupRecord smsBackup(String name, String... bodies) {
		BackupRecord r = record(name);
		Set set = new HashSet();
		for (String b : bodies) {
			set.add(sms(b));
		}
		assertTrue(SmsBackupCategory.writeSmsFile(set, new File(r.getBackupDir(), "sms.dat")));
		return r;
	}

	@Test
	public void smsUnionWithoutDuplicates() {
		BackupRecord merged = merge(new SmsBackupCategory(target, db, null),
				smsBackup("a", "one", "two"), smsBackup("b", "two", "three"));
		Set all = SmsDataWriter.readSmsEntries(merged.getBackupDir() + "sms.dat", true, BackupConstants.getBackupTag());
		// Four messages go in and 'two' is in both sources, so the union holds three, and the
		// record's SMS count must say 3 as well.
		assertEquals(3, all.size());
		assertTrue(all.contains(sms("one")) && all.contains(sms("two")) && all.contains(sms("three")));
		assertEquals(3, merged.getSmsCount());
	}

	static String card(String name) {
		// A minimal vCard 3.0 with only a formatted name and CRLF line ends; cards for the same
		// name are equal text, so Bob in both sources is a duplicate.
		return "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\nEND:VCARD\r\n";
	}

	BackupRecord contactsBackup(String name, String... people) throws Exception {
		BackupRecord r = record(name);
		Set set = new HashSet();
		for (String p : people) {
			set.add(new ContactEntry(card(p)));
		}
		// The vCard is written to a plain file, copied under CONTACTS_FILE with the backup tag,
		// and the plain file is then deleted, leaving only the tagged file in the source folder.
		File vcf = new File(r.getBackupDir(), "plain.vcf");
		VcardContactManager.writeVcardFile(set, vcf);
		assertTrue(AppUtils.copyFile(vcf, new File(r.getBackupDir(), ContactsBackupEntry.CONTACTS_FILE), BackupConstants.getBackupTag()));
		vcf.delete();
		return r;
	}

	@Test
	public void contactsUnionWithoutDuplicates() throws Exception {
		BackupRecord merged = merge(new ContactsBackupTask(ctx, target, db, null),
				contactsBackup("a", "Ann", "Bob"), contactsBackup("b", "Bob", "Cid"));
		File vcf = com.evrotia.go.backup.pro.data.ContactsRestoreEntry.getContactsFile(merged.getBackupDir());
		String text = new String(Files.readAllBytes(vcf.toPath()), "UTF-8");
		vcf.delete();
		// Splitting on the start marker yields the text before the first card plus one piece per
		// card: Ann, Bob and Cid give four pieces, and 4 - 1 = 3.
		assertEquals(3, text.split("BEGIN:VCARD").length - 1);
		assertTrue(text.contains("FN:Ann") && text.contains("FN:Bob") && text.contains("FN:Cid"));
		assertEquals(3, merged.getContactsCount());
	}

	BackupRecord callLogBackup(String name, String... numbers) throws Exception {
		BackupRecord r = record(name);
		Set<AttributeMap> calls = new HashSet<AttributeMap>();
		for (String n : numbers) {
			// A call has only a number and type 1, so the same number in two sources gives equal
			// maps; 222 is the shared one in the test below.
			AttributeMap call = new AttributeMap();
			call.put("number", n);
			call.put("type", "1");
			calls.add(call);
		}
		assertTrue(CallLogBackupTask.writeCallLog(calls, new File(r.getBackupDir(), "CallLog.encrypt")));
		return r;
	}

	@Test
	public void callLogUnionWithoutDuplicates() throws Exception {
		BackupRecord merged = merge(new CallLogBackupTask(target, db, null),
				callLogBackup("a", "111", "222"), callLogBackup("b", "222", "333"));
		// 111, 222 and 222, 333 unite to three calls, both in the file read back and in the
		// record's count.
		assertEquals(3, CallHistoryRestoreEntry.load(new File(merged.getBackupDir(), "CallLog.encrypt"), true,
				BackupConstants.getBackupTag()).size());
		assertEquals(3, merged.getCallLogCount());
	}

	BackupRecord mmsBackup(String name, String... messages) throws Exception {
		BackupRecord r = record(name);
		File dir = new File(r.getBackupDir(), "MMS_Backup");
		dir.mkdirs();
		for (String m : messages) {
			// Each message is a file I_<m>(1).pdu holding m's bytes, so message 2 in both sources
			// has the same name and the same content.
			Files.write(new File(dir, "I_" + m + "(1).pdu").toPath(), m.getBytes());
		}
		return r;
	}

	/** Sources whose call log, SMS or word list is empty merge into a target without one as a count of 0. */
	@Test
	public void emptySourceFilesMergeToNone() throws Exception {
		// A source whose call log holds no calls yields a call log count of 0.
		assertEquals(0, merge(new CallLogBackupTask(target, db, null), callLogBackup("a")).getCallLogCount());
		BackupRecord b = record("b");
		File plain = new File(b.getBackupDir(), "plain");
		Files.write(plain.toPath(), new byte[4]); // an entry count of 0
		// Copying with the backup tag turns the plain bytes into sms.dat the same way
		// contactsBackup makes its contacts file.
		assertTrue(AppUtils.copyFile(plain, new File(b.getBackupDir(), "sms.dat"), BackupConstants.getBackupTag()));
		// merge closed db, so a new one is opened on the same target file before each further
		// merge.
		db = new BackupDatabase(ctx, target.getBackupDir() + BackupDatabase.getDatabaseFileName(), BackupDatabase.getDatabaseVersion());
		assertEquals(0, merge(new SmsBackupCategory(target, db, null), b).getSmsCount());
		BackupRecord c = record("c");
		// An empty word set is written; the test only asserts that writeEntries returns non-null.
		assertTrue(UserDictionaryBackupEntry.writeEntries(new HashSet(), new File(c.getBackupDir())) != null);
		db = new BackupDatabase(ctx, target.getBackupDir() + BackupDatabase.getDatabaseFileName(), BackupDatabase.getDatabaseVersion());
		assertEquals(0, merge(new UserDictionaryBackupCategory(ctx, target, db, null), c).getDictionaryWordCount());
	}

	/** Each distinct .pdu file is copied once, also when an earlier merge was stopped after its first step. */
	@Test
	public void mmsDistinctFilesAfterAStoppedMerge() throws Exception {
		BackupRecord a = mmsBackup("a", "1", "2");
		BackupRecord b = mmsBackup("b", "2", "3");
		MmsPlanner stopped = new MmsPlanner(ctx, target, db, null);
		stopped.addEntry(a);
		stopped.addEntry(b);
		// Cancelled before it runs, this planner leaves in the target only what a stopped merge
		// writes; the second planner below then runs over the same sources and the same target.
		stopped.cancel();
		stopped.execute();
		BackupRecord merged = merge(new MmsPlanner(ctx, target, db, null), a, b);
		// Messages 1, 2 and 3, with 2 in both sources, must give three files and an MMS count of
		// 3, with nothing doubled by the earlier run.
		assertEquals(3, new File(merged.getBackupDir(), "MMS_Backup").list().length);
		assertEquals(3, merged.getMmsCount());
	}

	/** Two equal messages already in the target do not keep the sources' new ones out. */
	@Test
	public void mmsCopiedBesideEqualTargetFiles() throws Exception {
		File dir = new File(target.getBackupDir(), "MMS_Backup");
		dir.mkdirs();
		// The two target files differ in name but hold the same bytes; source a brings message 2,
		// so the two old files plus one new one give 3.
		Files.write(new File(dir, "I_1(1).pdu").toPath(), "1".getBytes());
		Files.write(new File(dir, "I_1(2).pdu").toPath(), "1".getBytes());
		BackupRecord merged = merge(new MmsPlanner(ctx, target, db, null), mmsBackup("a", "2"));
		assertEquals(3, new File(merged.getBackupDir(), "MMS_Backup").list().length);
	}

	BackupRecord wifiBackup(String name, String config) throws Exception {
		Thread.sleep(5); // a later backup time
		BackupRecord r = record(name);
		Files.write(new File(r.getBackupDir(), "wifi.encrypt").toPath(), config.getBytes());
		BackupDatabase rdb = new BackupDatabase(ctx, r.getBackupDir() + BackupDatabase.getDatabaseFileName(),
				BackupDatabase.getDatabaseVersion());
		ContentValues v = new ContentValues();
		// The row ties the category to wifi.encrypt (date1) and to a path ending in the backup's
		// name (date2), which lets the test tell which source's path the merge kept.
		v.put("mimetype", 6);
		v.put("date1", "wifi.encrypt");
		v.put("date2", "/data/misc/wifi/" + name);
		assertTrue(rdb.insert("data", v));
		rdb.close();
		// Re-read from the folder so the record includes the row just inserted.
		return new BackupRecord(ctx, r.getBackupDir());
	}

	/** Wi-Fi settings are not united: the newest backup's file and path are kept. */
	@Test
	public void newestWifiKept() throws Exception {
		BackupRecord older = wifiBackup("a", "old");
		BackupRecord newer = wifiBackup("b", "new");
		// The newer backup is passed first, so keeping the last source added would fail: 'new' and
		// path /data/misc/wifi/b must come from b, made at least 5 ms after a.
		BackupRecord merged = merge(new WifiBackupCategory(target, db, null), newer, older);
		assertEquals("new", new String(Files.readAllBytes(new File(merged.getBackupDir(), "wifi.encrypt").toPath())));
		assertEquals("/data/misc/wifi/b", merged.getStats().wifiPath);
	}

	BackupRecord appBackup(String name, int version) throws Exception {
		// Each app backup holds one app_table row for com.example.app at the given version code,
		// plus an apk whose content 'apk N' shows which version's file reached the target.
		BackupRecord r = record(name);
		BackupDatabase rdb = new BackupDatabase(ctx, r.getBackupDir() + BackupDatabase.getDatabaseFileName(),
				BackupDatabase.getDatabaseVersion());
		ContentValues v = new ContentValues();
		v.put("app_name", "Example");
		v.put("app_package", "com.example.app");
		v.put("app_version_code", version);
		v.put("app_version_name", "v" + version);
		v.put("app_type", 2);
		v.put("app_apk_file", "com.example.app.apk");
		assertTrue(rdb.insert("app_table", v));
		rdb.close();
		Files.write(new File(r.getBackupDir(), "com.example.app.apk").toPath(), ("apk " + version).getBytes());
		return r;
	}

	/** A newer version of an app already merged replaces it: its apk, its app_table row. */
	@Test
	public void newestAppVersionKept() throws Exception {
		// Version 1 is merged and version 2 then replaces it: one entry, version code 2, content
		// 'apk 2' and an app count of 1. AppBackupTask takes the database third, after null,
		// unlike the other tasks.
		BackupRecord merged = merge(new AppBackupTask(target, null, db), appBackup("a", 1), appBackup("b", 2));
		List apps = merged.getEntries(EntryType.TYPE_USER_APP);
		assertEquals(1, apps.size());
		assertEquals(2, ((AppRestoreEntry) apps.get(0)).getAppInfo().versionCode);
		assertEquals("apk 2", new String(Files.readAllBytes(new File(merged.getBackupDir(), "com.example.app.apk").toPath())));
		assertEquals(1, merged.getAppCount());
	}

	/** A newer version whose apk cannot be copied leaves the merged copy of the app in place. */
	@Test
	public void failedAppOverwriteKeepsTheMergedCopy() throws Exception {
		BackupRecord newer = appBackup("b", 2);
		// Deleting the newer source's apk makes its copy fail, so the target must keep 'apk 1'
		// from the older source, which was merged first.
		new File(newer.getBackupDir(), "com.example.app.apk").delete();
		BackupRecord merged = merge(new AppBackupTask(target, null, db), appBackup("a", 1), newer);
		assertEquals("apk 1", new String(Files.readAllBytes(new File(merged.getBackupDir(), "com.example.app.apk").toPath())));
	}
}
