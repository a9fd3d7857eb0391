/*
 * Starts the merge once the worker service is bound. It sets bound, reaches the service through
 * the ServiceBinder, and calls start with the activity as first and last argument; disconnection
 * changes nothing.
 */
package com.evrotia.go.backup.pro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrotia.go.backup.pro.model.ServiceBinder;

/**
 * Used by MergeProcessActivity.
 */
class MergeServiceConnection implements ServiceConnection {

    final MergeProcessActivity activity;

    MergeServiceConnection(MergeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Do nothing
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Start merge
        activity.bound = true;
        // The cast requires the service to return a ServiceBinder from its binding.
        activity.workerService = ((ServiceBinder) service).getService();
        activity.workerService.start(activity, null, null, activity);
    }
}
