/*
 * Stop-button handler of the merge screen. Whether to confirm, stop or just close is left entirely
 * to requestExit.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MergeProcessActivity.
 */
class MergeStopClickListener implements View.OnClickListener {

    final MergeProcessActivity activity;

    MergeStopClickListener(MergeProcessActivity activity) {
        this.activity = activity;
    }

    /**
     * The stop button only asks the activity to exit.
     */
    @Override
    public void onClick(View view) {
        // Request exit
        activity.requestExit();
    }
}
