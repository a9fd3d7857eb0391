/*
 * Background thread that loads the label and icon of each non-null entry in a record's "group_app"
 * group, then sorts that group and notifies the record's listener. The listener gets onUpdate
 * before the loop and onEntryDone after sorting. A missing or empty group returns at once, with
 * neither callback.
 */
package com.evrotia.go.backup.pro.data;

import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

class AppInfoLoader extends Thread {
    final BackupableRecord record;
    private PackageManager packageManager = null;

    public AppInfoLoader(BackupableRecord record, PackageManager packageManager) {
        super();
        this.record = record;
        this.packageManager = packageManager;
    }

    @Override
    public void run() {
        List list = (List<?>) record.getGroup("group_app");
        if (list == null || list.size() < 1) {
            return;
        }
        if (record.listener != null) {
            record.listener.onUpdate(null, null);
        }
        Iterator iterator = list.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                try {
                    AppBackupEntry entry = (AppBackupEntry) iterator.next();
                    if (entry != null) {
                        entry.getAppInfo().loadLabel(packageManager);
                        entry.getAppInfo().loadIcon(packageManager);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        record.sortAppGroup();
        if (record.listener != null) {
            record.listener.onEntryDone(true, null, null);
        }

    }
}
