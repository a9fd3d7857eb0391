/*
 * Receives the result of a sync request. A non-null success value is stored on the settings
 * activity as a SyncAccount, and the activity's refresh runnable is posted to its handler.
 */
package com.evrotia.go.backup.pro;

import com.evrotia.go.backup.pro.net.sync.SyncAccount;
import com.evrotia.go.backup.pro.net.sync.SyncCallback;

class SyncCallbackListener implements SyncCallback {
	
	final BackupSettingActivity activity;
	
	SyncCallbackListener(BackupSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object object) {
		if(object != null) {
		    activity.syncCallback = (SyncAccount) object;
		    activity.handler.post(activity.refreshRunnable);
		}
	}

	@Override
	public void onError(int exceptionCode, String message, Object object) {
	}

}
