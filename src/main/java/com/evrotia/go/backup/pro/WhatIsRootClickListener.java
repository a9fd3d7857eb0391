/*
 * On click, shows an alert over the held RootIntroductionActivity with the what_is_root title and
 * detail text. Its OK button has no listener, so pressing it only closes the dialog.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.view.View;

class WhatIsRootClickListener implements View.OnClickListener {

    final RootIntroductionActivity activity;

    WhatIsRootClickListener(RootIntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.what_is_root)
                .setMessage(R.string.what_is_root_detail)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
