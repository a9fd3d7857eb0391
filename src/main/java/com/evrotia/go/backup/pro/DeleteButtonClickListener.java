/*
 * Delete-button handler that acts only indirectly: it posts message 4104 to the screen's refresh
 * handler, which then shows dialog 8194.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class DeleteButtonClickListener implements View.OnClickListener {

	final BatchDeleteRecordsActivity activity;
	
	DeleteButtonClickListener( BatchDeleteRecordsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		activity.refreshHandler.sendEmptyMessage( 4104 );
	}
}
