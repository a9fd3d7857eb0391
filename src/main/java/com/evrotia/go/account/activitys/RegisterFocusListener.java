/*
 * Handles focus on the registration email, petname and password fields. Gaining focus posts the
 * activity's pendingRunnable, built with a per-field offset, starts the activity timer if none is
 * running and re-shows an earlier error. Losing focus stops the timer, re-checks the field and
 * hides its error box. The timer, runnable and handler all live on the activity, which
 * RegisterFocusTask also reads.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

class RegisterFocusListener implements View.OnFocusChangeListener {
	private String showMsg = null;
	final RegisterActivity activity;

	RegisterFocusListener(RegisterActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View view, boolean isFocused) {
		if (view.getId() == activity.emailInput.getId()) {
			String email = activity.emailInput.getText().toString();
			if (isFocused) {
				// pendingRunnable is overwritten before posting, so RegisterFocusTask and
				// stopTimer act on the runnable from the most recent focus gain.
				activity.pendingRunnable = activity.createDelayedRunnable(110);
				activity.handler.post(activity.pendingRunnable);
				if (activity.timer == null) {
					activity.startTimer();
				}

				if (activity.emailErrorIcon.isShown()) {
					showMsg = activity.checkEmail(email);
					activity.showError(activity.emailErrorBox, showMsg);
				}
				// Returning here keeps a focus gain from falling through to the lost-focus
				// handling below, which is not in an else.
				return;
			}

			activity.emailInput.setBackgroundResource(activity
					.getDrawableResId("go_account_edittext"));
			activity.stopTimer();
			activity.checkEmail(email);
			if (activity.emailErrorBox.isShown()) {
				activity.emailErrorBox.setVisibility(View.GONE);
			}
		}

		if (view.getId() == activity.petnameInput.getId()) {
			String petname = activity.petnameInput.getText().toString();
			if (isFocused) {
				activity.emailInput.setBackgroundResource(activity
						.getDrawableResId("go_account_edittext"));
				activity.pendingRunnable = activity.createDelayedRunnable(170);
				activity.handler.post(activity.pendingRunnable);
				if (activity.timer == null) {
					activity.startTimer();
				}

				if (activity.petnameErrorIcon.isShown()) {
					showMsg = activity.checkPetname(petname);
					activity.showError(activity.petnameErrorBox, showMsg);
				}
				return;
			}

			activity.stopTimer();
			activity.checkPetname(petname);
			if (activity.petnameErrorBox.isShown()) {
				activity.petnameErrorBox.setVisibility(View.GONE);
			}

		}

		if (view.getId() == activity.passwordInput.getId()) {
			String password = activity.passwordInput.getText().toString();
			if (isFocused) {
				activity.emailInput.setBackgroundResource(activity
						.getDrawableResId("go_account_edittext"));
				// The offsets grow with field order: 110, 170 and 230 for email, petname and
				// password.
				activity.pendingRunnable = activity.createDelayedRunnable(230);
				activity.handler.post(activity.pendingRunnable);

				if (activity.timer == null) {
					activity.startTimer();
				}

				if (activity.passwordErrorIcon.isShown()) {
					showMsg = activity.checkPassword(password);
					activity.showError(activity.passwordErrorBox, showMsg);
				}
			} else {
				activity.stopTimer();
				activity.checkPassword(password);
				if (activity.passwordErrorBox.isShown()) {
					activity.passwordErrorBox.setVisibility(View.GONE);
				}
			}
		}
	}

}
