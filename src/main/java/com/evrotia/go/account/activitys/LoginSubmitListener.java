/*
 * Handles the login button: it stops when NetworkUtils reports no network, validates the trimmed
 * account and password, shows the first failing field's error and stops, and otherwise hands a
 * UserInfo to the activity to log in and record history.
 */
package com.evrotia.go.account.activitys;

import android.text.TextUtils;
import android.view.View;

import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.token.NetworkUtils;

class LoginSubmitListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginSubmitListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (!NetworkUtils.checkNetworkAvailable(
				activity.getApplicationContext(),
				activity.getString(activity
						.getStringResId("go_account_network_not_available")))) {
			return;
		}

		// Both values are trimmed, so leading or trailing spaces never reach the checks or the
		// UserInfo.
		String account = activity.accountInput.getText().toString().trim();
		String password = activity.passwordInput.getText().toString().trim();
		String emailMsg = activity.checkEmail(account);
		String passwordMsg = activity.checkPassword(password);
		// The email is checked before the password, so when both are invalid only the account
		// error shows.
		if (!TextUtils.isEmpty(activity.checkEmail(account))) {
			activity.showError(activity.emailErrorBox, emailMsg);
			return;
		}
		if (!TextUtils.isEmpty(activity.checkPassword(password))) {
			activity.showError(activity.passwordErrorBox, passwordMsg);
			return;
		}

		UserInfo user = new UserInfo();
		user.id = account;
		user.password = password;
		user.accountType = 1;
		activity.setAccountData(user);
		activity.startLogin();
		activity.saveAccountHistory(user.id);
	}
}
