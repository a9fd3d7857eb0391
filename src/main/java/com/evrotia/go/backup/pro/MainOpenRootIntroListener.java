/*
 * On click, starts RootIntroductionActivity from MainActivity with an explicit intent naming that
 * class.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.view.View;

/**
 * Used by MainActivity.
 */
class MainOpenRootIntroListener implements View.OnClickListener {

    final MainActivity activity;

    MainOpenRootIntroListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(activity, RootIntroductionActivity.class);
        activity.startActivity(intent);
    }
}
