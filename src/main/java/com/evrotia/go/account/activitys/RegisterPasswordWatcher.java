/*
 * Clears the registration password error once the user edits the password, hiding the box and icon
 * together and only if both are visible; the other callbacks are empty.
 */
package com.evrotia.go.account.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterPasswordWatcher implements TextWatcher {
	final RegisterActivity activity;

	RegisterPasswordWatcher(RegisterActivity activity) {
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
