/*
 * Tests smart merge. device resets the content provider to two SMS and one contact that vary with
 * its arguments, and backup runs BackupEngine over SMS and contacts into a new folder. next
 * follows an activity to the screen it started. The main test makes two backups of different data,
 * then drives the records list, its confirm dialog, MergeProcessActivity and ReportActivity, and
 * reads back the merged record. The others cover a merge failing on a folder without its database,
 * and unbinding when the merge screen is destroyed.
 */
package com.evrotia.go.backup.pro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrotia.go.backup.pro.MergeProcessActivity;
import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.RecordsListActivity;
import com.evrotia.go.backup.pro.ReportActivity;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.data.SmsBackupEntry;
import com.evrotia.go.backup.pro.model.BackupEngine;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.MergeService;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.stubs.DeviceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;


/** Smart merge from the records list: two backups with different SMS and contacts become one merged backup. */
@RunWith(RobolectricTestRunner.class)
public class MergeJobTest {
	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * pairs alternates keys and values, and each value is stored as its string form. An odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	void insert(String uri, Object... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		app.getContentResolver().insert(Uri.parse(uri), cv);
	}

	void device(String sms, String contact) {
		// Clears SMS, contact data and raw contacts first, so each backup sees only the current
		// state.
		app.getContentResolver().delete(Uri.parse("content://sms"), null, null);
		app.getContentResolver().delete(Uri.parse("content://com.android.contacts/data"), null, null);
		app.getContentResolver().delete(Uri.parse("content://com.android.contacts/raw_contacts"), null, null);
		// The first SMS is the same in both states. The second differs in body and in date, which
		// is offset by the body's length, so the two backups share one SMS and differ in one,
		// three distinct in all.
		insert("content://sms", "address", "5550001", "body", "hi", "date", 1700000000000L, "type", 1, "read", 1);
		insert("content://sms", "address", "5550002", "body", sms, "date", 1700000000000L + sms.length(), "type", 1, "read", 1);
		// One contact under raw_contact_id 1 with a name and a phone whose digits come from the
		// name's length, so the two states hold different contacts.
		insert("content://com.android.contacts/data", "raw_contact_id", 1, "mimetype", "vnd.android.cursor.item/name", "data1", contact);
		insert("content://com.android.contacts/data", "raw_contact_id", 1, "mimetype", "vnd.android.cursor.item/phone_v2",
				"data1", "555" + contact.length(), "data2", 2);
	}

	/** The app's backup of the device's SMS and contacts (BackupEngine, as BackupProcessActivity runs it). */
	void backup() throws Exception {
		BackupableRecord source = new BackupableRecord(app);
		source.addEntry("group_system", new SmsBackupEntry(app));
		source.addEntry("group_system", new ContactsBackupEntry(app));
		// Both entries are selected so the engine backs up SMS and contacts.
		source.setAllSelected(true);
		AppBackupOptions options = new AppBackupOptions();
		options.backupPath = source.getBackupPath();
		final boolean[] done = { false };
		new BackupEngine(app, source, options, new ProgressCallback() {
			public void onUpdate(Object p, Object d) {
			}

			public void onEntryUpdate(Object p, Object e, Object m, Object d) {
			}

			public void onEntryDone(boolean ok, Object r, Object c) {
				done[0] = true;
			}
		}).start();
		idleUntil(done);
		Thread.sleep(1100); // the next backup gets its own second-named folder
	}

	/**
	 * Idles the main looper up to 3000 times at 10 ms, about 30 seconds, then fails if done never
	 * became true.
	 */
	static void idleUntil(boolean[] done) throws Exception {
		for (int i = 0; i < 3000 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done[0]);
	}

