/*
 * Dispatches clicks on the registration screen by comparing the view id with ids looked up by
 * name: the password text and checkbox both toggle password visibility, two links open the privacy
 * policy and user agreement, and two views return to login.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
	final RegisterActivity activity;

	RegisterClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// The checks are independent ifs, so a view matching none of them does nothing.
		if (view.getId() == activity
				.getIdResId("go_account_shows_password_textview")) {
			activity.togglePasswordVisibility();
		}
		if (view.getId() == activity
				.getIdResId("go_account_shows_password_checkbox")) {
			activity.togglePasswordVisibility();
		}

		if (view.getId() == activity
				.getIdResId("go_account_shows_password_brower_privacy_textview")) {
			activity.openPrivacyPolicy();
		}
		if (view.getId() == activity
				.getIdResId("go_account_shows_password_brower_user_textview")) {
			activity.openUserAgreement();
		}
		if (view.getId() == activity.getIdResId("login_sys_linearlayout")) {
			activity.openLogin();
		}
		if (view.getId() == activity
				.getIdResId("go_account_register_top_right_button")) {
			activity.openLogin();
		}
	}
}
