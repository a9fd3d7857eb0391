package com.evrotia.go.backup.pro;

/**
 * Runnable for MergeProcessActivity.
 */
class MergeRefreshRunnable implements Runnable {

    final MergeProcessActivity activity;

    MergeRefreshRunnable(MergeProcessActivity activity) {
        this.activity = activity;
    }

    /**
     * Unbinds the merge service only; the activity stays open.
     */
    @Override
    public void run() {
        activity.unbindMergeService();
    }
}
