/*
 * Exercises the backup settings screen through its preference list. The click helper finds a row
 * by its key and taps it, and open mounts the card and starts a fresh BackupSettingActivity. The
 * tests check that toggles reach PreferenceStore and the statistics, that the delete entry follows
 * the card's mount broadcasts, and that the update check reads a version file that UpdateServer
 * serves. They also check that entry rows start their screens and that the logout broadcast closes
 * the screen. Waits on background work poll the main looper in 20 ms steps for up to 20 seconds.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrotia.go.backup.pro.net.version.UpdateNotifier;
import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;
import com.evrotia.go.stubs.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Clicks the preference row with this key, as a tap on the settings list does. */
	static void click(PreferenceActivity activity, int keyId) {
		// The key comes from a string resource, so renaming that resource changes which row is
		// found.
		String key = activity.getString(keyId);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Rows are matched by key rather than by position, and the matching position is passed as
		// both the position and the id of the click.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				// Idling the main looper runs whatever the click posted, so the caller sees its
				// effects as soon as this returns.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A key with no row fails the test instead of letting it pass without a click.
		throw new AssertionError("no preference " + key);
	}

	static BackupSettingActivity open() {
		// The card is mounted before the activity is built, because the delete entry's summary
		// checked below depends on the card state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(BackupSettingActivity.class).setup().get();
	}

	/** The contacts options are saved where the contacts backup and restore read them. */
	@Test
	public void contactOptionsReachTheirJobs() {
		BackupSettingActivity settings = open();
		PreferenceStore store = PreferenceStore.getInstance();
		// The has-number option starts out checked, so one click turns it off.
		assertTrue(((CheckBoxPreference) settings.findPreference(settings.getString(R.string.key_only_backup_contacts_which_has_number))).isChecked());

		click(settings, R.string.key_only_backup_contacts_which_has_number);
		click(settings, R.string.key_merge_duplicate_contacts);

		// Reading with a default of true means a false result can only come from a stored value.
		assertFalse(store.getBoolean2(settings, "only_backup_contact_has_number", true));
		assertFalse(store.getBoolean2(settings, "discard_duplicate_contacts", true));
		assertFalse(StatisticsDataManager.getInstance().isContactsBackupSetting(settings));
		// A new screen shows the stored choice.
		assertFalse(((CheckBoxPreference) open().findPreference(settings.getString(R.string.key_merge_duplicate_contacts))).isChecked());
	}

	/** Delete-backups shows where the backups are while the card is in; without root the app-data option is greyed out. */
	@Test
	public void backupPathAndRootOnlyOption() {
		BackupSettingActivity settings = open();
		android.preference.Preference delete = settings.findPreference(settings.getString(R.string.key_delete_backuped_records));
		// The summary is the backup folder on the card with a trailing slash; after the unmount
		// broadcast it becomes null.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "GOBackup/AllBackup").getPath() + "/", delete.getSummary());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		settings.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, android.net.Uri.fromFile(Environment.getExternalStorageDirectory())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, delete.getSummary());

		CheckBoxPreference appData = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.key_backup_restore_app_data));
		// In this run the device has no root, so the app-data option is disabled and shows the
		// not-root summary.
		assertFalse(appData.isEnabled());
		assertEquals(settings.getString(R.string.entry_summary_not_root), appData.getSummary());
	}

	/** The update check against the stand-in: the same version says so, a newer one gives the notice. */
	@Test
	public void updateCheckGivesBothAnswers() throws Exception {
		// The server serves versionFile, which the test rewrites between the two checks, and the
		// system property points the app at the server's url.
		File versionFile = File.createTempFile("version", ".json");
		UpdateServer server = UpdateServer.start(0, versionFile);
		System.setProperty("gobackup.update.url", server.getUrl());
		try {
			BackupSettingActivity settings = open();
			// The first file offers versionCode 2 with a download url and leads to the new-version
			// dialog; the second, with code 1, must give the latest-version toast.
			Files.write(versionFile.toPath(), "{\"versionCode\":2,\"versionName\":\"2.0\",\"url\":\"http://127.0.0.1/new.apk\"}".getBytes("UTF-8"));
			click(settings, R.string.key_application_update);
			// The answer arrives asynchronously, so the loop sleeps and idles the looper until a
			// dialog appears or 20 seconds pass; if time runs out, assertNotNull reports it.
			long end = System.currentTimeMillis() + 20000;
			while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			assertEquals(settings.getString(R.string.update_new_version, "2.0"), shadowOf(dialog).getMessage().toString());
			// The positive button starts a view of the url from the version file, after which both
			// the statistics flag and the available-update flag must be set.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://127.0.0.1/new.apk", shadowOf(settings).getNextStartedActivity().getDataString());
			assertTrue(StatisticsDataManager.getInstance().isHasCheckedUpdate(settings));
			assertTrue(UpdateNotifier.getInstance().isUpdateAvailable(settings));

			Files.write(versionFile.toPath(), "{\"versionCode\":1,\"versionName\":\"1.0\"}".getBytes("UTF-8"));
			click(settings, R.string.key_application_update);
			waitForToast(settings.getString(R.string.update_latest));
			// The second check clears the available flag that the first one set.
			assertFalse(UpdateNotifier.getInstance().isUpdateAvailable(settings));
		} finally {
			server.stop();
			System.clearProperty("gobackup.update.url");
		}
	}

	/**
	 * Polls the same way as the dialog wait above; if the text never arrives, the final
	 * assertEquals reports the last toast seen.
	 */
	static void waitForToast(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Feedback, share, root introduction and batch delete each start their screen or say why not. */
	@Test
	public void entriesOpenTheirScreens() {
		BackupSettingActivity settings = open();
		click(settings, R.string.key_feedback);
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The feedback mail's text must include the device model.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));

		click(settings, R.string.key_soft_rate);
		Intent share = shadowOf(settings).getNextStartedActivity();
		// The share intent carries the send intent in EXTRA_INTENT, so the action is read from
		// there.
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		click(settings, R.string.key_root_introduction);
		assertEquals(RootIntroductionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		click(settings, R.string.key_delete_backuped_records);
		// With no backups made, batch delete only shows a toast, yet the statistics count of one
		// shows that the tap was still recorded.
		assertEquals(settings.getString(R.string.msg_no_record_to_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(1, StatisticsDataManager.getInstance().getSettingBatchDelete(settings));

		click(settings, R.string.key_copyright_info);
		assertEquals(settings.getString(R.string.copyright_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The account's logout broadcast closes the settings screen. */
	@Test
	public void logoutBroadcastClosesSettings() {
		BackupSettingActivity settings = open();
		// Idling after the broadcast delivers it to the screen's receiver; finishing is the only
		// effect checked.
		settings.sendBroadcast(new Intent("com.evrotia.go.backup.logout"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}
}
