/*
 * Dispatches numeric message codes to the backup process activity on the handler's thread. The
 * codes cover progress updates, reset, finish, preparation, errors, status text, view refresh and
 * toasts.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;

class BackupProcessHandler extends Handler {
	
	final BackupProcessActivity activity;
	
	BackupProcessHandler(BackupProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 4099:
				activity.onProgress(msg.arg1, msg.obj);
				break;
			case 4104:
				activity.resetProgress();
				break;
			case 4105:
				activity.finishBackup();
				break;
			case 4102:
				// Message 4102 carries the running state in arg1, where any positive value means
				// running. prepared is set before prepareBackup, so that method sees both flags.
				activity.running = msg.arg1 > 0;
				activity.prepared = true;
				activity.prepareBackup();
				break;
			case 4100:
				activity.showError();
				break;
			case 4101:
				if(msg.obj != null) {
				    activity.showStatus(msg.obj.toString());
				}
				break;
			case 4103:
				activity.refreshView();
				break;
			case 4098:
				if(msg.obj != null) {
				    activity.showToast(msg.obj.toString());
				}
				break;
		}
	}

}
