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
        // If there is no root shell or root cannot be obtained, loading starts at once and
        // scanPending keeps its earlier value.
        if (rootShell != null && rootShell.ensureRoot(activity.getApplicationContext())) {
            activity.scanPending = rootShell.isRootAvailable();
        } else {
            activity.postLoadTask();
        }

        if (activity.scanPending) {
            // UI work goes through uiHandler instead of touching views here.
            activity.uiHandler.post(new MainStartupPostTask(this));
        }

        // Sent on both paths, so the loading dialog is always dismissed.
        activity.uiHandler.sendEmptyMessage(4099);
    }
}
