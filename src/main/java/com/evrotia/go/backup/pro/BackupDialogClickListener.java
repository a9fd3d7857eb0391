/*
 * Click handler that asks the backup activity to show its managed dialog 8194 whenever the
 * attached view is tapped.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class BackupDialogClickListener implements View.OnClickListener {

	final BackupActivity activity;
	
	BackupDialogClickListener( BackupActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public void onClick( View v ) {
		activity.showDialog( 8194 );
	}
}
