/*
 * Exports each valid backup record to the database on a background thread while MainActivity shows
 * a progress dialog. onPreExecute fetches the records on the UI thread and sizes the dialog by
 * their count. doInBackground publishes 1-based progress after each export. onPostExecute empties
 * the list, closes the dialog and refreshes the operation panel.
 */
package com.evrotia.go.backup.pro;

import android.os.AsyncTask;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.List;

/**
 * Used by MainActivity.
 */
class MainLoadTask extends AsyncTask<Void, Integer, Boolean> {

    final MainActivity activity;

    List<BackupRecord> records = null;

    MainLoadTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        records = activity.backupManager.getValidBackups();
        activity.showOldBackupDialog(records.size());
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        // An empty list returns false, yet onPostExecute still closes the dialog and refreshes the
        // panel.
        if (AppUtils.isEmpty(records)) {
            return false;
        }

        final int numRecords = records.size();
        for (int i = 0; i < numRecords; i++) {
            final BackupRecord record = records.get(i);
            record.exportToDatabase();
            publishProgress(i + 1);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        activity.updateOldBackupProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        records.clear();
        activity.dismissOldBackupDialog();
        activity.refreshOperationPanel();
    }
}
