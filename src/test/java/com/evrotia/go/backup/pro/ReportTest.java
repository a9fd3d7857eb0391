/*
 * Checks the report screen as it is fed after a partly failed backup. An intent carrying the
 * result flag, a title, one ResultBean per item and two parcelable actions is flattened through a
 * Parcel, rebuilt and given to ReportActivity. The assertions cover which frames show, the texts
 * of the failed line, and that the discard button runs the negative action, which deletes the
 * backup.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.model.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/**
	 * Fills a ResultBean's public fields; message is left null for an item that succeeded.
	 */
	private static ResultBean result(boolean success, String description, String message) {
		ResultBean r = new ResultBean();
		r.success = success;
		r.description = description;
		r.message = message;
		return r;
	}

	/**
	 * A partly failed backup's report, sent across a process boundary as BackupProcessActivity
	 * sends it: it lists the failure reason and offers save or discard; discard deletes the backup.
	 */
	@Test
	public void partlyFailedBackupCanBeDiscarded() throws Exception {
		Device.backupContactsAndSms();
		BackupRecord record = (BackupRecord) BackupManager.getInstance().getBackups().get(0);

		Intent sent = new Intent(Device.app(), ReportActivity.class)
				.putExtra("extra_result", false)
				.putExtra("extra_title", "Backup result")
				.putExtra("extra_messages", new ResultBean[] { result(true, "Contacts", null), result(false, "SMS", "Canceled") })
				.putExtra("extra_positive_action", new ParcelableAction.ReleaseBackupableRecordAction())
				.putExtra("extra_negative_action", new ParcelableAction.DeleteRecordAction(record.getId()));
		// Writing the intent to a Parcel and reading it back forces every extra, including the
		// ResultBean array and both actions, through its parcel code, which a directly passed
		// intent would skip.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// Extras of the rebuilt intent are unparceled on first use, and the app's class loader is
		// needed so the custom Parcelable classes can be found when the activity reads them.
		received.setExtrasClassLoader(ReportActivity.class.getClassLoader());

		final ReportActivity report = Robolectric.buildActivity(ReportActivity.class, received).setup().get();
		assertEquals(View.VISIBLE, report.findViewById(R.id.operations_frame).getVisibility());
		assertEquals(View.GONE, report.findViewById(R.id.finish_frame).getVisibility());
		ListView reasons = (ListView) report.findViewById(R.id.failed_reason_report_frame);
		// Row 1 holds the second ResultBean, the failed SMS item, whose description and message
		// fill title and desc.
		View failed = reasons.getAdapter().getView(1, null, reasons);
		assertEquals("SMS", ((TextView) failed.findViewById(R.id.title)).getText().toString());
		assertEquals("Canceled", ((TextView) failed.findViewById(R.id.desc)).getText().toString());

		// Discard runs the DeleteRecordAction for this record's id; with only one backup made, the
		// manager's list must then be empty and the folder removed.
		report.findViewById(R.id.discard_btn).performClick();
		Device.idleUntil("the report to close", report::isFinishing);
		assertFalse(new File(record.getBackupDir()).exists());
		assertEquals(0, BackupManager.getInstance().getBackups().size());
	}
}
