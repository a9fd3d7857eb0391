/*
 * Confirm action for the Dropbox logout dialog: it logs out through DropboxSyncManager, then
 * resets the summary to the logged-out text and hides the logout button. All three steps use the
 * preference held by the owning LogoutClickListener.
 */
package com.evrotia.go.backup.pro.ui;

import android.content.DialogInterface;
import android.view.View;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.net.sync.DropboxSyncManager;

class DropboxLogoutClickListener implements DialogInterface.OnClickListener {
	final LogoutClickListener owner;
	
	DropboxLogoutClickListener(LogoutClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DropboxSyncManager(owner.preference.getContext()).logout(owner.preference.getContext());
		owner.preference.dropboxSummary.setText(R.string.entry_summary_unlogin_dropbox);
		owner.preference.logoutButton.setVisibility(View.INVISIBLE);
	}}
