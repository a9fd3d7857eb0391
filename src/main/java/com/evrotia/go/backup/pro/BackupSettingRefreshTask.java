/*
 * Runnable that shows the sync callback's display name as the account summary, and does nothing
 * while the activity has no sync callback.
 */
package com.evrotia.go.backup.pro;

class BackupSettingRefreshTask implements Runnable {

	final BackupSettingActivity activity;
	
	BackupSettingRefreshTask( BackupSettingActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if ( activity.syncCallback != null ) {
			activity.showAccountSummary( activity.syncCallback.getDisplayName() );
		}
	}
}
