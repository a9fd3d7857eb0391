/*
 * Routes clicks on the login screen by view id, resolved by name through getIdResId: the
 * forgot-password view opens a browser and the top-right button opens registration.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == activity.getIdResId("go_account_toForgetPassword")) {
			activity.openBrowser();
		}
		if (v.getId() == activity.getIdResId("go_account_login_top_right_button")) {
			activity.openRegister();
		}

	}
}
