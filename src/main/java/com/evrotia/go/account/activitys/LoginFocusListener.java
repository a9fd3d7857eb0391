/*
 * Reacts to focus moving between the login account and password fields. Gaining focus posts a
 * scroll runnable made by the activity and starts a 250 ms Timer whose LoginFocusTask removes that
 * runnable from the handler again. Losing focus stops the timer early, re-checks the field and
 * hides its error box. The runnable, timer and task fields are state shared between these calls
 * and the task.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

class LoginFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;
	/**
	 * Read by LoginFocusTask on the timer thread, so it must hold the runnable last posted for the
	 * removal to reach it.
	 */
	Runnable scrollRunnable = null;
	private Timer timer = null;
	private TimerTask timerTask = null;
	private String showMsg = null;

	LoginFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View view, boolean isFocused) {
		if (view.getId() == activity.getIdResId("go_account_accountInput")) {
			String account = activity.accountInput.getText().toString();
			if (isFocused) {
				scrollRunnable = activity.createDelayedRunnable(110);
				activity.handler.post(scrollRunnable);
				if (timer == null) {
					startTimer();
				}

				if (activity.emailErrorIcon.isShown()) {
					// An icon already showing means an earlier check failed, so the message is
					// recomputed from the current text and shown again.
					showMsg = activity.checkEmail(account);
					activity.showError(activity.emailErrorBox, showMsg);
				}
			} else {
				stopTimer();
				activity.checkEmail(account);
				activity.accountInput.setBackgroundResource(activity
						.getDrawableResId("go_account_edittext"));
				if (activity.emailErrorBox.isShown()) {
					activity.emailErrorBox.setVisibility(View.GONE);
				}
			}
		}
		if (view.getId() == activity.getIdResId("go_account_passwordInput")) {
			String password = activity.passwordInput.getText().toString();
			if (isFocused) {
				activity.accountInput.setBackgroundResource(activity
						.getDrawableResId("go_account_edittext"));
				scrollRunnable = activity.createDelayedRunnable(200);
				activity.handler.post(scrollRunnable);
				if (timer == null) {
					startTimer();
				}

				if (activity.passwordErrorIcon.isShown()) {
					showMsg = activity.checkPassword(password);
					activity.showError(activity.passwordErrorBox, showMsg);
				}
			} else {
				stopTimer();
				activity.checkPassword(password);
				if (activity.passwordErrorBox.isShown()) {
					activity.passwordErrorBox.setVisibility(View.GONE);
				}
			}
		}
	}

	private void createTimerTask() {
		if (timerTask == null) {
			timerTask = new LoginFocusTask(this);
		}
	}

	/**
	 * Callers only run this when timer is null; createTimerTask reuses an existing task, which
	 * stopTimer nulls after cancelling.
	 */
	private void startTimer() {
		timer = new Timer();
		createTimerTask();
		timer.schedule(timerTask, 250);
	}

	/**
	 * Clears both fields to null, because neither a cancelled Timer nor a used TimerTask can be
	 * scheduled again. The next startTimer then builds fresh ones. The scroll runnable, which the
	 * cancelled task would have removed, is removed here.
	 */
	private void stopTimer() {
		activity.handler.removeCallbacks(scrollRunnable);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

	}
}
