/*
 * Positive-button handler of the merge stop confirmation. All the stopping work happens in
 * MergeProcessActivity.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

/**
 * Used by MergeProcessActivity.
 */
class MergeConfirmStopListener implements DialogInterface.OnClickListener {

    final MergeProcessActivity activity;

    MergeConfirmStopListener(MergeProcessActivity activity) {
        this.activity = activity;
    }

    /**
     * The stopping dialog is shown before the abort starts, so it is visible while the merge
     * stops.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Abort merge
        activity.showStoppingDialog();
        activity.abortMerge();
        // Dismissed last, so the confirmation stays open until abortMerge has returned.
        dialog.dismiss();
    }
}
