package com.evrotia.go.backup.pro;

/**
 * Runnable for MergeProcessActivity.
 */
class MergeDeferredCallRunnable implements Runnable {

    final MergeProcessActivity activity;
    final int what;
    final Object obj;

    /**
     * Captures the arguments so updateProgress can be called later, from wherever this runnable is
     * posted.
     */
    MergeDeferredCallRunnable(MergeProcessActivity activity, int what, Object obj) {
        this.activity = activity;
        this.what = what;
        this.obj = obj;
    }

    @Override
    public void run() {
        activity.updateProgress(what, obj);
    }
}
