/*
 * Routes update broadcasts for any base activity to the update notifier. New-update and
 * force-update pass on the parcelled version info, and show-update-tip passes on the message text.
 * Other actions do nothing.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.go.backup.pro.net.version.UpdateNotifier;
import com.evrotia.go.backup.pro.net.version.VersionInfo;

class BaseUpdateReceiver extends BroadcastReceiver {

	final BaseActivity activity;
	
	BaseUpdateReceiver( BaseActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		VersionInfo versionInfo = intent.getParcelableExtra( "extra_version_info" );
		String msg = intent.getStringExtra( "extra_message" );
		// Each constant is compared against the action rather than the reverse, so a null action
		// matches no branch instead of throwing.
		if ( "com.evrotia.go.backup.action.new_update".equals( action ) ) {
			UpdateNotifier.notifyNewUpdate( activity, versionInfo );		
		} else if ( "com.evrotia.go.backup.action.force_update".equals( action ) ) {
			UpdateNotifier.notifyForceUpdate( activity, versionInfo );
		} else if ( "com.evrotia.go.backup.action.show_update_tip".equals( action ) ) {
			UpdateNotifier.showUpdateTip( activity, msg );
		}
	}
}
