/*
 * Watches the registration email field: each edit hides an error box and icon that are both
 * showing, and after each non-empty edit the field's completion threshold is set from the position
 * of the first "@".
 */
package com.evrotia.go.account.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterEmailWatcher implements TextWatcher {
	final RegisterActivity activity;

	RegisterEmailWatcher(RegisterActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable editable) {
		if (editable.length() > 0) {
			String text = activity.emailInput.getText().toString();
			int atIndex = text.indexOf("@");
			// only show domain suggestions once an "@" has been typed
			if (atIndex != -1) {
				// For "ab@", atIndex is 2 and the threshold becomes 1, which the text already
				// meets; without "@" a threshold of 100 keeps the list closed for shorter input.
				activity.emailInput.setThreshold(atIndex - 1);
			}
			else {
				activity.emailInput.setThreshold(100);
			}
		}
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