	@Test
	public void twoBackupsMergeIntoOneHoldingTheUnion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceProvider provider = Robolectric.buildContentProvider(DeviceProvider.class).create(DeviceProvider.info()).get();
		for (String authority : DeviceProvider.AUTHORITIES.split(";")) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		// Binding to MergeService returns the in-process service's binder, so the merge started
		// from the screen runs in the test.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, MergeService.class),
				Robolectric.buildService(MergeService.class).create().get().onBind(new Intent(app, MergeService.class)));
		device("first", "Ann Lee");
		backup();
		device("second", "Bob Roe");
		backup();
		// BackupManager rescans so the records list shows both new folders.
		BackupManager.getInstance().refresh(app);

		RecordsListActivity list = Robolectric.buildActivity(RecordsListActivity.class).setup().get();
		// The smart merge button asks for confirmation, and the positive button starts the merge
		// screen.
		list.findViewById(R.id.smart_merge_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MergeProcessActivity merge = next(list, MergeProcessActivity.class);
		// The merge screen finishes itself when the merge ends; the loop waits up to about 30
		// seconds.
		for (int i = 0; i < 3000 && !merge.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ReportActivity report = next(merge, ReportActivity.class);
		// The report screen gets a true extra_result only for a successful merge.
		assertTrue(report.getIntent().getBooleanExtra("extra_result", false));

		// A new records list is built so its adapter reflects the folders as they now are, merged
		// backup included.
		ListAdapter shown = ((ListView) Robolectric.buildActivity(RecordsListActivity.class).setup().get()
				.findViewById(R.id.listview)).getAdapter();
		BackupRecord record = null;
		for (int i = 0; i < shown.getCount(); i++) {
			// Keeps the last listed record that is marked as smart-merged.
			if (shown.getItem(i) instanceof BackupRecord && ((BackupRecord) shown.getItem(i)).isSmartMerged()) {
				record = (BackupRecord) shown.getItem(i);
			}
		}
		assertNotNull("the merged backup is listed", record);
		assertTrue(record.getBackupDir().endsWith("smart_merged_backup/"));
		// Reading the record again from its folder makes the counts come from what was written to
		// disk.
		record = new BackupRecord(app, record.getBackupDir());
		assertEquals("3 distinct SMS", 3, record.getSmsCount());
		assertEquals("both contacts", 2, record.getContactsCount());
		assertNotNull(record.getDate());
	}

	/** A merged backup whose database file is missing (only its properties file is left) makes the merge fail, reported. */
	@Test
	public void mergeIntoABackupWithoutItsDatabaseFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The merged folder gets only a properties file, so the merge target has no database.
		File dir = new File(BackupManager.getBackupDir(AppUtils.getBackupRootPath()), "smart_merged_backup");
		dir.mkdirs();
		Files.write(new File(dir, "backup.propertie").toPath(), "backup_time=1700000000000\n".getBytes());
		BackupManager.getInstance().refresh(app);
		final boolean[] done = { false }, ok = { true };
		// MergeEngine is driven directly, with no screens; only the success flag passed to
		// onEntryDone is checked.
		new MergeEngine(app, new ProgressCallback() {
			public void onUpdate(Object p, Object d) {
			}

			public void onEntryUpdate(Object p, Object e, Object m, Object d) {
			}

			public void onEntryDone(boolean success, Object r, Object c) {
				ok[0] = success;
				done[0] = true;
			}
		}).start();
		idleUntil(done);
		assertFalse(ok[0]);
	}

	/** The merge screen, destroyed while it merges (as on rotation), unbinds the merge service. */
	@Test
	public void destroyedMergeScreenUnbindsTheService() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MergeService service = Robolectric.buildService(MergeService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, MergeService.class), service.onBind(new Intent(app, MergeService.class)));
		ActivityController<MergeProcessActivity> screen = Robolectric.buildActivity(MergeProcessActivity.class).create();
		// Steps the main looper one message at a time until the service shows a status, so the
		// screen is destroyed while the merge is running.
		for (int i = 0; i < 100 && service.getStatusText() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the connection, which starts the merge
		}
		assertNotNull(service.getStatusText());
		screen.destroy();
		// After destroy no service connection may remain bound.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		NotificationManager shown = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to about 30 seconds for the merge's notification, so the merge has ended before
		// the next test runs; nothing is asserted on it.
		for (int i = 0; i < 3000 && shadowOf(shown).getNotification(16724223) == null; i++) {
			Thread.sleep(10); // the merge ends and reports
		}
	}

	/**
	 * Checks that from started an activity of the given type, then builds and sets up that
	 * activity with the started intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started after " + from, intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
