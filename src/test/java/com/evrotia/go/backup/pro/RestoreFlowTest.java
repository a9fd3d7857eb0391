/*
 * Covers restore from end to end. One test deletes the SMS and contact data that
 * Device.backupContactsAndSms backed up, then walks through RestoreActivity,
 * RestoreProcessActivity and ReportActivity in that order, each screen taken from the one before
 * it through Device.next. The other test calls RestoreEngine directly with empty options and
 * captures what it reports through its callback.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.RestoreEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestoreFlowTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/** A backup of contacts and SMS, restored from its restore screen onto a phone that lost them. */
	@Test
	public void restoreBringsBackContactsAndSms() throws Exception {
		Device.backupContactsAndSms();
		BackupRecord record = (BackupRecord) BackupManager.getInstance().getBackups().get(0);
		// Emptying both tables first means the counts asserted at the end can only come from the
		// restore.
		Device.app().getContentResolver().delete(Uri.parse("content://sms"), null, null);
		Device.app().getContentResolver().delete(Uri.parse("content://com.android.contacts/data"), null, null);

		Intent intent = new Intent(Device.app(), RestoreActivity.class).putExtra("record_id", record.getId());
		final RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
		final View start = restore.findViewById(R.id.operation_btn);
		// The wait ends once the start button is enabled, which marks the restore list as ready
		// before the click.
		Device.idleUntil("the restore list", start::isEnabled);
		start.performClick();

		final RestoreProcessActivity process = Device.next(restore, RestoreProcessActivity.class);
		// The process screen finishes when it hands over to the report, so isFinishing marks the
		// end of the restore.
		Device.idleUntil("the restore report", process::isFinishing);
		ReportActivity report = Device.next(process, ReportActivity.class);

		assertEquals(View.VISIBLE, report.findViewById(R.id.operation_successful_frame).getVisibility());
		assertEquals(2, Device.count("content://sms"));
		// The contact check is only a lower bound, unlike the exact SMS count.
		assertTrue(Device.count("content://com.android.contacts/data") >= 2);
	}

	/** A restore engine given a backup with nothing picked still delivers its (empty) report. */
	@Test
	public void restoreOfNothingPickedStillReports() throws Exception {
		Device.backupContactsAndSms();
		BackupRecord record = (BackupRecord) BackupManager.getInstance().getBackups().get(0);
		// A one-slot array lets the anonymous callback store a value that the lambda below can
		// read, since captured locals must be effectively final.
		final Object[] results = new Object[1];
		// A fresh AppRestoreOptions picks nothing, yet the engine must still call onEntryDone,
		// with an empty array as its result.
		new RestoreEngine(Device.app(), record, new AppRestoreOptions(), new ProgressCallback() {
			public void onUpdate(Object progress, Object data) {
			}

			public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
			}

			public void onEntryDone(boolean success, Object result, Object confirm) {
				results[0] = result;
			}
		}).start();
		// A null slot means onEntryDone has not run yet.
		Device.idleUntil("the report", () -> results[0] != null);
		assertEquals(0, ((Object[]) results[0]).length);
	}
}
