/*
 * Merges the call logs of several source records into the target's encrypted call log file.
 * prepare loads the target's records into the shared callLogs set, and each CallLogRestoreTask
 * step adds its source's records to that set. When any step changed the set, combine rewrites the
 * file. It then stores the file name and record count in the data table row with mimetype 5 and
 * empties the set. writeCallLog serialises the set to a temporary file before copying it over the
 * target file.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.CallHistoryRestoreEntry;
import com.evrotia.go.backup.pro.data.AttributeMap;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry.EntryType;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.appwidget.FileKeys;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Set;

public class CallLogBackupTask extends CompositeTask {
    /**
     * Shared with the steps, which extend it or replace it. It stays null until it is loaded or
     * adopted.
     */
    Set<AttributeMap> callLogs = null;
    private BackupDatabase database;

    /**
     * Built from targetDir in the constructor, so the task needs a non-null target record.
     */
    private File encryptedFile = null;

    public CallLogBackupTask(final BackupRecord desti, final BackupDatabase database, final ProgressCallback callback) {
        super(desti, callback);
        encryptedFile = new File(targetDir.getBackupDir(), "CallLog.encrypt");
        this.database = database;
    }

    @Override
    protected MergeTask createStep(final BackupRecord source) {
        return new CallLogRestoreTask(this, targetDir, source, callback);
    }

    @Override
    protected boolean accepts(final BackupRecord source) {
        //  目录不同
        final String destiKey = FileKeys.keyOf(callLogFileOf(targetDir));
        // Sources without a key are refused. So are sources keyed like the target or like a step
        // already added, which means a file is merged at most once.
        final String sourceKey = FileKeys.keyOf(callLogFileOf(source));
        if (sourceKey == null) {
            return false;
        }
        if (!TextUtils.equals(destiKey, sourceKey)) {
            String taskKey = null;
            for (final MergeTask task : subTasks) {
                taskKey = FileKeys.keyOf(callLogFileOf(task.sourceDir));
                if (TextUtils.equals(taskKey, sourceKey)) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    private File callLogFileOf(final BackupRecord rec) {
        if (rec == null) {
            return null;
        }
        return new File(rec.getBackupDir(), "CallLog.encrypt");

    }

    @Override
    protected void prepare() {
        // Loaded only when the target lists call-history entries. Otherwise the first step that
        // has records adopts its set.
        if (targetDir != null && !AppUtils.isEmpty(targetDir.getEntries(EntryType.TYPE_USER_CALL_HISTORY))) {
            callLogs = CallHistoryRestoreEntry.load(encryptedFile, true, BackupConstants.getBackupTag());
        }
    }

    @Override
    protected boolean combine(final boolean[] states) {

        boolean done = true;

        boolean dirtied = false;
        // Any step that returned true marks the set as changed. With no change the file is not
        // rewritten, but the count is still stored.
        if (states != null) {
            for (final boolean state : states) {
                if (state) {
                    dirtied = true;
                    break;
                }
            }
        }
        if (dirtied && !writeCallLog(callLogs, encryptedFile)) {
            // The file keeps its old call logs, so the stored count stays as it was.
            clearCallLogs();
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("date1", encryptedFile.getName());
        // The set stays null when neither the target nor any source had call logs.
        values.put("date2", callLogs == null ? 0 : callLogs.size());
        // Update first and add the mimetype column for an insert only when no row matched.
        final int count = database.update("data", values, "mimetype=5",
                                           null);
        if (count == 0) {
            values.put("mimetype", 5);
            done = database.insert("data", values);

        }

        // Cleared only after its size was stored.
        clearCallLogs();

        return done;

    }

    // //////////////////Private methods

    private void clearCallLogs() {
        if (callLogs != null) {
            callLogs.clear();
        }
    }

    /**
     * 写数据
     */
    public static boolean writeCallLog(final Set<AttributeMap> entries, final File file) {
        // Writes an int record count, then for each record an int pair count followed by each key
        // and value as modified UTF-8, with null values written as empty strings. The data goes to
        // calllog.temp beside the file and is copied over it through AppUtils.copyFile with the
        // backup tag. The temp file is removed whatever the outcome. A null set or file, or any
        // exception such as a string too long for writeUTF, gives false.
        boolean done = false;
        AttributeMap entryMap = null;

        if (entries != null && file != null) {
            File temp = null;
            FileOutputStream out = null;
            DataOutputStream dataOutput = null;
            try {
                // Any leftover temp file is deleted first, so the append mode below starts from an
                // empty file.
                temp = new File(file.getParent(), "calllog.temp");
                if (temp.exists()) {
                    temp.delete();
                }

                out = new FileOutputStream(temp, true);
                dataOutput = new DataOutputStream(out);
                dataOutput.writeInt(entries.size());
                Iterator<String> keys = null;
                String key = null;
                String value = null;

                for (final AttributeMap map : entries) {
                    entryMap = map;
                    dataOutput.writeInt(entryMap.size());
                    keys = entryMap.keys().iterator();
                    if (keys != null) {
                        while (keys.hasNext()) {
                            key = keys.next();
                            value = entryMap.get(key);
                            value = value == null ? "" : value;
                            dataOutput.writeUTF(key);
                            dataOutput.writeUTF(value);
                        }
                    }

                }

                done = true;

            } catch (final Exception e) {
                e.printStackTrace();
                done = false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (dataOutput != null) {
                        dataOutput.close();
                    }

                } catch (final Exception e) {

                }

            }
            if (done) {
                // The target file is touched only after the whole set was written.
                done = AppUtils.copyFile(temp, file, BackupConstants.getBackupTag());
            }
            if (temp != null && temp.exists()) {
                temp.delete();
            }

        }
        return done;

    }

    @Override
    public String getTitle(final Context context) {
        if (context != null) {
            return context.getString(R.string.call_log);
        } else {
            return super.getTitle(context);
        }
    }

}
