/*
 * Handles a click on the logout button by showing a confirmation dialog built on the owning
 * preference's context, whose confirm and cancel buttons each get their own listener that is
 * handed this listener.
 */
package com.evrotia.go.backup.pro.ui;

import android.app.AlertDialog;
import android.view.View;

class LogoutClickListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(preference.getContext());
        builder.setTitle("\u786E\u5B9A\u6CE8\u9500\u8D26\u6237\u767B\u5F55?");
        builder.setPositiveButton("\u786E\u5B9A", new DropboxLogoutClickListener(this));
        builder.setNegativeButton("\u53D6\u6D88", new CancelClickListener(this));
        builder.create().show();
    }

    final NetworkBackupPreference preference;

    LogoutClickListener(NetworkBackupPreference owner) {
        preference = owner;
    }
}
