/*
 * Collects the entries of one backup run in EntryGroupStore's groups and fixes, at creation, the
 * folder the run writes to. getSize totals the entries, and sortAppGroup orders the app group
 * after AppInfoLoader fills it. The listener set here is the one that cancel drops.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;

import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds backup entries grouped by name, and fixes the folder each backup is written to; only
 * BaseBackupEntry items are stored.
 */
public class BackupableRecord extends EntryGroupStore {

    private static String TAG = "BackupableRecord";

    private String recordName = null;
    ProgressCallback listener = null;
    /**
     * Declared before backupPath, so it is already set when backupPath's initializer calls
     * getDate, because field initializers run in textual order.
     */
    private Date date = new Date();
    /**
     * Computed once at construction from the record's date, so the folder name has the form
     * year-month-day_hour-minute-second and does not change later.
     */
    private String backupPath = AppUtils.getBackupRootPath()
            + BackupConstants.appName + File.separator
            + BackupConstants.allBackupName + File.separator
            + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(getDate());

    public BackupableRecord(Context context) {
        super(context);
    }

    @Override
    public Date getDate() {
        // A call made before the field initializers run would see null, so a date is created then.
        if (date == null) {
            date = new Date();
        }
        return date;
    }

    @Override
    protected boolean acceptsEntry(BaseEntry entry) {
        return entry instanceof BaseBackupEntry;
    }

    @Override
    public long getSize() {
        // Sums the usage of every entry in every group; an empty record gives 0.
        long space = 0;
        List entries;
        for (Iterator iter = iterateEntries(); iter.hasNext();) {
            // Each item from iterateEntries is one group's list of entries.
            entries = (List) iter.next();
            for (Iterator iterator2 = entries.iterator(); iterator2.hasNext();) {
                BaseEntry entry = (BaseEntry) iterator2.next();
                space += entry.getSpaceUsage();
            }
        }

        return space;
    }

    public String getBackupPath() {
        return backupPath;
    }

    /**
     * Synchronized because the AppInfoLoader thread calls it after loading; it does nothing if
     * "group_app" is missing.
     */
    public synchronized void sortAppGroup() {
        Object object = getGroup("group_app");
        if (object instanceof List<?>) {
            // Sorts the group's list in place while holding the record's lock; readers of the list
            // that don't take that lock are not covered.
            Collections.sort((List) object, new AppNameComparator());
        }
    }

    /**
     * A discarded record stops notifying its listener.
     */
    public void cancel() {
        listener = null;
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;

    }

    /**
     * Loading runs on a separate thread and returns at once; a null context starts nothing.
     */
    public void loadAppInfo(Context context) {
        if (context != null) {
            // Every call starts a new loader thread, so calling twice runs two loads.
            new AppInfoLoader(this, context.getPackageManager()).start();
        }
    }

}
