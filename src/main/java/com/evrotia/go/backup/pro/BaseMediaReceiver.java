/*
 * Logs every storage-media broadcast and forwards mount and unmount events to the base activity's
 * SD-card hooks, ignoring eject, removal and other actions.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BaseMediaReceiver extends BroadcastReceiver {

	final BaseActivity activity;
	
	BaseMediaReceiver( BaseActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// The log line comes before the filtering, so ignored actions still show up under the
		// GoBackup tag.
		Log.d("GoBackup", "sd card acion = "+action);
		if ( Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action) ) {
			// eject and removal are ignored
		} else if ( Intent.ACTION_MEDIA_MOUNTED.equals( action ) ){
			activity.onSdCardMounted();
		}
		else if ( Intent.ACTION_MEDIA_UNMOUNTED.equals( action ) ) {
			activity.onSdCardUnmounted();
		}
	}
}
