/*
 * Holding the activity's lock, marks the merge as not succeeded, dismisses the stopping dialog,
 * unbinds the merge service and finishes MergeProcessActivity, so no other code holding that lock
 * runs between these steps.
 */
package com.evrotia.go.backup.pro;

/**
 * Runnable for MergeProcessActivity.
 */
class MergeFinishRunnable implements Runnable {

    final MergeProcessActivity activity;

    MergeFinishRunnable(MergeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (activity.lock) {
            activity.succeeded = false;
            activity.dismissStoppingDialog();
            activity.unbindMergeService();
            activity.finish();
        }
    }
}
