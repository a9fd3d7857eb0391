/*
 * Runs one app backup and restore end to end under Robolectric, using the real backup engine and
 * restore screen. install puts three fake packages in the shadow package manager and registers
 * each with BackupManager. The test then builds an all-apps backup task, deselects one app, and
 * runs BackupEngine until its RecordingCallback reports. It reopens the folder as a BackupRecord,
 * shows it in RestoreActivity, and checks list order, the installer intent and the finished
 * restore. await and the inline loops both idle the main looper and sleep, because results only
 * appear after queued main-looper work has run.
 */
package com.evrotia.go.backup.pro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evrotia.go.backup.pro.RestoreActivity;
import com.evrotia.go.backup.pro.data.AppEntriesTest.RecordingCallback;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry.RestorableState;
import com.evrotia.go.backup.pro.model.BackupEngine;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.schedules.BackupPlan.BackupType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Two picked apps are backed up, listed for restore, and one goes to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class AppBackupRestoreJobTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Writes a small file as the package's apk so sourceDir and publicSourceDir point at something
	 * readable; the backup is expected to copy it into the folder as the package name plus ".apk".
	 * BackupManager is told about the package separately through addInstalledPackage.
	 */
	private void install(String pkg, int version) throws Exception {
		File apk = new File(context.getCacheDir(), pkg + "-base.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(("apk of " + pkg).getBytes("UTF-8"));
		out.close();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = version;
		pi.versionName = "1." + version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.publicSourceDir = apk.getPath();
		pi.applicationInfo.dataDir = "/data/data/" + pkg;
		shadowOf(context.getPackageManager()).installPackage(pi);
		BackupManager.getInstance().addInstalledPackage(context, pkg);
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds in all. It returns quietly on timeout, so
	 * the caller's check of cb.done then fails on null rather than hanging.
	 */
	private static void await(RecordingCallback cb) throws InterruptedException {
		for (int i = 0; i < 200 && cb.done == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void backupTwoAppsThenRestoreOneThroughInstaller() throws Exception {
		// The backup folder is on external storage, so storage must read as mounted before the
		// task is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		install("com.example.one", 3);
		install("com.example.two", 5);
		install("com.example.three", 1);

		BackupableRecord record = BackupManager.getInstance().createTask(context, BackupType.BACKUP_ALL_APPS);
		// Lets any work createTask queued on the main looper run before the app group is read.
		shadowOf(Looper.getMainLooper()).idle();
		List apps = (List) record.getGroup("group_app");
		for (Object o : apps) {
			AppBackupEntry e = (AppBackupEntry) o;
			// Every app except com.example.three is selected, so two of the three installed
			// packages should reach the backup folder.
			e.setSelected(!"com.example.three".equals(e.getAppInfo().packageName));
		}
		AppBackupOptions options = new AppBackupOptions();
		// The engine writes to the same folder the record names, which is where the file checks
		// below look.
		options.backupPath = record.getBackupPath();
		RecordingCallback backup = new RecordingCallback();
		new BackupEngine(context, record, options, backup).start();
		await(backup);
		assertEquals(Boolean.TRUE, backup.done);

		String dir = record.getBackupPath() + File.separator;
		assertTrue(new File(dir, "com.example.one.apk").exists());
		assertTrue(new File(dir, "com.example.two.apk").exists());
		assertTrue(!new File(dir, "com.example.three.apk").exists());

		// the restore side reads the record back from its folder and app_table rows
		BackupRecord restored = new BackupRecord(context, dir);
		// The app count comes only from what the folder holds, so it must equal the two selected
		// apps.
		assertEquals(2, restored.getAppCount());
		// Entries have to be loaded before they can be counted or fetched by index.
		restored.loadAllEntries(context);
		assertEquals(2, restored.getEntryCount("group_app"));

		// the restore screen lists apps no longer installed first
		shadowOf(context.getPackageManager()).deletePackage("com.example.two");
		// RestoreActivity finds the record through BackupManager by the id in the record_id extra,
		// so it must be registered first.
		BackupManager.getInstance().addBackup(restored);
		Robolectric.buildActivity(RestoreActivity.class, new Intent().putExtra("record_id", restored.getId())).setup();
		// The screen orders entries after it opens, so poll up to 100 times until the removed
		// package com.example.two reaches index 0.
		for (int i = 0; i < 100 && !"com.example.two".equals(((AppRestoreEntry) restored.getEntry("group_app", 0)).getAppInfo().packageName); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("com.example.two", ((AppRestoreEntry) restored.getEntry("group_app", 0)).getAppInfo().packageName);
		AppRestoreEntry one = (AppRestoreEntry) restored.getEntry("group_app", 1);
		assertEquals("com.example.one", one.getAppInfo().packageName);
		assertEquals(3, one.getAppInfo().versionCode);
		// com.example.one is still installed at version 3, the version that was backed up, and its
		// state is expected to be APP_RESTORABLE.
		assertEquals(RestorableState.APP_RESTORABLE, one.getRestorableState());

		RestoreOptions restore = new RestoreOptions();
		restore.path = restored.getBackupDir();
		RecordingCallback done = new RecordingCallback();
		// restore returns true once it has handed the apk to the system installer; the restore
		// finishes only later, through done.
		assertTrue(one.restore(context, restore, done));
		Intent installer = shadowOf(context).getNextStartedActivity();
		assertNotNull(installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer gets a view intent with the Android package MIME type, and its path points
		// at the apk inside the backup folder.
		assertEquals(new File(dir, "com.example.one.apk").getPath(), installer.getData().getPath());

		// the installer reports the package, then the restore screen comes back
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.one")));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast is delivered before onOperation is called; onOperation is then expected to
		// accept the result and bring done to true with RESTORE_SUCCESSFUL.
		assertTrue(one.onOperation(0, 0, null));
		await(done);
		assertEquals(Boolean.TRUE, done.done);
		assertEquals(BaseRestoreEntry.RestoreState.RESTORE_SUCCESSFUL, one.getState());
	}
}
