/*
 * Merges the app backups of several source records into one target record. Each source holding at
 * least one app gets an AppRestoreTask step, which reuses listApps and the shared database. Once
 * the steps have run, combine stores the target's resulting app count in the data table row with
 * mimetype 9. It reports success only when nothing was cancelled and every step succeeded.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;
import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

public class AppBackupTask extends CompositeTask {

    /**
     * Shared with the AppRestoreTask steps, which write app_table rows through it when it is not
     * null.
     */
    BackupDatabase database = null;

    public AppBackupTask(final BackupRecord targetDir, final ProgressCallback callback, final BackupDatabase database) {
        super(targetDir, callback);
        this.database = database;
    }

    @Override
    protected MergeTask createStep(final BackupRecord sourceDir) {
        return new AppRestoreTask(this, targetDir, sourceDir, callback);
    }

    @Override
    protected boolean accepts(final BackupRecord sourceDir) {
        return sourceDir.getAppCount() >= 1;
    }

    @Override
    protected boolean combine(final boolean[] states) {
        // The count is saved even after a cancel or a failed step, and its result does not affect
        // the return value.
        saveAppCount();
        boolean done = false;
        // For example states {true, false} give false, and a cancel gives false whatever the
        // states.
        if (!isCancelled()) {
            done = true;
            for (final boolean state : states) {
                if (!state) {
                    done = false;
                    break;
                }
            }
        }
        return done;
    }

    @Override
    protected void prepare() {
        super.prepare();
    }

    // //////////////Private Methods

    private boolean saveAppCount() {
        boolean done = false;
        final List<BaseRestoreEntry> entries = listApps(targetDir);
        final int appCount = entries != null ? entries.size() : 0;
        final ContentValues values = new ContentValues();
        values.put("date7", appCount);
        // Update first and add the mimetype column for an insert only when no row matched, so the
        // row is created on the first save.
        final int count = database.update("data", values, "mimetype=9", null);
        if (count == 0) {
            values.put("mimetype", 9);
            done = database.insert("data", values);

        } else {
            done = true;
        }
        return done;

    }

    /**
     * Builds a new list with system apps before user apps. A null record gives null rather than an
     * empty list, and callers count that as zero apps.
     */
    final List<BaseRestoreEntry> listApps(final BackupRecord targetDir) {
        if (targetDir == null) {
            return null;
        }
        final List<BaseRestoreEntry> result = new ArrayList<BaseRestoreEntry>();

        final List<BaseRestoreEntry> sApps = targetDir.getEntries(EntryType.TYPE_SYSTEM_APP);
        if (sApps != null) {
            result.addAll(sApps);
        }

        final List<BaseRestoreEntry> uApps = targetDir.getEntries(EntryType.TYPE_USER_APP);
        if (uApps != null) {
            result.addAll(uApps);
        }

        return result;

    }

    @Override
    public String getTitle(final Context context) {
        if (context != null) {
            return context.getString(R.string.applications);
        } else {
            return super.getTitle(context);
        }
    }

}
