/*
 * Posted to MainActivity's UI handler by MainStartupTask when root is available; it hides the root
 * prompt there.
 */
package com.evrotia.go.backup.pro;

class MainStartupPostTask implements Runnable {

    private final MainStartupTask startupTask;

    MainStartupPostTask(MainStartupTask startupTask) {
        this.startupTask = startupTask;
    }

    @Override
    public void run() {
        startupTask.activity.hideRootPrompt();
    }
}
