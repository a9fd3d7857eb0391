/*
 * Checks the storage and file helpers under Robolectric. The storage root that AppUtils reports
 * follows the shadowed external-storage state. File copies create missing folders and can encrypt
 * with a tag that DesFileCrypter reads back. Folder size and delete work through nested folders,
 * FileKeys compares files by content, and sizes are formatted with units. Each test builds its own
 * files under the TemporaryFolder rule through write and checks them with read, so the tests share
 * nothing except the shadowed environment.
 */
package com.evrotia.go.backup.pro.appwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	/**
	 * JUnit gives each test a fresh root folder here and deletes it afterwards, so the fixed names
	 * such as "a.pdu" never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The parent folders are made first so nested paths such as "MMS_Backup/I_1.pdu" can be
	 * written in one call. Any existing content is replaced, and the same file is returned so it
	 * can be used inline.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * Decodes the whole file as UTF-8, the same charset write uses, so written and read text
	 * compare equal.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The app folder is made on the mounted card only; unmounted, no relative "nullGOBackup" appears. */
	@Test
	public void storageRootFollowsMountState() {
		// With the card removed both path lookups give null. The sync call then gets a path built
		// from that null root, and the check below proves no relative folder is created from it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(AppUtils.getSdCardPath());
		assertNull(AppUtils.getStoragePaths());
		AppUtils.sync(AppUtils.ensureTrailingSlash(AppUtils.getBackupRoot()) + "GOBackup");
		assertFalse(new File("nullGOBackup").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String root = AppUtils.getSdCardPath();
		// The mounted root is the absolute external storage path plus a trailing separator, which
		// the next checks rely on.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, root);
		// the known record paths and the scanned ones must have the same form
		assertEquals(root, AppUtils.normalizePath(root));
		// normalizeDirPath adds the missing trailing separator, so root + "a" becomes root + "a" +
		// separator.
		assertEquals(root + "a" + File.separator, AppUtils.normalizeDirPath(root + "a"));
		AppUtils.sync(AppUtils.ensureTrailingSlash(AppUtils.getBackupRoot()) + "GOBackup");
		// Once the card is mounted, the same sync call creates GOBackup directly under the card
		// root.
		assertTrue(new File(root, "GOBackup").isDirectory());
	}

	@Test
	public void copyMakesFolderAndLeavesSameFileIntact() throws Exception {
		File src = write(tmp.newFile("a.pdu"), "mms");
		File dst = new File(tmp.getRoot(), "x/y/a.pdu");
		// Neither x nor y exists yet, so a true result here means copyFile made both folders
		// before writing.
		assertTrue(AppUtils.copyFile(src.getPath(), dst.getPath()));
		assertEquals("mms", read(dst));
		// Copying a file onto itself reports success and keeps the content "mms" instead of
		// truncating it.
		assertTrue(AppUtils.copyFile(dst.getPath(), dst.getPath()));
		assertEquals("mms", read(dst));
		// The source file was never created, so the copy must report false.
		assertFalse(AppUtils.copyFile(new File(tmp.getRoot(), "wallpaper.pg").getPath(), dst.getPath()));
	}

	@Test
	public void encryptedCopyIsReadBackWithTheBackupTag() throws Exception {
		File plain = write(tmp.newFile("contacts.vcf"), "BEGIN:VCARD\nEND:VCARD\n");
		File enc = new File(tmp.getRoot(), "contacts.encrypt");
		// The three-argument form encrypts with the tag, so the bytes on disk differ from the
		// plain vCard.
		assertTrue(AppUtils.copyFile(plain, enc, "GO_BACKUP"));
		assertFalse(read(enc).equals(read(plain)));
		File back = new File(tmp.getRoot(), "back.vcf");
		// Decrypting with the same tag must give back the original text exactly.
		assertTrue(new DesFileCrypter().decrypt(enc, back, "GO_BACKUP"));
		assertEquals(read(plain), read(back));
	}

	@Test
	public void backupFolderSizeAndDeleteAreRecursive() throws Exception {
		File dir = tmp.newFolder("2024-01-01_10-00-00");
		write(new File(dir, "sms.dat"), "12345");
		write(new File(dir, "MMS_Backup/I_1.pdu"), "123");
		// 5 bytes in sms.dat plus 3 bytes in the nested pdu give 8, which shows the size includes
		// subfolders.
		assertEquals(8, AppUtils.getFileSize(dir.getPath()));
		assertTrue(AppUtils.deletePath(dir.getPath()));
		assertFalse(dir.exists());
	}

	@Test
	public void fileKeysMatchContentNotName() throws Exception {
		File a = write(new File(tmp.getRoot(), "r1/sms.dat"), "one");
		File b = write(new File(tmp.getRoot(), "r2/sms.dat"), "two");
		File c = write(new File(tmp.getRoot(), "r3/other.dat"), "one");
		// Same name with different content must give different keys.
		assertFalse(FileKeys.keyOf(a).equals(FileKeys.keyOf(b)));
		// A different name with the same content gives the same key, and keyOf and getKey agree on
		// it.
		assertEquals(FileKeys.keyOf(a), FileKeys.getKey(c));
		// A missing file has no key.
		assertNull(FileKeys.keyOf(new File(tmp.getRoot(), "missing")));
	}

	@Test
	public void formatSizeUsesUnits() {
		// 512 stays in bytes, 1536 / 1024 gives "1.5 KB", and 2 * 1024 * 1024 gives "2 MB" with no
		// decimal part.
		assertArrayEquals(new String[] { "512 B", "1.5 KB", "2 MB" }, new String[] { AppUtils.formatSize(512),
				AppUtils.formatSize(1536), AppUtils.formatSize(2L * 1024 * 1024) });
	}
}
