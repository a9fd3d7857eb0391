/*
 * Ends the flow on any click by calling the activity's onRegisterFinished, whichever view was
 * clicked.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

/**
 * 
 * 权限里面取消的监听器
 * 
 */
class PermissionsCancelListener implements View.OnClickListener {
	final PermissionsActivity activity;

	PermissionsCancelListener(PermissionsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.onRegisterFinished();
	}
}
