/*
 * Keeps the installed-package list held by BackupManager in step with install and removal
 * broadcasts.
 */
package com.evrotia.go.backup.pro.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // The intent is expected to carry a data URI of the form package:name, whose
        // scheme-specific part is the package name. Actions other than add and remove are ignored.
        String packageName = uri.getEncodedSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            BackupManager.getInstance().addInstalledPackage(context.getApplicationContext(),
                    packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            BackupManager.getInstance().removeInstalledPackage(context.getApplicationContext(),
                    packageName);
        }
    }

}
