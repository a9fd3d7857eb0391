/*
 * Shared base for the registration screens. onCreate reads the app key, secret, request code and
 * extra info from the launch intent. setRegisterData must run before showLoadingAndRegister, which
 * shows a progress dialog and sends the request with this activity as its TaskCallback. The
 * callbacks close the dialog and then either pass the new session to AccountManager and finish, or
 * report an error code under the same request code.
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
import com.evrotia.go.account.data.ExtraInfo;
import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.task.base.TaskCallback;
import com.evrotia.go.account.task.base.TaskResult;

import java.util.List;

public class GAccountRegisterBaseActivity extends GAccountBaseActivity implements TaskCallback {
	private AccountManager	accountManager	= null;
	/**
	 * Stays -1 when the intent has no requestCode extra; every error report carries this value.
	 */
	private int				requestCode		= -1;
	
	private String			appKey			= null;
	private String			secret			= null;
	private ExtraInfo		extraInfo		= null;
	
	@SuppressWarnings("unused")
	private int				urlType;
	private String			language		= "";
	
	private UserInfo		registerData;
	private ProgressDialog	progressDialog;
	
	private AccountCallback	callback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountManager = AccountManager.getInstance(getApplicationContext());
		language = AppInfo.getLocale();
		
		Intent intent = getIntent();
		if (intent != null) {
			appKey = intent.getStringExtra("appkey");
			secret = intent.getStringExtra("secret");
			requestCode = intent.getIntExtra("requestCode", -1);
			extraInfo = (ExtraInfo) intent
					.getSerializableExtra("extrainfo");
			urlType = intent.getIntExtra("url", 0);
		}
	}
	
	protected void openLogin() {
		accountManager.startLogin(appKey, secret, requestCode, extraInfo, callback);
		finish();
	}
	
	protected void setRegisterData(UserInfo data) {
		registerData = data;
	}
	
	protected void setUrgtct(String tct) {
		// An ExtraInfo is created only when none came with the intent, so an existing one keeps
		// its other values and only gains this one.
		if (extraInfo == null) {
			extraInfo = new ExtraInfo();
		}
		extraInfo.setUrgtct(tct);
	}
	
	protected void showLoadingAndRegister() {
		// Does nothing until setRegisterData has stored data.
		if (registerData != null) {
			String title = getString(getStringResId("go_account_loading_title"));
			String msg = getString(getStringResId("go_account_loading_text_register"));
			// The earlier dialog is closed first, so a second call does not leave the old one
			// showing.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, title, msg);
			AccountRequests.requestRegister(this, registerData, secret, appKey,
					extraInfo, this);
		}
	}
	
	@Override
	public void onParseError() {
		// progressDialog was set by showLoadingAndRegister, which started the request that ends
		// here.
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
		// Results of any other type only close the dialog.
		if (result instanceof AccountBundle) {
			AccountBundle accountBundle = (AccountBundle) result;
			@SuppressWarnings("unused")
			List permissions = accountBundle.permissions;
			
			// Status 1 passes the session, the bundle and the returned user info to
			// continueRegister and closes this screen. Any other status reports result.errorCode
			// and leaves the screen open.
			if (result.status == 1) {
				accountManager.continueRegister(accountBundle.session,
						appKey, secret, requestCode, accountBundle,
						(accountBundle.infoBundle).userInfo);
				finish();
			} else {
				accountManager.deliverErrorCode(result.errorCode,
						requestCode);
			}
		}
	}
	
	protected void openUserAgreement() {
		Intent intent = new Intent(this.getApplicationContext(),
				BrowerActivity.class);
		intent.putExtra("url", EmailDomains.agreementUrl + language);
		// The flag tells BrowerActivity which page this is: 1 here and 2 for the privacy policy.
		// The URL ends with the locale string.
		intent.putExtra("flag", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	protected void openPrivacyPolicy() {
		Intent intent = new Intent(this.getApplicationContext(),
				BrowerActivity.class);
		intent.putExtra("url", EmailDomains.privacyUrl + language);
		intent.putExtra("flag", 2);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
