/*
 * Connects the restore process activity to its service. On connection it marks the activity bound,
 * takes the service from the binder, stores it as the activity's operation listener, and starts
 * the restore with the stored options.
 */
package com.evrotia.go.backup.pro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.OperationListener;
import com.evrotia.go.backup.pro.model.ServiceBinder;

class RestoreProcessServiceConnection implements ServiceConnection {
	
	final AppRestoreOptions restoreData;
	
	final RestoreProcessActivity activity;
	
	RestoreProcessServiceConnection(RestoreProcessActivity activity,
			AppRestoreOptions restoreData) {
		this.activity = activity;
		this.restoreData = restoreData;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.bound = true;
		activity.service = ((ServiceBinder) service)
				.getService();

		// This cast requires the service class to implement OperationListener; otherwise
		// ClassCastException is thrown before start is reached.
		activity.listener = (OperationListener) activity.service;
		activity.service.start(activity, activity.record, restoreData,
				activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
