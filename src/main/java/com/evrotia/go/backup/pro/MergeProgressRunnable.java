/*
 * Holds one progress value and its description for MergeProcessActivity.updateProgress. The UI
 * update then happens on whichever thread runs the runnable, usually after it has been posted to a
 * handler.
 */
package com.evrotia.go.backup.pro;

/**
 * Runnable for MergeProcessActivity.
 */
class MergeProgressRunnable implements Runnable {

    final MergeProcessActivity activity;
    final int progress;
    /**
     * Passed on untouched. It may be any object, null included.
     */
    final Object desc;

    /**
     * Captures the arguments so updateProgress can be called later, from wherever this runnable is
     * posted.
     */
    MergeProgressRunnable(MergeProcessActivity activity, int progress, Object desc) {
        this.activity = activity;
        this.progress = progress;
        this.desc = desc;
    }

    @Override
    public void run() {
        activity.updateProgress(progress, desc);
    }
}
