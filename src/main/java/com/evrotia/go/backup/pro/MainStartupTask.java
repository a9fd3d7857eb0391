package com.evrotia.go.backup.pro;

import com.evrotia.go.backup.pro.model.RootShell;

/**
 * Used by MainActivity.
 */
class MainStartupTask implements Runnable {

    final MainActivity activity;

    MainStartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final GoBackupApplication application = ((GoBackupApplication) activity.getApplication());
        final RootShell rootShell = application.getRootShell();
        // If there is no root shell or root cannot be obtained, the root prompt is posted and
        // rootAvailable is cleared.
        if (rootShell != null && rootShell.ensureRoot(activity.getApplicationContext())) {
            activity.rootAvailable = rootShell.isRootAvailable();
        } else {
            activity.postShowRootPrompt();
        }

        if (activity.rootAvailable) {
            // UI work goes through uiHandler instead of touching views here.
            activity.uiHandler.post(new MainStartupPostTask(this));
        }

        // Sent on both paths, so the loading dialog is always dismissed.
        activity.uiHandler.sendEmptyMessage(4099);
    }
}
