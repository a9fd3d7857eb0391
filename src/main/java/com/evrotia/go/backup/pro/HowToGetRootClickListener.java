/*
 * A click handler on the root introduction screen. It pops up a dialog with the how-to-get-root
 * text, which its OK button closes because that button has no listener.
 */
package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.view.View;

class HowToGetRootClickListener implements View.OnClickListener {

    final RootIntroductionActivity activity;

    HowToGetRootClickListener(RootIntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.how_to_get_root)
                .setMessage(R.string.how_to_get_root_detail)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
