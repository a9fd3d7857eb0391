/*
 * Hides the petnameErrorBox and petnameErrorIcon of RegisterActivity as soon as the user types,
 * and only when both are shown at that moment.
 */
package com.evrotia.go.account.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterPetnameWatcher implements TextWatcher {
	final RegisterActivity activity;

	RegisterPetnameWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// isShown is true only if the view and all its ancestors are visible, so while the screen
		// is hidden nothing changes.
		if (activity.petnameErrorBox.isShown()
				&& activity.petnameErrorIcon.isShown()) {
			activity.petnameErrorBox.setVisibility(View.GONE);
			activity.petnameErrorIcon.setVisibility(View.GONE);
		}
	}
}
