/*
 * Hides the login password error box and icon once the password text changes, only when both are
 * currently shown; the before-change and after-change callbacks are left empty.
 */
package com.evrotia.go.account.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginPasswordWatcher implements TextWatcher {
	final LoginActivity activity;

	LoginPasswordWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (activity.passwordErrorBox.isShown()
				&& activity.passwordErrorIcon.isShown()) {
			activity.passwordErrorBox.setVisibility(View.GONE);
			activity.passwordErrorIcon.setVisibility(View.GONE);
		}
	}
}
