/*
 * Owns the Dropbox API handle plus the current login's token pair and account, in memory and in
 * "dropbox_account_prefs", keyed by account uid. Construction loads the login chosen by the id
 * saved in PreferenceStore, and builds an already linked session when its token pair is present.
 * The flow is: login opens the login screen. Once NetBackupLoginActivity.loginResult holds a
 * token, authenticate copies it into the session and this object. getAccount then fetches the
 * account on a worker thread, and CallbackForwarder saves it. logout and clearAccount undo the
 * session and the saved data.
 */
package com.evrotia.go.backup.pro.net.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.evrotia.go.backup.pro.PreferenceStore;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

public class DropboxSyncManager implements SyncBackend {
	/**
	 * APP_FOLDER access limits the app to its own folder in the user's Dropbox.
	 */
	private static final Session.AccessType accessType = Session.AccessType.APP_FOLDER;
	
	/**
	 * Null or empty means no linked login; isLinked checks only for null.
	 */
	private String accessKey = null;
	private String accessSecret = null;
	DropboxAPI dropboxApi;
	SyncAccount account;
	Context context;
	
    public DropboxSyncManager(Context context) 
    {
    	if (context == null) throw new IllegalArgumentException("context cannot be null!");
    	
    	// Keeping the application context avoids holding an Activity for the manager's lifetime.
    	this.context = context.getApplicationContext();
		// createSession must run after context is set, because it reads preferences through it.
		dropboxApi = new DropboxAPI(createSession());
    }
    
    private Session createSession() {
    	AppKeyPair keyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        Session session = null;
        
        // Besides the key and secret, this sets account to an object built from saved values, with
        // uid -1 and a null name when nothing is saved.
        loadAccount(context);
        
        // loadAccount will fill these two fields, if user already logged in last session.
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(accessSecret)) {
        	// The restored pair makes the session linked without a fresh login.
        	AccessTokenPair accessTokenPair = new AccessTokenPair(accessKey, accessSecret);
        	NetBackupSession linked = new NetBackupSession(keyPair, accessType);
        	linked.setAccessTokenPair(accessTokenPair);
        	session = linked;
        } else {
        	session = new NetBackupSession(keyPair, accessType);
        }
        
        return session;
    }
	
	public void login(Context context) {
		((NetBackupSession) dropboxApi.getSession()).startLogin(context);
	}

	/**
	 * Acts only when a login result with both token and secret is waiting. If restoreToken throws
	 * or returns false, the callback is not called; a failure shows only a toast.
	 */
	public void authenticate(Context context, SyncCallback callback) {
		NetBackupSession session = (NetBackupSession) dropboxApi.getSession();
		if (session.hasStoredToken()) {
			boolean success = false;
			try {
				success = session.restoreToken();	// retrieve token from the login result
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			}
			
			if (success) {	// login correctly
				AccessTokenPair pair = session.getAccessTokenPair();	// we must save this pair when login succeed.
				// An account in memory from an earlier login is dropped, so this login's is fetched;
				// the same login seen again keeps its account.
				if (!pair.key.equals(accessKey)) {
					account = null;
				}
				// These must be set before getAccount, because CallbackForwarder's saveAccount
				// writes them under the fetched uid.
				accessKey = pair.key;
				accessSecret = pair.secret;
				
				// If the cached account is still complete, getAccount returns it without starting
				// a thread; the return value is unused here, so the callback fires only when a
				// fetch starts.
				getAccount(new CallbackForwarder(this, callback));
			} else {
				Toast.makeText(this.context, "登陆失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public boolean isLinked() {
		return accessKey != null && accessSecret != null;
	}
	
	/**
	 * Keys carry the uid, e.g. uid 42 gives "pref_access_key_42", so several accounts can sit side
	 * by side. The login id saved here (with backup type 1) picks which of them loadAccount reads.
	 */
	public void saveAccount(Context context, SyncAccount account) {
		if (account != null) {
			long uid = account.getUid();
			SharedPreferences.Editor editor = context.getSharedPreferences("dropbox_account_prefs", Context.MODE_PRIVATE).edit();
			editor.putString("pref_access_key_" + uid, accessKey);
			editor.putString("pref_access_secret_" + uid, accessSecret);
			editor.putString("pref_account_name_" + uid, account.getDisplayName());
			editor.putLong("pref_account_uid_" + uid, uid);
			editor.commit();
			
			// save new login id
			PreferenceStore config = PreferenceStore.getInstance();
			config.putInt2(context, "key_network_backup_type", 1);
			config.putLong2(context, "key_network_backup_login_id", uid);
		}
	}
	
	/**
	 * Without a saved login id the default 0 is used, so keys like "pref_access_key_0" are looked
	 * up. When they are absent, the key and secret are null, the uid is -1 and the name is null.
	 */
	public void loadAccount(Context context) {
		PreferenceStore config = PreferenceStore.getInstance();
		long loginId = config.getLong2(context, "key_network_backup_login_id", 0);
		SharedPreferences prefs = context.getSharedPreferences("dropbox_account_prefs", Context.MODE_PRIVATE);
		accessKey = prefs.getString("pref_access_key_" + loginId, null);
		accessSecret = prefs.getString("pref_access_secret_" + loginId, null);
		long uid = prefs.getLong("pref_account_uid_" + loginId, -1);
		String displayName = prefs.getString("pref_account_name_" + loginId, null);
		account = new DropboxSyncAccount(uid, displayName);
	}
	
	public SyncAccount getAccount(SyncCallback callback) {
		SyncAccount result = null;
		// An account counts as complete only with uid > 0 and a non-null name. For example, the
		// uid -1 object built from empty preferences triggers a fetch.
		if (account == null || account.getUid() <= 0 || account.getDisplayName() == null) {
			// This branch returns null at once; the fetched account arrives later through the
			// callback.
			new Thread(new AccountFetchTask(this, callback)).start();
		} else {
			result = account;
		}
		
		return result;
	}
	
	public void logout(Context context) {
		// clear access token pair in session.
		((NetBackupSession) dropboxApi.getSession()).unlink();
		clearAccount(context);
	}
	
	public void clearAccount(Context context) {
		// Nothing is removed when account is null; the in-memory account's uid picks which saved
		// entries go.
		if (account != null) {
			long uid = account.getUid();
			
			// clear network backup login mode and id.
			PreferenceStore config = PreferenceStore.getInstance();
			SharedPreferences.Editor editor = config.getEditor(this.context);
			// With these removed, the next loadAccount falls back to login id 0.
			editor.remove("key_network_backup_login_id");
			editor.remove("key_network_backup_type");
			editor.commit();
			
			// clear saved access token pair and account.
			editor = context.getSharedPreferences("dropbox_account_prefs", Context.MODE_PRIVATE).edit();
			editor.remove("pref_access_key_" + uid);
			editor.remove("pref_access_secret_" + uid);
			editor.remove("pref_account_name_" + uid);
			editor.remove("pref_account_uid_" + uid);
			editor.commit();
			
			accessKey = null;
			accessSecret = null;
			
			AppUtils.resetNetworkBackupState(this.context);
		}
	}
}
