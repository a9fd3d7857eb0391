/*
 * Makes three backups through Device and ticks two of them in BatchDeleteRecordsActivity's list.
 * After the deletion is confirmed, it waits until only one record remains and both ticked folders
 * are gone from the card.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.ListView;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.model.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BatchDeleteTest {

	@Before
	public void setUp() {
		Device.setUp();
	}

	/** Two of three backups ticked and deleted at once: their folders go, the third stays. */
	@Test
	public void deletesTheTickedBackups() throws Exception {
		for (int i = 0; i < 3; i++) {
			Device.backupContactsAndSms();
		}
		final BatchDeleteRecordsActivity screen = Robolectric.buildActivity(BatchDeleteRecordsActivity.class).setup().get();
		ListView listView = (ListView) screen.findViewById(R.id.listview);
		Button delete = (Button) screen.findViewById(R.id.delete_btn);
		// With nothing ticked, the delete button starts disabled.
		assertFalse(delete.isEnabled());

		// Device.row skips the date-header rows, so these are the list positions of the first and
		// second backups.
		int rowA = Device.row(listView.getAdapter(), 0);
		int rowB = Device.row(listView.getAdapter(), 1);
		BackupRecord a = BackupManager.getInstance().findBackupById(listView.getAdapter().getItemId(rowA));
		BackupRecord b = BackupManager.getInstance().findBackupById(listView.getAdapter().getItemId(rowB));
		listView.performItemClick(null, rowA, a.getId());
		listView.performItemClick(null, rowB, b.getId());
		// The label carries the ticked count, so two ticks give the delete text followed by "(2)".
		assertEquals(screen.getString(R.string.delete) + "(2)", delete.getText().toString());

		delete.performClick();
		Device.confirm();
		// the list drops a record before its folder is deleted, so both are awaited
		Device.idleUntil("the deletion", () -> BackupManager.getInstance().getBackups().size() == 1
				&& !new File(a.getBackupDir()).exists() && !new File(b.getBackupDir()).exists());
		// Throws unless at least one backup row is still listed.
		Device.row(listView.getAdapter(), 0);
	}
}
