/*
 * Dispatches numeric message codes to the restore process activity on the handler's thread. The
 * codes cover progress, redraw, reset, preparation, errors, view refresh and toasts.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;

class RestoreProcessHandler extends Handler {
	
	final RestoreProcessActivity activity;
	
	RestoreProcessHandler(RestoreProcessActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 4099:
				activity.onProgress(msg.arg1, msg.obj);
				break;
			case 4105:
				activity.updateProgress();
				break;
			case 4104:
				activity.resetProgress();
				break;
			case 4101:
				// An arg1 above zero means the restore is running. prepared is set before
				// prepareRestore, so that method sees both flags.
				activity.running = msg.arg1 > 0;
				activity.prepared = true;
				activity.prepareRestore();
				break;
			case 4100:
				activity.showError();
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
