/*
 * Listens for storage-media broadcasts on behalf of the backup settings screen. On mount it
 * updates the backup path summary and refreshes the backup manager. On unmount it updates the
 * summary and clears everything in the manager.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.go.backup.pro.model.BackupManager;

class BackupSettingMediaReceiver extends BroadcastReceiver {

	final BackupSettingActivity activity;
	
	BackupSettingMediaReceiver( BackupSettingActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		
		// Eject, removal and any action not matched below fall through with no effect.
		if ( Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action) ) {
			// eject and removal are ignored
		} else if ( Intent.ACTION_MEDIA_MOUNTED.equals( action ) ){
			activity.updateBackupPathSummary();
			BackupManager.getInstance().refresh( activity );
		}
		else if ( Intent.ACTION_MEDIA_UNMOUNTED.equals( action ) ) {
			activity.updateBackupPathSummary();
			BackupManager.getInstance().clearAll();
		}
	}

}
