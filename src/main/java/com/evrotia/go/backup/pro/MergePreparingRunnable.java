/*
 * Sets MergeProcessActivity's operation description to the preparing message; as a Runnable it can
 * be posted to run on the UI thread.
 */
package com.evrotia.go.backup.pro;

/**
 * Runnable for MergeProcessActivity.
 */
class MergePreparingRunnable implements Runnable {

    final MergeProcessActivity activity;

    MergePreparingRunnable(MergeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateOperationDesc(activity.getString(R.string.msg_preparing));
    }
}
