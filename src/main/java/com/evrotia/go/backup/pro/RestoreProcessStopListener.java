/*
 * Dialog button handler that asks the restore process activity to stop through requestStop, then
 * closes the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RestoreProcessStopListener implements DialogInterface.OnClickListener {
	
	final RestoreProcessActivity activity;
	
	RestoreProcessStopListener(RestoreProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.requestStop();
		dialog.dismiss();
	}

}
