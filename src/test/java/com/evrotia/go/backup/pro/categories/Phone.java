/*
 * Shared device harness for the category tests. setUp mounts storage and registers one
 * DeviceProvider instance under each authority it declares, so contacts, SMS, MMS, call log and
 * dictionary URIs all reach the same store. insert, count and clear work on that store through the
 * app's ContentResolver. backup and restore run BackupEngine and RestoreEngine and block on Done,
 * idling the main looper until an entry reports done. setUp must run before any other call in a
 * test.
 */
package com.evrotia.go.backup.pro.categories;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BackupableRecord;
import com.evrotia.go.backup.pro.data.BaseBackupEntry;
import com.evrotia.go.backup.pro.model.BackupEngine;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.model.RestoreEngine;
import com.evrotia.go.stubs.DeviceProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** The device for the category tests: SD card, the device stand-in, and runs of the two engines. */
final class Phone {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One provider instance is built and created from its info; registering that same instance
		// under every authority makes all URIs share one set of rows.
		DeviceProvider provider = Robolectric.buildContentProvider(DeviceProvider.class).create(DeviceProvider.info()).get();
		// AUTHORITIES is a semicolon-separated list.
		for (String authority : DeviceProvider.AUTHORITIES.split(";")) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		// Makes the provider known to the shadowed package manager as well as to the resolver.
		shadowOf(app().getPackageManager()).addOrUpdateProvider(DeviceProvider.info());
	}

	static Uri insert(String uri, Object... pairs) {
		ContentValues cv = new ContentValues();
		// Arguments alternate between key and value, and every value is stored as a string through
		// String.valueOf, so 10 * i for i = 1 is stored as "10". An odd number of arguments makes
		// the last lookup go past the array end.
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return app().getContentResolver().insert(Uri.parse(uri), cv);
	}

	static int count(String uri) {
		Cursor c = app().getContentResolver().query(Uri.parse(uri), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static void clear(String... uris) {
		for (String uri : uris) {
			app().getContentResolver().delete(Uri.parse(uri), null, null);
		}
	}

	/** Backs the entries up with BackupEngine into a new record folder; returns that folder. */
	static String backup(BaseBackupEntry... entries) throws Exception {
		BackupableRecord source = new BackupableRecord(app());
		for (BaseBackupEntry e : entries) {
			// Every entry goes into "group_system" and everything is selected, so the engine backs
			// up each entry passed in.
			source.addEntry("group_system", e);
		}
		source.setAllSelected(true);
		AppBackupOptions options = new AppBackupOptions();
		options.backupPath = source.getBackupPath();
		Done done = new Done();
		new BackupEngine(app(), source, options, done).start();
		done.await();
		// The trailing "/" lets callers append names directly, as in dir + "sms.dat".
		return options.backupPath + "/";
	}

	/** Loads the record of the folder and restores all its entries with RestoreEngine. */
	static BackupRecord restore(String dir) throws Exception {
		BackupRecord record = new BackupRecord(app(), dir);
		// Entries must be loaded before setAllSelected, or there is nothing to select.
		record.loadAllEntries(app());
		record.setAllSelected(true);
		AppRestoreOptions options = new AppRestoreOptions();
		options.path = record.getBackupDir();
		Done done = new Done();
		new RestoreEngine(app(), record, options, done).start();
		done.await();
		return record;
	}

	static class Done implements ProgressCallback {
		/**
		 * volatile because the engine may set the flag from another thread while await is polling
		 * it.
		 */
		volatile boolean done;

		public void onUpdate(Object progress, Object data) {
		}

		public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
		}

		/**
		 * The first entry-done call ends the wait whatever success is, so the tests check results
		 * themselves.
		 */
		public void onEntryDone(boolean success, Object results, Object confirm) {
			done = true;
		}

		void await() throws Exception {
			// Waits at most 30 seconds. Each pass runs the work posted to the main looper, then
			// sleeps 10 ms before checking again.
			long end = System.currentTimeMillis() + 30000;
			while (!done) {
				shadowOf(Looper.getMainLooper()).idle();
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("engine did not finish");
				}
				Thread.sleep(10);
			}
		}
	}

	private Phone() {
	}
}
