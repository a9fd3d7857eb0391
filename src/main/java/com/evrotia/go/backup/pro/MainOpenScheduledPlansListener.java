/*
 * On click, starts ScheduledPlanListActivity from MainActivity through an explicit intent, so the
 * scheduled plan list opens over the main screen.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.view.View;

/**
 * Used by MainActivity.
 */
class MainOpenScheduledPlansListener implements View.OnClickListener {

    final MainActivity activity;

    MainOpenScheduledPlansListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Open scheduled plan list
        final Intent intent = new Intent(activity, ScheduledPlanListActivity.class);
        activity.startActivity(intent);
    }
}
