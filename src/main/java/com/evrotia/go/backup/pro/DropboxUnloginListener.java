/*
 * Logs out of the Dropbox sync account when the confirmation button is pressed. It then shows the
 * logged-out summary and hides the owner's logout button.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;
import android.view.View;

import com.evrotia.go.backup.pro.net.sync.DropboxSyncManager;

class DropboxUnloginListener implements DialogInterface.OnClickListener {

	final LogoutConfirmListener dialogOwner;
	
	DropboxUnloginListener( LogoutConfirmListener dialogOwner ) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		// The sync manager is created only when absent and is stored on the activity, so later
		// logouts reuse the same instance.
		if ( dialogOwner.activity.dropboxSync == null ) {
			dialogOwner.activity.dropboxSync = new DropboxSyncManager( dialogOwner.activity );			
		}
		dialogOwner.activity.dropboxSync.logout( dialogOwner.activity.getApplicationContext() );
		dialogOwner.statusView.setText( R.string.entry_summary_unlogin_dropbox );
		dialogOwner.logoutButton.setVisibility( View.INVISIBLE );
	}
}
