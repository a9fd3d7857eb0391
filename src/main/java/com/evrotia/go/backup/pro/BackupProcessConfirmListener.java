/*
 * On confirmation, queues message 4103 on the activity's handler, then stops the backup and
 * dismisses the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class BackupProcessConfirmListener implements DialogInterface.OnClickListener {
	
	final BackupProcessActivity activity;
	
	BackupProcessConfirmListener(BackupProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
	    activity.handler.sendEmptyMessage(4103);
		activity.stopBackup();
		dialog.dismiss();
	}

}
