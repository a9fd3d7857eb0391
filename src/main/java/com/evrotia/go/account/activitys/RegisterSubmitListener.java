/*
 * Handles the register button: with a network present it trims and validates email, petname and
 * password, shows the first error in that order and stops. Otherwise it sends a UserInfo to the
 * activity along with the seconds since the activity's startTime, starts registration and stores
 * the email in history.
 */
package com.evrotia.go.account.activitys;

import android.text.TextUtils;
import android.view.View;

import com.evrotia.go.account.data.UserInfo;
import com.evrotia.go.account.token.NetworkUtils;

class RegisterSubmitListener implements View.OnClickListener {

	final RegisterActivity activity;

	RegisterSubmitListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// 检测网络
		if (!NetworkUtils
				.checkNetworkAvailable(
						activity.getApplicationContext(),
						activity.getString(activity
								.getStringResId("go_account_network_not_available")))) {
			// 没有网络则返回
			return;
		}

		String petname = activity.petnameInput.getText().toString().trim();// 昵称准备
		String email = activity.emailInput.getText().toString().trim();// 邮箱准备
		String password = activity.passwordInput.getText().toString().trim();// 密码准备

		// All three checks run before any error is shown, but only the first failing field's box
		// is displayed.
		String emailshowMsg = activity.checkEmail(email);
		String petnameshowMsg = activity.checkPetname(petname);
		String passwordshowMsg = activity.checkPassword(password);

		if (!TextUtils.isEmpty(emailshowMsg)) {
			activity.showError(activity.emailErrorBox, emailshowMsg);
			return;
		}

		if (!TextUtils.isEmpty(petnameshowMsg)) {
			activity.showError(activity.petnameErrorBox, petnameshowMsg);
			return;
		}

		if (!TextUtils.isEmpty(passwordshowMsg)) {
			activity.showError(activity.passwordErrorBox, passwordshowMsg);
			return;
		}

		UserInfo user = new UserInfo();
		// In this mapping, id takes the petname and name takes the email.
		user.id = petname;
		user.password = password;
		user.name = email;

		activity.setRegisterData(user);

		activity.submitTime = (int) System.currentTimeMillis();
		// Integer division drops the remainder: times 45,300 ms apart give "45".
		String elapsedSeconds = String
				.valueOf((activity.submitTime - activity.startTime) / 1000);

		activity.setUrgtct(elapsedSeconds);

		activity.showLoadingAndRegister();
		activity.saveEmailHistory(user.name);
	}
}
