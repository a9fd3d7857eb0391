/*
 * Dialog button handler that closes the dialog and then has the backup process activity redraw its
 * progress through updateProgress.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class BackupProcessDismissListener implements DialogInterface.OnClickListener {
	
	final BackupProcessActivity activity;
	
	BackupProcessDismissListener(BackupProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.updateProgress();
	}

}
