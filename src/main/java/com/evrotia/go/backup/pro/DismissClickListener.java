/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final BatchDeleteRecordsActivity activity;

	DismissClickListener( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		dialog.dismiss();
	}
}
