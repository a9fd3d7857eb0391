/*
 * Click handler that asks the user to confirm logging out of the account. The dialog's confirm
 * button goes to a DropboxUnloginListener and its cancel button to a CancelDialogListener, and
 * each is given this listener so it can reach the stored activity, status view and button.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class LogoutConfirmListener implements View.OnClickListener {

    final BackupSettingActivity activity;
    final TextView statusView;
    final Button logoutButton;

    LogoutConfirmListener(BackupSettingActivity activity, TextView statusView, Button logoutButton) {
        this.activity = activity;
        this.statusView = statusView;
        this.logoutButton = logoutButton;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("确定注销账户登录?");
        dialog.setPositiveButton("确定", new DropboxUnloginListener(this));
        dialog.setNegativeButton("取消", new CancelDialogListener(this));
        dialog.create().show();
    }
}
