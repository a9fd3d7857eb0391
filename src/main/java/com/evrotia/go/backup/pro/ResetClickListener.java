/*
 * Click handler that leaves the batch delete screen and deletes nothing.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	
	final BatchDeleteRecordsActivity activity;
	
	ResetClickListener( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		// Closes the screen.
		activity.closeActivity();
	}
}
