/*
 * When the dialog this listener is attached to is cancelled, asks the restore process activity to
 * stop through requestStop instead of finishing it.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RestoreProcessCancelListener implements DialogInterface.OnCancelListener {
	
	final RestoreProcessActivity activity;
	
	RestoreProcessCancelListener(RestoreProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.requestStop();
	}

}
