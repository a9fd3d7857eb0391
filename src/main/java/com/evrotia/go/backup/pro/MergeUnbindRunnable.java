/*
 * A Runnable that releases the merge screen's service binding, so the unbind can be posted to a
 * handler instead of being made in place.
 */
package com.evrotia.go.backup.pro;

/**
 * Runnable for MergeProcessActivity.
 */
class MergeUnbindRunnable implements Runnable {

    final MergeProcessActivity activity;

    MergeUnbindRunnable(MergeProcessActivity activity) {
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
