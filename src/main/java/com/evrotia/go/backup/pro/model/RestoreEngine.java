/*
 * Restores the selected entries of a BackupRecord one at a time, driven by the ThreadedTask hooks:
 * onStart resets state, canRun reports whether an entry remains and doWork starts it, and the
 * entry reports back through this object's ProgressCallback methods. onEntryDone counts a success
 * and calls requestRun, which adds the finished entry's share to a weighted 0 to 100 progress and
 * asks for the next run. When the run did not complete, release marks unstarted entries canceled,
 * and it hands any callback a results array with failed entries first.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.AppRestoreEntry;
import com.evrotia.go.backup.pro.data.AppRestoreOptions;
import com.evrotia.go.backup.pro.data.CallHistoryRestoreEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.RestoreEntryOptions;
import com.evrotia.go.backup.pro.data.BaseRestoreEntry;
import com.evrotia.go.backup.pro.data.UserDictionaryRestoreEntry;
import com.evrotia.go.backup.pro.data.ContactsRestoreEntry;
import com.evrotia.go.backup.pro.data.LauncherLayoutRestoreEntry;
import com.evrotia.go.backup.pro.data.LauncherSettingsRestoreEntry;
import com.evrotia.go.backup.pro.data.MmsRestoreEntry;
import com.evrotia.go.backup.pro.data.OperationListener;
import com.evrotia.go.backup.pro.data.ResultBean;
import com.evrotia.go.backup.pro.data.RestoreOptions;
import com.evrotia.go.backup.pro.data.SmsRestoreEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine that schedules and starts the restoring routine.
 */
public class RestoreEngine extends ThreadedTask implements OperationListener, ProgressCallback {

    private BackupRecord record;
    private Context context;
    private AppRestoreOptions restoreConfig;
    private boolean cancelled = false;
    // Restore entries
    private List entries;
    private int currentIndex;
    private BaseRestoreEntry currentEntry;
    private String statusDetail;
    private int totalEntries;
    private int completedEntries;
    private String backupPath;
    // Weight properties for calculating progress
    private float progress;
    /**
     * Percent per unit of weight, 100 divided by the summed weights of all entries.
     */
    private float unitWeight;
    private ProgressCallback callback;

    public RestoreEngine(Context context, BackupRecord record, AppRestoreOptions configs, ProgressCallback callback) {
        // record.getId() runs before the argument check, so a null record fails with
        // NullPointerException rather than IllegalArgumentException.
        super("RestoreEngine" + (int) record.getId());
        if (context == null || configs == null) {
            throw new IllegalArgumentException("RestoreEngine invalid argument");
        }

        this.context = context;
        this.record = record;
        restoreConfig = configs;
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        reset();
        if (callback != null) {
            callback.onUpdate(null, null);
        }
    }

    @Override
    protected void release(boolean completed) {
        if (!completed) {
            cancelRemaining();
        }
        if (callback != null) {
            // With no entries both counters are 0, so success is reported as true.
            boolean success = totalEntries == completedEntries;
            // buildResults() is evaluated before cancelled is read, so an interrupted entry sets
            // cancelled in time for this call.
            callback.onEntryDone(success, buildResults(), cancelled);
        }
        super.release(completed);
    }

    @Override
    protected boolean canRun() {
        return hasNextEntry();
    }

    @Override
    protected void doWork() {
        restoreNext();
    }

    @Override
    protected void requestRun() {
        // Adds the whole share of the entry just finished; for example with contacts (20), SMS
        // (50) and one app (10) in that order, unitWeight is 1.25 and progress moves to 25, 87.5
        // and 100, reported as 25, 87 and 100.
        progress += getWeight(currentEntry) * unitWeight;
        if (callback != null) {
            callback.onEntryUpdate((int) progress, currentEntry, null, null);
        }
        super.requestRun();
    }

    @Override
    public String getName() {
        // The displayed name combines the current entry's description with the last message from
        // onEntryUpdate, each empty when null.
        return context.getString(R.string.msg_restoring, (currentEntry != null ? currentEntry.getDescription() : "")
                , (statusDetail != null ? statusDetail : ""));
    }

    @Override
    public void onUpdate(Object progress, Object data) {
    }

    @Override
    public void onEntryUpdate(Object progress, Object entry, Object message, Object data) {
        if (callback != null && entry instanceof BaseRestoreEntry) {
            BaseRestoreEntry restoreEntry = (BaseRestoreEntry) entry;
            // progress must be a Float fraction of the entry's share; for example at 25 with SMS
            // (62.5) at 0.5 this reports 56, and any other type fails the cast.
            int p = (int) (this.progress + getWeight(restoreEntry) * unitWeight * (Float) progress);
            callback.onEntryUpdate(p, restoreEntry, null, null);
            statusDetail = message != null ? message.toString() : null;
        }
    }

    @Override
    public void onEntryDone(boolean success, Object results, Object confirm) {
        statusDetail = null;
        if (success) {
            completedEntries++;
        }
        requestRun();
    }

    private void reset() {
        entries = record.getSelectedEntries();
        totalEntries = entries != null ? entries.size() : 0;
        // Starting at -1 makes the first nextEntry call return index 0.
        currentIndex = -1;
        currentEntry = null;
        progress = 0f;
        completedEntries = 0;
        computeWeights();
        backupPath = restoreConfig.path;
    }

