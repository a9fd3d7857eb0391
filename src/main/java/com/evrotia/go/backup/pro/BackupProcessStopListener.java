/*
 * Dialog button handler that asks the backup process activity to stop through requestStop and then
 * closes the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class BackupProcessStopListener implements DialogInterface.OnClickListener {
	
	final BackupProcessActivity activity;
	
	BackupProcessStopListener(BackupProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.requestStop();
		dialog.dismiss();
	}

}
