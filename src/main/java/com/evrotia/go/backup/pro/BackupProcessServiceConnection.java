/*
 * Connects the backup process activity to its service. On connection it marks the activity bound,
 * takes the service from the binder, and starts the backup with the stored options, passing the
 * activity as both the first and the last argument.
 */
package com.evrotia.go.backup.pro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrotia.go.backup.pro.data.AppBackupOptions;
import com.evrotia.go.backup.pro.model.ServiceBinder;

class BackupProcessServiceConnection implements ServiceConnection {
	
	final AppBackupOptions backupData;
	
	final BackupProcessActivity activity;
	
	BackupProcessServiceConnection(BackupProcessActivity activity,
			AppBackupOptions backupData) {
		this.activity = activity;
		this.backupData = backupData;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.bound = true;
		// If the service hands back a binder that is not a ServiceBinder, this cast throws
		// ClassCastException.
		activity.service = ((ServiceBinder) service)
				.getService();
		activity.service.start(activity, activity.record, backupData,
				activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
