/*
 * One step of a CallLogBackupTask: reads the source record's call log file and merges its records
 * into the owner's shared set. It returns true only when that set changed.
 */
package com.evrotia.go.backup.pro.task;

import com.evrotia.go.backup.pro.data.CallHistoryRestoreEntry;
import com.evrotia.go.backup.pro.data.AttributeMap;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.File;
import java.util.Set;

class CallLogRestoreTask extends MergeTask {
    final CallLogBackupTask owner;

    public CallLogRestoreTask(final CallLogBackupTask owner, final BackupRecord desti, final BackupRecord source,
            final ProgressCallback callback) {
        super(desti, source, callback);
        this.owner = owner;
    }

    @Override
    public boolean execute() {
        boolean done = false;
        // A null target, or a source without call-history entries, returns false without loading
        // anything.
        if (targetDir == null || AppUtils.isEmpty(sourceDir.getEntries(EntryType.TYPE_USER_CALL_HISTORY))) {
            return done;
        }
        final File encryptedFile = new File(sourceDir.getBackupDir(), "CallLog.encrypt");
        final Set<AttributeMap> source = CallHistoryRestoreEntry.load(encryptedFile, true, BackupConstants.getBackupTag());
        if (!AppUtils.isEmpty(source)) {
            // An empty owner set is replaced by the loaded set itself. Otherwise only missing
            // records are added: owner {a, b} plus source {b, c} adds c and returns true, while
            // source {a} returns false.
            if (AppUtils.isEmpty(owner.callLogs)) {
                owner.callLogs = source;
                done = true;
            } else {
                //  同步
                done = false;
                for (final AttributeMap entry : source) {
                    if (!owner.callLogs.contains(entry)) {
                        owner.callLogs.add(entry);
                        done = true;
                    }
                }
                // Emptied only in this branch, since in the other branch it became the owner's
                // set.
                source.clear();
            }
        }
        return done;

    }

    @Override
    public int getWeight() {
        // Fixed weight, whatever the number of records.
        return 10;
    }

}
