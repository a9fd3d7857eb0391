package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MergeProcessActivity.
 */
class MergeRetryClickListener implements View.OnClickListener {

    final MergeProcessActivity activity;

    MergeRetryClickListener(MergeProcessActivity activity) {
        this.activity = activity;
    }

    /**
     * The retry button only asks the activity to exit.
     */
    @Override
    public void onClick(View view) {
        // Request exit
        activity.requestExit();
    }
}
