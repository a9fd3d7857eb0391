/*
 * Confirmation handler that starts the deletion on the batch delete screen first and only then
 * dismisses the dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	
	final BatchDeleteRecordsActivity activity;
	
	ConfirmDeleteClickListener( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		activity.startDeleting();
		dialog.dismiss();
	}
}
