/*
 * Exercises the Dropbox entry of the settings screen. One test follows linking into
 * NetBackupLoginActivity and feeds its web client a token redirect. It then waits for the login
 * screen to close, with the entry still unlinked. The other test seeds stored account preferences
 * and the login id, then unlinks through the logout dialog. It finally plants a login result by
 * reflection to check that the next resume holds no account. The summary text is the shared check
 * of the link state.
 */
package com.evrotia.go.backup.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.go.backup.pro.net.sync.NetBackupLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CloudLinkTest {

	/**
	 * Shows either the unlinked message, or the current-account prefix followed by the account
	 * name.
	 */
	static String summary(BackupSettingActivity settings) {
		return ((TextView) settings.findViewById(R.id.DropboxSummary)).getText().toString();
	}

	/**
	 * Linking opens the service's page; the service can't be reached, so the SDK's requests fail,
	 * the login screen closes on the redirect, and the entry stays unlinked.
	 */
	@Test
	public void linkRunsToTheServiceAndFailsCleanly() throws Exception {
		ActivityController<BackupSettingActivity> c = Robolectric.buildActivity(BackupSettingActivity.class).setup();
		BackupSettingActivity settings = c.get();
		assertEquals(settings.getString(R.string.entry_summary_unlogin_dropbox), summary(settings));
		SettingsTest.click(settings, R.string.key_dropbox_backup);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(NetBackupLoginActivity.class.getName(), intent.getComponent().getClassName());

		NetBackupLoginActivity login = Robolectric.buildActivity(NetBackupLoginActivity.class, intent).setup().get();
		WebView page = (WebView) shadowOf(login).getContentView();
		// The client must take over any redirect that carries an oauth_token parameter.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.baidu.com/?oauth_token=t"));
		// The follow-up requests run off the main thread, so the looper is idled in a loop for up
		// to 20 seconds until the screen finishes.
		long end = System.currentTimeMillis() + 20000;
		while (!login.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(login.isFinishing());
		// Pages on the service's own login host load normally and are not taken over.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.dropbox.com/login"));

		// Pausing and resuming makes the settings screen show its link state again.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.entry_summary_unlogin_dropbox), summary(settings));
	}

	/** A link kept from earlier shows its account, unlinking clears it, and a new link fetches its own. */
	@Test
	public void storedLinkShowsAccountAndUnlinks() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Every stored key ends in the account id, 42. The same id goes into the login id
		// preference so that settings pick up this account.
		app.getSharedPreferences("dropbox_account_prefs", Context.MODE_PRIVATE).edit()
				.putString("pref_access_key_42", "key").putString("pref_access_secret_42", "secret")
				.putString("pref_account_name_42", "Ann").putLong("pref_account_uid_42", 42).commit();
		PreferenceStore.getInstance().putLong2(app, "key_network_backup_login_id", 42);

		ActivityController<BackupSettingActivity> c = Robolectric.buildActivity(BackupSettingActivity.class).setup();
		BackupSettingActivity settings = c.get();
		assertEquals(settings.getString(R.string.entry_summary_currentAccount_dropbox) + "Ann", summary(settings));
		View logout = settings.findViewById(R.id.LogoutBtn);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(settings.getString(R.string.entry_summary_unlogin_dropbox), summary(settings));
		assertTrue(app.getSharedPreferences("dropbox_account_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
		// Unlinking empties the account preferences and resets the login id to 0.
		assertEquals(0, PreferenceStore.getInstance().getLong2(app, "key_network_backup_login_id", 0));
		// logging in again fetches the new login's account instead of keeping the old one
		Field result = NetBackupLoginActivity.class.getDeclaredField("loginResult");
		result.setAccessible(true);
		result.set(null, new Intent().putExtra("ACCESS_TOKEN", "key2").putExtra("ACCESS_SECRET", "secret2"));
		try {
			c.pause().resume();
			assertNull(settings.dropboxSync.getAccount(null));
		} finally {
			result.set(null, null);
		}
	}
}
