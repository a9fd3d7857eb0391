/*
 * On a click, starts BackupProcessActivity with the backup activity's root and app-data flags as
 * extras, then finishes the backup activity so it leaves the back stack.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.view.View;

class BackupStartClickListener implements View.OnClickListener {
    final BackupActivity activity;
    
    BackupStartClickListener(BackupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Intent it = new Intent(activity, BackupProcessActivity.class);
        it.putExtra("is_root", activity.isRoot);
        it.putExtra("should_backup_app_data", activity.shouldBackupAppData);
        activity.startActivity(it);
        activity.finish();
    }
}
