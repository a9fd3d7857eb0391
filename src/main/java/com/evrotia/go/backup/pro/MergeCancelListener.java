/*
 * Cancels the merge in MergeProcessActivity when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.evrotia.go.backup.pro;

import android.content.DialogInterface;

/**
 * Used by MergeProcessActivity.
 */
class MergeCancelListener implements DialogInterface.OnCancelListener {

    final MergeProcessActivity activity;

    MergeCancelListener(MergeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelMerge();
    }
}
