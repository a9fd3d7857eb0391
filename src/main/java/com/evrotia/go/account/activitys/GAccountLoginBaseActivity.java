/*
 * Base for login screens. onCreate reads the app key, secret, extra info and request code from the
 * intent, a subclass supplies the user data with setAccountData, and startLogin sends a signed
 * login request with this activity as the TaskCallback. The callbacks close the progress dialog
 * and report through AccountManager, either continuing the login on success or delivering an error
 * code for the request code. openRegister and openBrowser hand off to other flows and finish this
 * screen.
 */
package com.evrotia.go.account.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.go.account.AccountCallback;
import com.evrotia.go.account.AccountManager;
import com.evrotia.go.account.AccountRequests;
import com.evrotia.go.account.net.AppInfo;
import com.evrotia.go.account.net.EmailDomains;
import com.evrotia.go.account.data.AccountBundle;
import com.evrotia.go.account.data.AccountSession;
import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;

public class GAccountLoginBaseActivity extends GAccountBaseActivity implements TaskCallback
{
	private String appKey;
	private String secret;
	private ProgressDialog progressDialog;
	private ExtraInfo extraInfo;
	private AccountCallback callback;
	private int requestCode = -1;
	private UserInfo accountData;
	private AccountSession ticket;
	private AccountManager accountManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		accountManager = AccountManager.getInstance(getApplicationContext());
		if (intent != null) {
			appKey = intent.getStringExtra("appkey");
			secret = intent.getStringExtra("secret");
			extraInfo = (ExtraInfo) intent.getSerializableExtra("extrainfo");
			// -1 marks a missing request code, and it is passed unchanged to every AccountManager
			// call.
			requestCode = intent.getIntExtra("requestCode", -1);
		}
	}
	
	protected void setAccountData(UserInfo data) {
		this.accountData = data;
	}
	
	protected void startLogin() {
		// Nothing happens until setAccountData has supplied a non-null value.
		if (accountData != null) {
			String title = getString(getStringResId("go_account_loading_title"));
			String text = getString(getStringResId("go_account_loading_text_login"));
			// Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, title, text);
	    	AccountRequests.requestSignedLogin(getApplicationContext(), this.secret, this.ticket, accountData, appKey, extraInfo, this);
		}
	}

	@Override
	public void onParseError() {
		progressDialog.dismiss();
		accountManager.deliverErrorCode(-4001, requestCode);
	}

	@Override
	public void onNetworkError() {
		progressDialog.dismiss();
		accountManager.deliverErrorCode(4003, requestCode);
	}

	@Override
	public void onSuccess(TaskResult result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(result instanceof AccountBundle){
			AccountBundle accountBundle = (AccountBundle)result;
			if (result.status == 1) {
				accountManager.continueLogin(accountBundle.session,
						appKey, secret, requestCode,
						accountBundle, accountBundle.infoBundle.userInfo);
				finish();
			}else{
				accountManager.deliverErrorCode(result.errorCode, requestCode);
			}
		}
	}
	
	protected void openRegister() {
		accountManager.startRegister(appKey, secret,
				requestCode, extraInfo, callback);
		finish();
	}
	
	protected void openBrowser() {
		String language = AppInfo.getLocale();
		String consumerKey = AccountManager.getInstance(getApplicationContext()).getAppKey(this);
		// The login page address gets the locale and the app key as query parameters. Flag 3 makes
		// BrowerActivity fall through to its find-password title, and since no ticket or appkey
		// extra is set, those fields stay null there.
		String loginUrl = EmailDomains.loginUrl + "&lang=" + language + "&consumer_key=" + consumerKey;
		Intent intent = new Intent(getApplicationContext(), BrowerActivity.class);
		intent.putExtra("url",loginUrl);
		intent.putExtra("flag", 3);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
