/*
 * Dialog button handler that closes the dialog first and then shows the restore result through
 * showResult.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class RestoreProcessOkListener implements DialogInterface.OnClickListener {
	
	final RestoreProcessActivity activity;
	
	RestoreProcessOkListener(RestoreProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.showResult();
	}

}
