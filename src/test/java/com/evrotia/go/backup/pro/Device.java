/*
 * Shared fixture for the flow tests, and setUp must run first. It mounts external storage and
 * registers one DeviceProvider for every authority in its semicolon-separated list. It inserts two
 * SMS and one contact, and binds the backup, restore and merge services. backupContactsAndSms then
 * walks the real screens to make one backup. idleUntil, next, row and confirm drive the main
 * looper, follow started activities, skip header rows and accept dialogs.
 */
package com.evrotia.go.backup.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.model.BackupService;
import com.evrotia.go.backup.pro.model.MergeService;
import com.evrotia.go.backup.pro.model.RestoreService;
import com.evrotia.go.backup.pro.ui.BackupRecordAdapter;
import com.evrotia.go.stubs.DeviceProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** The host's part for the flow tests: SD card folder, device stand-in, services, and the app's own backup. */
final class Device {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounts the card, registers the device stand-in with two SMS and one contact, and the services. */
	static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		DeviceProvider provider = Robolectric.buildContentProvider(DeviceProvider.class).create(DeviceProvider.info()).get();
		for (String authority : DeviceProvider.AUTHORITIES.split(";")) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		ContentResolver cr = app().getContentResolver();
		// Inserts two messages, i = 1 and 2, with distinct addresses and dates. The tests expect
		// an SMS count of 2.
		for (int i = 1; i <= 2; i++) {
			ContentValues sms = new ContentValues();
			sms.put("address", "555000" + i);
			sms.put("body", "hello " + i);
			sms.put("date", 1700000000000L + i);
			sms.put("type", 1);
			sms.put("read", 1);
			cr.insert(Uri.parse("content://sms"), sms);
		}
		ContentValues name = new ContentValues();
		// The name row and the phone row share raw_contact_id 1, so together they form a single
		// contact.
		name.put("raw_contact_id", 1);
		name.put("mimetype", "vnd.android.cursor.item/name");
		name.put("data1", "Ann Lee");
		name.put("data2", "Ann");
		name.put("data3", "Lee");
		cr.insert(Uri.parse("content://com.android.contacts/data"), name);
		ContentValues phone = new ContentValues();
		phone.put("raw_contact_id", 1);
		phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phone.put("data1", "5551234");
		phone.put("data2", 2);
		cr.insert(Uri.parse("content://com.android.contacts/data"), phone);

		bindService(BackupService.class);
		bindService(RestoreService.class);
		bindService(MergeService.class);
	}

	/**
	 * Creates the service directly and registers its binder for the service's intent. A later
	 * bindService for that class then receives this binder.
	 */
	private static void bindService(Class<? extends android.app.Service> type) {
		android.app.Service service = Robolectric.buildService(type).create().get();
		Intent intent = new Intent(app(), type);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	/** Runs the main looper until the condition holds (the engines work on their own threads). */
	static void idleUntil(String what, Check check) throws Exception {
		// The check runs right after each idle and before the deadline test, so a condition met at
		// the last pass still succeeds. Past 30 seconds it fails, naming what it waited for.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Pops the next started intent and fails if there is none or it names another class. The
	 * activity is built from that intent so its extras carry over.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A new backup through the app's screens: BackupActivity with only contacts and SMS picked,
	 * BackupProcessActivity, and the report it opens.
	 */
	static ReportActivity backupContactsAndSms() throws Exception {
		// backup folders are named by the second
		Thread.sleep(1000);
		final BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
		idleUntil("the scan", new Check() {
			public boolean ok() {
				return backup.adapter != null;
			}
		});
		BackupRecordAdapter adapter = (BackupRecordAdapter) backup.adapter;
		int system = adapter.getGroupIndex("group_system");
		List<?> entries = (List<?>) adapter.getGroup(system);
		int picked = 0;
		for (Object o : entries) {
			BaseEntry entry = (BaseEntry) o;
			String d = entry.getDescription();
			// Only the contacts and SMS entries stay selected. Every other system entry and all
			// app entries are deselected.
			boolean pick = d.equals(app().getString(R.string.contacts)) || d.equals(app().getString(R.string.sms));
			picked += pick ? 1 : 0;
			adapter.setEntrySelected(entry, pick);
		}
		int apps = adapter.getGroupIndex("group_app");
		// A negative index means there is no app group, and it is skipped.
		if (apps >= 0) {
			for (Object o : (List<?>) adapter.getGroup(apps)) {
				adapter.setEntrySelected((BaseEntry) o, false);
			}
		}
		if (picked != 2) {
			throw new AssertionError("contacts and SMS not offered: " + entries);
		}
		backup.findViewById(R.id.operation_btn).performClick();
		final BackupProcessActivity process = next(backup, BackupProcessActivity.class);
		idleUntil("the backup report", new Check() {
			public boolean ok() {
				return process.isFinishing();
			}
		});
		// The report must already be queued as the next activity started by the process screen.
		return next(process, ReportActivity.class);
	}

	static int count(String uri) {
		android.database.Cursor c = app().getContentResolver().query(Uri.parse(uri), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The list position of the n-th backup (the lists also hold date headers). */
	static int row(android.widget.Adapter adapter, int n) {
		// Only non-null items are backups, and n counts down on each one. For example, n = 1
		// passes the first backup and returns the position of the second.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null && n-- == 0) {
				return i;
			}
		}
		throw new AssertionError("no row " + n);
	}

	/** Presses the positive button of the dialog on top. */
	static void confirm() {
		// Idles first so the dialog posted by the preceding click exists. Idles again afterwards
		// so work started by the positive button runs.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Device() {
	}
}
