/*
 * Turns numeric message codes into UI actions on the backup activity, on the handler's thread.
 * Depending on the code, it shows the app list, shows or hides dialog 8193, refreshes the list
 * adapter, or shows a toast built from a string resource id in arg1.
 */
package com.evrotia.go.backup.pro;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseExpandableListAdapter;

import com.evrotia.go.backup.pro.data.BackupableRecord;

class BackupHandler extends Handler {
	
	final BackupActivity activity;
	
	BackupHandler(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 4097:
				activity.showAppList((BackupableRecord) msg.obj);
				break;
			case 4098:
				activity.showDialog(8193);
				break;
			case 4099:
				// dismissDialog throws if dialog 8193 was never shown, so that failure is logged
				// and ignored.
				try {
					activity.dismissDialog(8193);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4103:
				// The refresh is skipped only when there is no adapter; an emptied one still refreshes.
				if(activity.adapter != null) {
					((BaseExpandableListAdapter) activity.adapter).notifyDataSetChanged();
				}
				break;
			case 4100:
				activity.showToast(activity.getString(msg.arg1));
				break;
		}
	}

}
