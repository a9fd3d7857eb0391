/*
 * When run, hides the script's layout view with GONE, so it stops taking layout space.
 */
package com.evrotia.go.account.usercenter;

import android.view.View;

class HideViewRunnable implements Runnable {

	final UserCenterJavaScript script;

	@Override
	public void run() {

		script.layout.setVisibility(View.GONE);

	}

	HideViewRunnable(UserCenterJavaScript script) {

		this.script = script;

	}

}
