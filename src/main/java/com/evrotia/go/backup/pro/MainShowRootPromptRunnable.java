/*
 * The showing counterpart of MainHideRootPromptRunnable. It delegates to showRootPrompt, so
 * MainActivity decides how the prompt appears.
 */
package com.evrotia.go.backup.pro;

/**
 * Used by MainActivity.
 */
class MainShowRootPromptRunnable implements Runnable {

    final MainActivity activity;

    MainShowRootPromptRunnable(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the root prompt.
     */
    @Override
    public void run() {
        activity.showRootPrompt();
    }
}
