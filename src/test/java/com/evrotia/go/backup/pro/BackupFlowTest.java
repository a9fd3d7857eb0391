package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;
import com.evrotia.go.backup.pro.model.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupFlowTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/** Contacts and SMS picked on the new-backup screen end in a success report and a new record on the card. */
	@Test
	public void newBackupOfTwoCategories() throws Exception {
		ReportActivity report = Device.backupContactsAndSms();

		assertEquals(report.getString(R.string.title_backup_result_report),
				((TextView) report.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, report.findViewById(R.id.operation_successful_frame).getVisibility());

		List<?> backups = BackupManager.getInstance().getBackups();
		assertEquals(1, backups.size());
		BackupRecord record = (BackupRecord) backups.get(0);
		assertTrue(new File(record.getBackupDir()).isDirectory());
		// These counts match what Device.setUp inserts: one contact and two SMS.
		assertEquals(1, record.getContactsCount());
		assertEquals(2, record.getSmsCount());

		report.findViewById(R.id.finish_btn).performClick();
		// Clicking finish only asks the report to close, so the looper is idled until it reports
		// finishing.
		Device.idleUntil("the report to close", report::isFinishing);
	}

	/**
	 * Registers an app with the shadow package manager and with BackupManager. An empty APK file
	 * is created so the app has a real source path whose modified time comes from the argument.
	 */
	private static void install(String pkg, String label, long modified) throws Exception {
		File apk = new File(Device.app().getCacheDir(), pkg + ".apk");
		new FileOutputStream(apk).close();
		apk.setLastModified(modified);
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(Device.app().getPackageManager()).installPackage(pi);
		BackupManager.getInstance().addInstalledPackage(Device.app(), pkg);
	}

	/**
	 * Joins the app group's descriptions with spaces, for example "Alpha Beta", so an order
	 * compares as one string.
	 */
	private static String apps(BackupRecordAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (Object o : (List<?>) adapter.getGroup(adapter.getGroupIndex("group_app"))) {
			sb.append(((BaseEntry) o).getDescription()).append(' ');
		}
		return sb.toString().trim();
	}

	/** The apps come in name order; the sort dialog's "install time" puts the newest first. */
	@Test
	public void sortsAppsByInstallTime() throws Exception {
		// Beta gets the later modified time, so the install-time sort must put it first.
		install("com.example.alpha", "Alpha", 1000000000000L);
		install("com.example.beta", "Beta", 1600000000000L);
		final BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		Device.idleUntil("the scan", () -> backup.adapter != null);
		final BackupRecordAdapter adapter = (BackupRecordAdapter) backup.adapter;
		assertEquals("Alpha Beta", apps(adapter));

		backup.findViewById(R.id.sort_btn).performClick();
		// Item 2 of the sort dialog is the install-time choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Sorting is asynchronous. The same adapter object shows the new order once the flag
		// clears.
		Device.idleUntil("the sort", () -> !backup.sorting);
		assertEquals("Beta Alpha", apps(adapter));
	}
}
