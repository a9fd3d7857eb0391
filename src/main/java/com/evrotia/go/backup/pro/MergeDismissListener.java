/*
 * On a dialog button click, cancels the merge in MergeProcessActivity first and then dismisses the
 * dialog.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

/**
 * Used by MergeProcessActivity.
 */
class MergeDismissListener implements DialogInterface.OnClickListener {

    final MergeProcessActivity activity;

    MergeDismissListener(MergeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelMerge();
        dialog.dismiss();
    }
}
