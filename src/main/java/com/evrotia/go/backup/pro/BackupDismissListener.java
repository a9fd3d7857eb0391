/*
 * Dialog button handler that only closes the dialog and leaves the backup activity open.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class BackupDismissListener implements DialogInterface.OnClickListener {
	
	final BackupActivity activity;
	
	BackupDismissListener(BackupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
