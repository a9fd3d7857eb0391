/*
 * Merges the apps of one source record into the target record as a step of an AppBackupTask.
 * execute walks the source's app entries and looks each one up among the target's entries. A match
 * goes to chooseAndRestore, which decides by version code and backup date whether to overwrite the
 * target's files, entry and app_table row. An app with no match is copied in as a new entry with a
 * new row. The entry list is taken at construction and cleared by execute, so the weight must be
 * read before running, and a second run does nothing.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;

import com.evrotia.go.backup.pro.data.AppInfo;
import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.File;
import java.util.List;

class AppRestoreTask extends MergeTask {
    /**
     * Source apps are listed once, at construction. getWeight depends on this list, and the owner
     * sums that weight when it adds this step.
     */
    private List<BaseRestoreEntry> entries = null;

    final AppBackupTask owner;

    public AppRestoreTask(final AppBackupTask owner, final BackupRecord targetDir, final BackupRecord sourceDir, final ProgressCallback callback) {
        super(targetDir, sourceDir, callback);
        this.owner = owner;

        this.entries = owner.listApps(sourceDir);
    }

    @Override
    public int getWeight() {
        final int count = entries != null ? entries.size() : 0;
        // Two units per app, so a source with 5 apps weighs 10 and a source with no apps weighs 0.
        return 2 * count;
    }

    @Override
    public boolean execute() {
        // An empty or null list counts as success. Otherwise the result becomes true once any app
        // is restored or kept, and stays false only when every attempt fails or a cancel comes
        // before the first app.
        boolean done = true;
        if (this.entries != null && entries.size() > 0) {
            done = false;
            // The target's list is read once, so apps added to the target during this loop are not
            // seen by later lookups.
            final List<BaseRestoreEntry> destiList = owner.listApps(targetDir);
            // parentWeight is the sum over all of the owner's steps, and childWeight is this
            // step's part of it.
            final int parentWeight = owner.getWeight();
            final int childWeight = getWeight();
            if (this.entries != null && this.entries.size() > 0) {
                final int entryCount = this.entries.size();
                int entryIndex = 0;
                BaseRestoreEntry destiEntry = null;
                for (final BaseRestoreEntry srcEntry : this.entries) {
                    if (isCancelled()) {
                        break;
                    }
                    entryIndex++;
                    destiEntry = findMatch(destiList, srcEntry);
                    if (destiEntry != null) {
                        if (this.chooseAndRestore(srcEntry, destiEntry)) {
                            done = true;
                        }
                    } else {

                        if (this.restoreNewEntry(srcEntry)) {
                            done = true;
                        }
                    }
                    if (callback != null) {
                        // The value is cumulative within this step. With 3 of 6 apps done,
                        // childWeight 12 and parentWeight 40, it is 3/6*12/40 = 0.15, and it
                        // reaches 0.3 after the last app.
                        final float progress = (float) entryIndex / (float) entryCount * childWeight / parentWeight;
                        callback.onEntryUpdate(Float.valueOf(progress), null, null, null);
                    }
                }
            }
            // Once cleared, getWeight returns 0 and a repeated execute returns true at once.
            entries.clear();
        }
        return done;

    }

    /**
     * Linear search using AppRestoreEntry.equals. Every candidate is cast, so both lists must hold
     * only AppRestoreEntry objects. No match, a null entry or a null list gives null, which
     * execute treats as a new app.
     */
    private BaseRestoreEntry findMatch(final List<BaseRestoreEntry> list, final BaseRestoreEntry appEntry) {
        BaseRestoreEntry matchEntry = null;
        if (appEntry != null && list != null) {
            AppRestoreEntry entry = null;
            for (final BaseRestoreEntry candidate : list) {
                entry = (AppRestoreEntry) candidate;
                if (entry.equals((AppRestoreEntry) appEntry)) {
                    matchEntry = entry;
                    break;
                }
            }
        }
        return matchEntry;
    }

    /**
     * Overwrites when the source's version code is higher, for example 12 over 10. When the
     * target's code is higher, the target is kept and true is returned without copying. With equal
     * codes the source wins only when the target record's date compares below the source's.
     */
    private boolean chooseAndRestore(final BaseRestoreEntry srcEntry, final BaseRestoreEntry destinationEntry) {
        boolean done = true;
        final AppRestoreEntry srcAppEntry = (AppRestoreEntry) srcEntry;
        final AppRestoreEntry destAppEntry = (AppRestoreEntry) destinationEntry;
        final int srcVersion = srcAppEntry.getAppInfo().versionCode;
        final int destVersion = destAppEntry.getAppInfo().versionCode;
        //  检查版本差异
        if (destVersion <= srcVersion) {
            if (srcVersion == destVersion) {
                //  新备份的优先恢复
                if (targetDir.getDate().compareTo(sourceDir.getDate()) < 0) {
                    done = restoreOverwrite(srcAppEntry, destAppEntry);
                }
            } else {
                done = restoreOverwrite(srcAppEntry, destAppEntry);
            }
        }
        return done;
    }

    private boolean restoreNewEntry(final BaseRestoreEntry source) {
        return restoreAppEntry((AppRestoreEntry) source);
    }

    /**
     * The paths join getBackupDir and the package name with no separator, so the directory string
     * must already end with one. The apk must copy, and the data archive is copied only if the
     * source has one.
     */
    private boolean restoreAppEntry(final AppRestoreEntry appEntry) {
        boolean done = true;
        final String packageName = appEntry.getAppInfo().packageName;
        final String srcApk = sourceDir.getBackupDir() + packageName + ".apk";
        final String srcData = sourceDir.getBackupDir() + packageName + ".tar.gz";
        final String desApk = targetDir.getBackupDir() + packageName + ".apk";
        final String desData = targetDir.getBackupDir() + packageName + ".tar.gz";
        done = AppUtils.copyFile(srcApk, desApk);
        if (done) {

            File data = new File(srcData);
            if (data.exists()) {
                done = AppUtils.copyFile(srcData, desData);
                if (!done) {
                    // A failed archive copy returns here, before the entry and row are added, and
                    // leaves the copied apk in the target directory.
                    return false;
                }
            }
            final AppInfo appInfo = appEntry.getAppInfo();
            // The cloned entry points at the target directory, not the source.
            final AppRestoreEntry entryClone = new AppRestoreEntry(appInfo, targetDir.getBackupDir());
            targetDir.addEntry("group_app", entryClone);

            //  保存数据库
            if (owner.database != null) {
                // Runs only when a database exists; without one the file copies alone decide the
                // result.
                final ContentValues values = new ContentValues();

                values.put("app_name", appInfo.appLabel);
                values.put("app_package", appInfo.packageName);
                values.put("app_path", appInfo.sourceDir);
                values.put("app_version_code", appInfo.versionCode);
                values.put("app_version_name", appInfo.versionName);
                values.put("app_code_size", appInfo.size);
                values.put("app_cache_size", appInfo.cacheSize);
                values.put("app_data_size", appInfo.dataSize);
                values.put("app_type", appInfo.appType);
                values.put("app_data_path", appInfo.dataDir);
                values.put("app_apk_file", appInfo.packageName + ".apk");
                // The column is left out when there is no archive.
                if (data.exists()) {
                    values.put("app_data_file", data.getName());
                }

                done = owner.database.insert("app_table", values);
            }

        }
        return done;

    }

    /**
     * Replaces a matching target app with the source's copy and updates its existing app_table row
     * instead of inserting one.
     */
    private boolean restoreOverwrite(final AppRestoreEntry srcEntry, final AppRestoreEntry destinationEntry) {
        boolean done = false;

        final String sourcePackage = srcEntry.getAppInfo().packageName;
        final String sourceApk = sourceDir.getBackupDir() + sourcePackage + ".apk";
        final String sourceData = sourceDir.getBackupDir() + sourcePackage + ".tar.gz";

        final String destiPackage = destinationEntry.getAppInfo().packageName;
        final String destiApk = targetDir.getBackupDir() + destiPackage + ".apk";
        final String destiData = targetDir.getBackupDir() + destiPackage + ".tar.gz";

        // The copies overwrite the old target files instead of deleting them first, so a source
        // file that cannot be copied leaves them in place. A stale data archive is deleted when the
        // source has none.
        done = AppUtils.copyFile(sourceApk, destiApk);
        if (done) {
            final File data = new File(sourceData);
            if (data.exists()) {
                done = AppUtils.copyFile(sourceData, destiData);
                if (!done) {
                    return false;
                }
            } else {
                AppUtils.deleteFile(destiData);
            }

            final AppInfo srcAppInfo = srcEntry.getAppInfo();
            // The target entry takes the source's AppInfo, so later version checks see the new
            // version code.
            destinationEntry.setAppInfo(srcAppInfo);

            done = true;
            //  更新数据库
            if (owner.database != null) {
                final String where = "app_package=?";
                final String[] whereArgs = new String[] { srcAppInfo.packageName };
                final ContentValues values = new ContentValues();

                values.put("app_name", srcAppInfo.appLabel);
                values.put("app_package", srcAppInfo.packageName);
                values.put("app_path", srcAppInfo.sourceDir);
                values.put("app_version_code", srcAppInfo.versionCode);
                values.put("app_version_name", srcAppInfo.versionName);
                values.put("app_code_size", srcAppInfo.size);
                values.put("app_cache_size", srcAppInfo.cacheSize);
                values.put("app_data_size", srcAppInfo.dataSize);
                values.put("app_type", srcAppInfo.appType);
                values.put("app_data_path", srcAppInfo.dataDir);
                values.put("app_apk_file", srcAppInfo.packageName + ".apk");
                // restoreAppEntry omits this column, but here an empty name is stored, which
                // replaces an old archive name.
                final String dataFileName = data.exists() ? data.getName() : "";
                values.put("app_data_file", dataFileName);
                final int n = owner.database.update("app_table", values, where, whereArgs);
                // When no row is updated, for example because the target app has no row, the
                // overwrite reports failure even though the files were copied.
                done = n > 0;

            }

        }
        return done;
    }

}
