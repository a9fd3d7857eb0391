/*
 * Prepares the app once per process start: it syncs the log path under the backup root, copies the
 * bundled binary when needed, installs the crash reporter, creates the shared RootShell and starts
 * BackupManager refreshing. Other code reaches that RootShell through getRootShellFrom, which goes
 * through the application context.
 */
package com.evrotia.go.backup.pro;

import android.app.Application;
import android.content.Context;

import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.errorreport.CrashReporter;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupManager;
import com.evrotia.go.backup.pro.model.RootShell;
import com.evrotia.go.backup.pro.model.UpgradePushScheduler;

public class GoBackupApplication extends Application {

    public boolean showPromotion = true;

    private RootShell rootShell = null;

    @Override
    public void onCreate() {
        super.onCreate();
        String appLogPath = AppUtils.ensureTrailingSlash(AppUtils.getBackupRoot())
                            + BackupConstants.appName;
        AppUtils.sync(appLogPath);
        PreferenceStore preferences = PreferenceStore.getInstance();
        boolean hasCopiedBinaryFile = preferences.getBoolean2(
                GoBackupApplication.this, "has_copy_binary_file", false);
        int binaryFileVersion = preferences.getInt2(
                GoBackupApplication.this, "binary_file_version", 0);
        // copy the binary file again when it was never copied or its version is outdated
        boolean shouldCopyBinaryFile = false;
        // The copy runs when no earlier copy succeeded or the stored version differs from 19.
        // Version 19 is written even when the copy fails, but the flag then holds false, so the
        // next start tries again.
        if (!hasCopiedBinaryFile
                || binaryFileVersion != 19) {
            shouldCopyBinaryFile = true;
        }
        if (shouldCopyBinaryFile) {
            boolean copied = AppUtils.copyBinaryFile(this);
            preferences.putBoolean2(GoBackupApplication.this,
                    "has_copy_binary_file", copied);
            preferences.putInt2(
                    GoBackupApplication.this,
                    "binary_file_version",
                    19);
        }
        CrashReporter reporter = new CrashReporter();
        reporter.init(getApplicationContext());
        rootShell = new RootShell(getApplicationContext());
        BackupManager mgr = BackupManager.getInstance();
        mgr.refresh(this);
        mgr.scheduleRefresh(this);
        checkAutoBackup();
    }

    private void checkAutoBackup() {
        // Marks the upgrade push only when both checks pass; nothing else happens here.
        if (UpgradePushScheduler.isExtensionAbsent(this)) {
            if (UpgradePushScheduler.canShowUpgradePush(this)) {
                UpgradePushScheduler.getInstance(this).markUpgradePushed(this);
            }
        }
    }

    public RootShell getRootShell() {
        return rootShell;
    }

    /**
     * Returns null for a null context or before onCreate has created the shell; any exception,
     * such as a ClassCastException when the application context is not a GoBackupApplication, is
     * logged and also yields null.
     */
    public static RootShell getRootShellFrom(final Context context) {
        RootShell rootShell = null;
        try {
            if (context != null) {
                GoBackupApplication app = (GoBackupApplication) context.getApplicationContext();
                rootShell = app.getRootShell();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            rootShell = null;
        }
        return rootShell;
    }
}
