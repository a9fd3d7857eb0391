package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
		assertEquals(1, record.getContactsCount());
		assertEquals(2, record.getSmsCount());

		report.findViewById(R.id.finish_btn).performClick();
		Device.idleUntil("the report to close", report::isFinishing);
	}
}
