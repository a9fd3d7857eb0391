/*
 * Closes the backup activity whenever the dialog this listener is attached to is cancelled, for
 * example by the back key.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class BackupCancelListener implements DialogInterface.OnCancelListener {
	
	final BackupActivity activity;
	
	BackupCancelListener(BackupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
