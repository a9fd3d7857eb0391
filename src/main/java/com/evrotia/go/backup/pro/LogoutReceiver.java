/*
 * Closes the base activity when the logout broadcast arrives, completing the logout there; any
 * other action is ignored.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {

	final BaseActivity activity;
	
	LogoutReceiver( BaseActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// 注销账号接收到注销广播,完成注销过程
		if ( "com.evrotia.go.backup.logout".equals( action ) ) {
			activity.exitActivity();
		}
	}
}
