/*
 * View click handler that starts the backup through the process activity's startBackup. It keeps
 * no state apart from that activity reference.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

//--------------------------------------------------------------------------------------------------------------
//  监听器
//--------------------------------------------------------------------------------------------------------------
class BackupProcessClickListener implements View.OnClickListener {
    
    final BackupProcessActivity activity;
    
    BackupProcessClickListener(BackupProcessActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) { // 开始备份
        activity.startBackup();
    }
    
}
