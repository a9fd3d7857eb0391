/*
 * A Runnable that sets MainActivity's rootPromptView to GONE, so the view takes no layout space.
 * It touches a view, so it must run on the UI thread.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

/**
 * Used by MainActivity.
 */
class MainHideRootPromptRunnable implements Runnable {

    final MainActivity activity;

    MainHideRootPromptRunnable(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Hides the root prompt view.
     */
    @Override
    public void run() {
        activity.rootPromptView.setVisibility(View.GONE);
    }
}
