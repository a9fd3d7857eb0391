/*
 * On any click, passes the activity's permissions list to setPermissionList and then starts
 * registration, in that order.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

/**
 * 
 * 权限里面登录注册的监听器
 * 
 */
class PermissionsRequestListener implements View.OnClickListener {
	final PermissionsActivity activity;

	PermissionsRequestListener(PermissionsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.setPermissionList(activity.permissions);
		activity.startRegister();
	}
}
