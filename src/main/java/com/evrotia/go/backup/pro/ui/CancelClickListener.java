/*
 * Dialog button action that cancels its dialog, whichever button was pressed.
 */
package com.evrotia.go.backup.pro.ui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final LogoutClickListener owner;
	
	CancelClickListener(LogoutClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}}
