/*
 * Routes update broadcasts for the settings screen to the update notifier. The new-update and
 * force-update actions each pass on the parcelled version info, and the show-update-tip action
 * passes on the message text. Any other action is ignored.
 */
package com.evrotia.go.backup.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.go.backup.pro.net.version.UpdateNotifier;
import com.evrotia.go.backup.pro.net.version.VersionInfo;

class BackupSettingUpdateReceiver extends BroadcastReceiver {
	
	final BackupSettingActivity activity;

	BackupSettingUpdateReceiver(BackupSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both extras are read for every action and may be null when the sender left them out;
		// each branch passes on only the one it uses.
		VersionInfo versionInfo = intent
				.getParcelableExtra("extra_version_info");
		String msg = intent.getStringExtra("extra_message");
		if ("com.evrotia.go.backup.action.new_update".equals(action)) {
			UpdateNotifier.notifyNewUpdate(activity, versionInfo);
		} else if ("com.evrotia.go.backup.action.force_update".equals(action)) {
			UpdateNotifier.notifyForceUpdate(activity, versionInfo);
		} else if ("com.evrotia.go.backup.action.show_update_tip".equals(action)) {
			UpdateNotifier.showUpdateTip(activity, msg);
		}
	}
}
