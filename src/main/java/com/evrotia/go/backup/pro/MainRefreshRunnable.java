package com.evrotia.go.backup.pro;

/**
 * Used by MainActivity.
 */
class MainRefreshRunnable implements Runnable {

    final MainActivity activity;

    MainRefreshRunnable(MainActivity activity) {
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
