/*
 * Dialog button handler that cancels its dialog, whichever button was pressed.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final LogoutConfirmListener dialogOwner;
	
	CancelDialogListener( LogoutConfirmListener dialogOwner ) {
		this.dialogOwner = dialogOwner;
	}
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		dialog.cancel();
	}
}
