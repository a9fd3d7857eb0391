/*
 * Hides the login account error box and its icon as soon as the account text changes, but only
 * when both are showing at that moment; the other two callbacks do nothing.
 */
package com.evrotia.go.account.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginAccountWatcher implements TextWatcher {
	final LoginActivity activity;

	LoginAccountWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (activity.emailErrorBox.isShown()
				&& activity.emailErrorIcon.isShown()) {
			activity.emailErrorBox.setVisibility(View.GONE);
			activity.emailErrorIcon.setVisibility(View.GONE);
		}
	}
}
