/*
 * Base for the permission screen. onCreate reads the request token and secret, app key, request
 * code, offered permissions and a session ticket from the intent. A subclass reads getPermissions,
 * passes the chosen ones to setPermissionList, then calls startRegister, which submits them
 * through LoginRequester with this activity as the callback. Every callback closes the dialog and
 * finishes the screen, delivering either the OAuth token parts and user info or an error code.
 */
package com.evrotia.go.account.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.go.account.AccountManager;
import com.evrotia.go.account.LoginRequester;
import com.evrotia.go.account.data.AccountBundle;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class GAccountPermissionsBaseActivity extends GAccountBaseActivity implements TaskCallback
{
	private List permissions;
	private String appKey;
	private ProgressDialog progressDialog;
	/**
	 * The list starts empty, so calling startRegister before setPermissionList submits an empty
	 * list.
	 */
	private List permissionList = new ArrayList();
	private AccountManager accountManager;
	// 调用requestCode
	private int requestCode = -1;
		private String requestToken;
		// secret_key
		private String requestSecret;
		// 用户唯一凭证
		private AccountSession ticket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		accountManager = AccountManager.getInstance(getApplicationContext());
		
		if (intent != null) {
			appKey = intent.getStringExtra("appkey");
			requestCode = intent.getIntExtra("requestCode", -1);
			requestToken = intent.getStringExtra("requestToken");
			requestSecret = intent.getStringExtra("requestSecret");
			permissions = (List) intent.getSerializableExtra("permissions");
			// The session is wrapped around the "token" extra and is later sent with the
			// submission.
			ticket = new AccountSession(intent.getStringExtra("token"));
		}
	}

	protected List getPermissions() {
		return permissions;
	}

	protected void setPermissionList(List list) {
		this.permissionList = list;
	}

	protected void startRegister() {
		progressDialog = ProgressDialog.show(this,
				getString(getStringResId("go_account_loading_title")),
				getString(getStringResId("go_account_loading_text_register")));
		LoginRequester.submitExtras(this, requestToken, requestSecret, appKey, requestCode, ticket,
				permissionList, this);
	}

	protected void onRegisterFinished() {
		// Should be overrided
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onParseError() {
		progressDialog.dismiss();
		accountManager.deliverErrorCode(-4001, requestCode);
		finish();
	}

	@Override
	public void onNetworkError() {
		progressDialog.dismiss();
		accountManager.deliverErrorCode(4003, requestCode);
		finish();
	}

	@Override
	public void onSuccess(TaskResult result) {
		progressDialog.dismiss();
		if(result instanceof AccountBundle){
			AccountBundle accountBundle = (AccountBundle)result;
			// Status 1 delivers the access token, secret and uid from the parsed token bundle; any
			// other status forwards the server's error code.
			if (accountBundle.status == 1) {
				accountManager.deliverResult(accountBundle.tokenBundle.oauthToken.getAccessToken(), 
						accountBundle.tokenBundle.oauthToken.getAccessSecret(),
						accountBundle.tokenBundle.oauthToken.getUid(), requestCode,
						accountBundle.infoBundle.userInfo);
			}else{
				accountManager.deliverErrorCode(result.errorCode, requestCode);
			}
		}
		// The screen finishes on every success callback, even when the result isn't an
		// AccountBundle and nothing is delivered.
		this.finish();
	}
	
}