    private int getWeight(BaseRestoreEntry entry) {
        // Contacts and MMS keep the default 20, and any type not listed weighs 0 and never moves
        // the progress.
        int weight = 20;
        if (entry instanceof ContactsRestoreEntry) {
            // keeps the default weight
        } else if (entry instanceof SmsRestoreEntry) {
            weight = 50;
        } else if (entry instanceof AppRestoreEntry) {
            weight = 10;
        } else if (entry instanceof LauncherSettingsRestoreEntry) {
            weight = 5;
        } else if (entry instanceof CallHistoryRestoreEntry) {
            weight = 10;
        } else if (entry instanceof LauncherLayoutRestoreEntry) {
            weight = 5;
        } else if (entry instanceof UserDictionaryRestoreEntry) {
            weight = 10;
        } else if (!(entry instanceof MmsRestoreEntry)) {
            weight = 0;
        }
        return weight;
    }

    private void computeWeights() {
        if (entries != null && entries.size() > 0) {
            int weightSum = 0;
            for (Object obj : entries) {
                weightSum += getWeight((BaseRestoreEntry) obj);
            }
            // If every weight is 0, unitWeight falls back to 1 instead of dividing by zero, and
            // progress stays at 0.
            unitWeight = weightSum > 0 ? 100f / weightSum : 1f;
        } else {
            unitWeight = 1f;
        }
    }

    private boolean hasNextEntry() {
        // Compares against totalEntries captured in reset, not the list's current size.
        return entries != null && entries.size() > 0 && currentIndex + 1 < totalEntries;
    }

    private BaseRestoreEntry nextEntry() {
        if (hasNextEntry()) {
            currentIndex += 1;
            return (BaseRestoreEntry) entries.get(currentIndex);
        }
        return null;
    }

    private void restoreNext() {
        BaseRestoreEntry nextEntry = nextEntry();
        if (nextEntry != null) {
            currentEntry = nextEntry;
            currentEntry.setState(BaseRestoreEntry.RestoreState.READY_TO_RESTORE);

            if (callback != null) {
                float partialWeight = getWeight(currentEntry) * unitWeight;
                // Multiplying by 0.0f reports the new entry as starting at the progress already
                // reached.
                int p = (int) (progress + partialWeight * 0.0f);
                callback.onEntryUpdate(p, currentEntry, null, null);
            }

            currentEntry.setState(BaseRestoreEntry.RestoreState.RESTORING);
            boolean restored = false;
            // App entries take RestoreOptions carrying restoreType and enabled. Other entries take
            // RestoreEntryOptions carrying overwrite.
            if (nextEntry instanceof AppRestoreEntry) {
                RestoreOptions options = new RestoreOptions();
                options.path = backupPath;
                options.selected = restoreConfig.selected;
                options.restoreType = restoreConfig.restoreType;
                options.enabled = restoreConfig.enabled;
                restored = nextEntry.restore(context, options, this);
            } else {
                RestoreEntryOptions options = new RestoreEntryOptions();
                options.path = backupPath;
                options.selected = restoreConfig.selected;
                options.overwrite = restoreConfig.overwrite;
                restored = nextEntry.restore(context, options, this);
            }
            // A false return marks the entry failed and advances through requestRun here, without
            // counting it in completedEntries.
            if (!restored) {
                currentEntry.setState(BaseRestoreEntry.RestoreState.RESTORE_ERROR_OCCURRED);
                requestRun();
            }
        }
    }

    private void cancelRemaining() {
        BaseRestoreEntry entry;
        // Only entries after currentIndex are marked; the entry in progress keeps its own state.
        while ((entry = nextEntry()) != null) {
            entry.setState(BaseRestoreEntry.RestoreState.RESTORE_CANCELED);
        }
    }

    @Override
    public boolean onOperation(int event, int type, Object data) {
        if (currentEntry != null && (currentEntry instanceof OperationListener)) {
            // Operation events go to the current entry only if it implements OperationListener;
            // otherwise false is returned.
            return ((OperationListener) currentEntry).onOperation(event, type, data);
        }
        return false;
    }

    @Override
    public synchronized void pause() {
        super.pause();
        if (currentEntry != null) {
            // Pausing also calls cancel on the entry being restored.
            currentEntry.cancel();
        }
    }

    private ResultBean[] buildResults() {
        int entriesSize = entries != null ? entries.size() : 0;
        List<ResultBean> results = new ArrayList<ResultBean>(entriesSize);
        int failedCount = 0;
        // Each pass adds exactly one result, so at step i the list holds i items and add(i, ...)
        // appends; failed entries go in at failedCount instead, so [ok A, error B, ok C] becomes
        // [B, A, C].
        for (int i = 0; i < entriesSize; i++) {
            BaseRestoreEntry entry = (BaseRestoreEntry) entries.get(i);
            BaseRestoreEntry.RestoreState entryState = entry.getState();

            ResultBean result = new ResultBean();
            result.success = (entryState == BaseRestoreEntry.RestoreState.RESTORE_SUCCESSFUL);
            result.description = entry.getDescription();
            // Make result more readable
            if (entryState == BaseRestoreEntry.RestoreState.RESTORE_CANCELED) {
                result.message = context.getString(R.string.msg_result_canceled);
            } else if (entryState == BaseRestoreEntry.RestoreState.RESTORE_ERROR_OCCURRED) {
                result.message = context.getString(R.string.msg_result_data_corrupted);
                results.add(failedCount, result); // show corrupted entries first
                failedCount++;
                continue;
            } else if (entry.wasCancelled()) {
                result.message = context.getString(R.string.msg_result_canceled); // interrupted
                cancelled = true;
            }
            results.add(i, result);
        }
        return results.toArray(new ResultBean[results.size()]);
    }
}
