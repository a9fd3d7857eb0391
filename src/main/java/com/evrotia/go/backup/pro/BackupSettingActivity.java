/*
 * Runs the backup app's settings screen on top of the preference framework. onCreate inflates the
 * preference XML, loads saved booleans into the checkboxes, and attaches a listener object to each
 * entry found; each listener gets this activity. Receivers are split by lifetime: logout and media
 * receivers live from onCreate to onDestroy, and the update receiver lives from onStart to onStop.
 * onStart refreshes the backup path summary and reloads BackupManager, and onResume asks the
 * Dropbox manager to authenticate. As the AccountCallback, success saves the token and reopens
 * login, while failure maps the error code to a toast and sometimes clears stored credentials and
 * restarts login.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.go.account.AccountCallback;
import com.evrotia.go.account.AccountManager;
import com.evrotia.go.account.activitys.NetworkSettingActivity;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.data.OAuthToken;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.token.AccessTokenStore;
import com.evrotia.go.account.token.NetworkUtils;
import com.evrotia.go.account.token.TokenStore;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.data.FeedbackInfoBuilder;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.net.sync.DropboxSyncManager;
import com.evrotia.go.backup.pro.net.sync.SyncAccount;
import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;

import java.io.File;
import java.util.Map;

public class BackupSettingActivity extends PreferenceActivity implements AccountCallback {




	private Preference deleteRecordsPref;



	private CheckBoxPreference contactsWithNumberPref;

	private CheckBoxPreference mergeDuplicatesPref;

	private Preference rootIntroPref;

	private CheckBoxPreference appDataPref;

	private Preference userCenterPref;

	private Preference feedbackPref;

	private Preference updatePref;

	private Preference versionPref;

	private Preference ratePref;

	private Preference copyrightPref;

	private Preference dropboxPref;

	/**
	 * Set once in onCreate, so a change in root access shows only after the activity is recreated;
	 * it decides whether the app-data checkbox is enabled.
	 */
	private boolean isRooted;

	/**
	 * The same code is passed to openBrowser, login and startLogin.
	 */
	private final int requestCode = 1006;

	/**
	 * Created in onCreate on the main thread, so anything posted to it runs on the UI thread.
	 */
	Handler handler = null;

	PreferenceStore settingsHelper;

	private AccountManager accountManager = null;
	private String appKey = null;
	/**
	 * Read again from TokenStore on each startLogin call that has network.
	 */
	private String ticket = null;

	private String pendingValue = null;

	private final String appSecret = "YOUR_APP_ID";

	private ExtraInfo extraInfo = new ExtraInfo();

	/**
	 * Written by updateBackupPathSummary; onStart reads it right after that call to decide whether
	 * to reload backups.
	 */
	private String backupDirPath;

	/**
	 * SharedPreferences file that loadDropboxAccounts reads in full.
	 */
	private final String dropboxPrefsName = "dropbox_account_prefs";

	StatisticsDataManager statisticsManager;

	DropboxSyncManager dropboxSync;

	SyncAccount syncCallback = null;

	private BroadcastReceiver logoutReceiver = new BackupSettingLogoutReceiver(this);
	private BroadcastReceiver mediaReceiver = new BackupSettingMediaReceiver(this);
	private BroadcastReceiver updateReceiver = new BackupSettingUpdateReceiver(this);

	/**
	 * addDataScheme("file") is required because media broadcasts carry a file: URI, and an
	 * IntentFilter with actions but no scheme does not match intents that have data.
	 */
	public IntentFilter buildMediaFilter() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");

		return intentFilter;
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before any findPreference call below, or every lookup
		// returns null.
		addPreferencesFromResource(R.xml.go_backup_setting_preference);

		settingsHelper = PreferenceStore.getInstance();

		statisticsManager = StatisticsDataManager.getInstance();


		isRooted = checkRootAccess();

		handler = new Handler();

		accountManager = AccountManager.getInstance(getApplicationContext());
		appKey = accountManager.getAppKey(this);

		// Custom logout action; paired with the unregister in onDestroy.
		registerReceiver(logoutReceiver, new IntentFilter("com.evrotia.go.backup.logout"));
		registerReceiver(mediaReceiver, buildMediaFilter());

		// Each lookup below is null-checked before a listener is attached.
		deleteRecordsPref = findPreference(getString(R.string.key_delete_backuped_records));
		if (deleteRecordsPref != null) {
			deleteRecordsPref.setOnPreferenceClickListener(new BatchDeleteClickListener(this));
		}

		contactsWithNumberPref = (CheckBoxPreference) findPreference(getString(R.string.key_only_backup_contacts_which_has_number));
		if (contactsWithNumberPref != null) {
			// Defaults to true when nothing has been stored yet.
			contactsWithNumberPref.setChecked(settingsHelper.getBoolean2(this,
					"only_backup_contact_has_number", true));
			contactsWithNumberPref.setOnPreferenceChangeListener(new ContactsNumberChangeListener(this));
		}

		mergeDuplicatesPref = (CheckBoxPreference) findPreference(getString(R.string.key_merge_duplicate_contacts));
		if (mergeDuplicatesPref != null) {
			mergeDuplicatesPref.setChecked(settingsHelper.getBoolean2(this,
					"discard_duplicate_contacts", true));
			mergeDuplicatesPref.setOnPreferenceChangeListener(new MergeContactsChangeListener(this));
		}

		rootIntroPref = findPreference(getString(R.string.key_root_introduction));
		if (rootIntroPref != null) {
			rootIntroPref.setOnPreferenceClickListener(new RootIntroductionClickListener(this));
		}

		appDataPref = (CheckBoxPreference) findPreference(getString(R.string.key_backup_restore_app_data));
		if (appDataPref != null) {
			// Without root the checkbox is greyed out with an explanatory summary, and its stored
			// value is not loaded; the change listener is attached either way.
			if (!isRooted) {
				appDataPref.setEnabled(false);
				appDataPref.setSummary(R.string.entry_summary_not_root);
			} else {
				appDataPref.setEnabled(true);
				appDataPref.setChecked(settingsHelper.getBoolean2(this,
						"should_backup_restore_app_data", true));
			}
			appDataPref.setOnPreferenceChangeListener(new AppDataChangeListener(this));
		}

		userCenterPref = findPreference(getString(R.string.key_user_center));
		if (userCenterPref != null) {
			userCenterPref.setOnPreferenceClickListener(new SettingClickListener(this));
		}

		feedbackPref = findPreference(getString(R.string.key_feedback));
		if (feedbackPref != null) {
			feedbackPref.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));
		}
		updatePref = findPreference(getString(R.string.key_application_update));
		if (updatePref != null) {
			updatePref.setOnPreferenceClickListener(new UpdateCheckPreferenceListener(this));
		}
		versionPref = findPreference(getString(R.string.key_version_info));
		if (versionPref != null) {
			try {
				// Flags 0 request only basic package data; on failure the trace is printed and the
				// XML summary stays.
				PackageInfo packinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String versionname = packinfo.versionName;
				versionPref.setSummary(versionname);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ratePref = findPreference(getString(R.string.key_soft_rate));
		if (ratePref != null) {
			ratePref.setOnPreferenceClickListener(new ShareAppPreferenceListener(this));
		}
		copyrightPref = findPreference(getString(R.string.key_copyright_info));
		if (copyrightPref != null) {
			copyrightPref.setOnPreferenceClickListener(new CopyrightClickListener(this));
		}

		dropboxPref = findPreference(getString(R.string.key_dropbox_backup));
		if (dropboxPref != null) {
			// The Dropbox manager exists only when this preference exists, which is why onResume
			// checks it for null.
			dropboxSync = new DropboxSyncManager(this);
			boolean isLinked = dropboxSync.isLinked();
			// The linked state is read once here and handed to the listener; it is not re-read
			// when the account changes later.
			dropboxPref.setOnPreferenceClickListener(new BackupSettingPreferenceListener(this, isLinked));
		}



		// The launcher id is kept in extraInfo so that submitExtraInfo can send it with the login
		// request.
		extraInfo.setLauncherid(AppUtils.getLauncherId(this));

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Must run before the check below, because it sets backupDirPath.
		updateBackupPathSummary();

		registerUpdateReceiver();
		// When getExternalPath returned null or an empty string, the reload is skipped.
		if (!TextUtils.isEmpty(backupDirPath)) {
			BackupManager.getInstance().reload(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterUpdateReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Looked up again only if onCreate did not find it.
		if (dropboxPref == null) {
			dropboxPref = findPreference(getString(R.string.key_dropbox_backup));
		}
		if (dropboxSync != null) {
			// Runs on every resume with the application context; the outcome goes to
			// SyncCallbackListener, which holds this activity.
			dropboxSync.authenticate(getApplicationContext(), new SyncCallbackListener(this));
		}

	}

	/**
	 * Looks both views up in the current content view; if either is missing or the account is
	 * null, nothing changes. Otherwise it shows the localized prefix followed by the account and
	 * reveals the logout button.
	 */
	void showAccountSummary(String dropboxAccount) {
		Button logoutBtn = (Button) findViewById(R.id.LogoutBtn);
		TextView tv = (TextView) findViewById(R.id.DropboxSummary);
		if (null == logoutBtn || null == tv) {
			return;
		}
		if (null == dropboxAccount) {
			return;
		}

		String text = getApplicationContext().getString(R.string.entry_summary_currentAccount_dropbox);
		// The account is appended right after the prefix, with no separator added here.
		text += dropboxAccount;

		tv.setText(text);
		logoutBtn.setVisibility(View.VISIBLE);

		logoutBtn.setOnClickListener(new LogoutConfirmListener(this, tv, logoutBtn));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate; the update receiver is released separately in
		// onStop.
		unregisterReceiver(logoutReceiver);
		unregisterReceiver(mediaReceiver);
	}

	/**
	 * Only select == 1 reads anything: it returns every entry of the Dropbox prefs file. Any other
	 * value returns null.
	 */
	Map loadDropboxAccounts(Context context, int select) {
		SharedPreferences prefs = null;
		Map accounts = null;
		if (select == 1) {
			prefs = context.getSharedPreferences(dropboxPrefsName, Context.MODE_PRIVATE);
			accounts = prefs.getAll();
		}

		return accounts;
	}

	final void openDeleteRecords() {
		// With zero backups it shows a toast instead of opening the delete screen.
		if (BackupManager.getInstance().getBackupCount() < 1) {
			showToast(getString(R.string.msg_no_record_to_delete));
			return;
		}
		Intent intent = new Intent(this, BatchDeleteRecordsActivity.class);
		startActivity(intent);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	final void sendFeedback() {
		// Any exception, including ActivityNotFoundException when no app handles ACTION_SEND, ends
		// in the no-email toast.
		String body = "";
		try {
			body = FeedbackInfoBuilder.buildInfo(BackupSettingActivity.this);
			Intent intent = new Intent(
					Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String email = "feedback@mail.example";
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });

			String subject = "GOBackup Feedback";
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);

			// The MIME type decides which apps can receive the send intent.
			intent.setType("text/html");

			intent.putExtra(Intent.EXTRA_TEXT, body);

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.go_backup_noEmailApplication, Toast.LENGTH_LONG).show();
		}
	}


	private boolean checkRootAccess() {
		// The cast requires the application object to be a GoBackupApplication; the root check is
		// delegated to its root shell.
		return ((GoBackupApplication) getApplication()).getRootShell().isRootAvailable();
	}

	private void startLogin() {
		// Without network it opens the network settings screen and passes the current locale as
		// the "lang" extra. With network it opens browser login using the stored ticket.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			String lang = AppInfo.getLocale();
			Intent i = new Intent(this, NetworkSettingActivity.class);
			i.putExtra("lang", lang);
			startActivity(i);
		} else {

			ticket = TokenStore.getToken(this);

			accountManager.openBrowser(appKey, appSecret, ticket, this, requestCode);
		}
	}

	final void submitExtraInfo() {
		accountManager.login(appKey, appSecret, requestCode, extraInfo, BackupSettingActivity.this);
	}

	@Override
	public String getToken() {
		// Returns the stored access token through OAuthToken, and calls startLogin before
		// returning, so every call also opens network settings or the browser.
		String accessToken = new OAuthToken(AccessTokenStore.loadAccessToken(this)).getAccessToken();

		startLogin();
		return accessToken;
	}

	@Override
	public void onFailure(int errorCode, int requestCode) {
		showLoginError(errorCode);
	}

	@Override
	public void onSuccess(OAuthToken token, int resultCode, UserInfo userinfo) {
		// The token is saved before startLogin runs, so later reads of AccessTokenStore see it.
		AccessTokenStore.saveAccessToken(this, token);
		startLogin();
	}

	private void showLoginError(int errorCode) {
		// Codes are grouped into toasts. For example, -1002 shows the parse-error toast, clears
		// the stored session and access token, and restarts login. Any code not listed, such as
		// -3000, falls to the generic error toast.
		switch (errorCode) {
		case -1000:
		case -1004:
			showToast(getString(R.string.go_account_existed_error));
			break;
		case -1005:
			showToast(getString(R.string.go_account_accountMail_notSet_error));
			break;
		case -1001:
			showToast(getString(R.string.go_account_password_error));
			break;
		case -1:
		case -1002:
		case -4001:
		case -2001:
		case -2003:
		case -4002:
			showToast(getString(R.string.go_account_json_parse_error));

			// Drop the stored session and access token, then start the login again
			AccountSession session = new AccountSession(TokenStore.getToken(this));
			// The session is cleared only when its token is non-empty, and the access token is
			// deleted only when one is stored.
			if (session != null && !TextUtils.isEmpty(session.getToken())) {
				session.clearSession(this);
			}
			if (!TextUtils.isEmpty(AccessTokenStore.loadAccessToken(this))) {
				AccessTokenStore.deleteAccessToken(this);
			}

			ExtraInfo extraInfo = new ExtraInfo();
			extraInfo.setLauncherid("YOUR_LAUNCHER_ID");
			// Login restarts with null extra info.
			accountManager.startLogin(appKey, appSecret, requestCode, null, BackupSettingActivity.this);
			break;
		case -2002:
			showToast(getString(R.string.go_account_permission_fail_error));
			break;
		case 4003:
			showToast(getString(R.string.go_account_server_error));

			break;
		case -2004:
			showToast(getString(R.string.go_account_notPermission_error));
			break;
		default:
			showToast(getString(R.string.go_account_another_error));
			break;
		}
	}

	/**
	 * Listens for three custom update actions; registered in onStart and released in onStop.
	 */
	public void registerUpdateReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.evrotia.go.backup.action.new_update");
		iFilter.addAction("com.evrotia.go.backup.action.force_update");
		iFilter.addAction("com.evrotia.go.backup.action.show_update_tip");
		registerReceiver(updateReceiver, iFilter);
	}

	public void unregisterUpdateReceiver() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// the failure is caught and printed.
		try {
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the summary as the backup directory string, then appName, '/', allBackupName and '/':
	 * for a directory D, app name A and folder B it yields D + "A/B/". With no external path the
	 * summary becomes null, which clears it.
	 */
	final void updateBackupPathSummary() {
		backupDirPath = AppUtils.getExternalPath();
		String summary = null;
		if (!TextUtils.isEmpty(backupDirPath)) {
			summary = new StringBuilder(AppUtils.getBackupDirPath(backupDirPath)).append(
					BackupConstants.appName).append(File.separator).append(
					BackupConstants.allBackupName).append(File.separator).toString();
		}
		deleteRecordsPref.setSummary(summary);
	}

	/**
	 * Created at field initialization with a reference to this activity.
	 */
	Runnable refreshRunnable = new BackupSettingRefreshTask(this);


}
