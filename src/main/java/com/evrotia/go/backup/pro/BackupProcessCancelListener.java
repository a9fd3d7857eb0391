/*
 * When the dialog this listener is attached to is cancelled, asks the backup process activity to
 * stop through requestStop instead of finishing the activity.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class BackupProcessCancelListener implements DialogInterface.OnCancelListener {
	
	final BackupProcessActivity activity;
	
	BackupProcessCancelListener(BackupProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.requestStop();
	}

}
