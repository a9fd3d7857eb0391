/*
 * Merges the contacts of several source records into the target's contacts file. prepare loads the
 * target's contacts into the shared contacts set, and each ContactsRestoreTask step adds its
 * source's contacts. When any step changed the set, combine writes it as a vCard file through a
 * temporary file. It then stores the file name and contact count in the data table row with
 * mimetype 4 and empties the set.
 */
package com.evrotia.go.backup.pro.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evrotia.go.backup.pro.R;
import com.evrotia.go.backup.pro.data.ContactsBackupEntry;
import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.ContactsRestoreEntry;
import com.evrotia.go.backup.pro.lib.contacts.VcardContactManager;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.BackupDatabase;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;
import com.evrotia.go.backup.pro.appwidget.FileKeys;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ContactsBackupTask extends CompositeTask {
    /**
     * Raw set shared with the steps, which treat its elements as ContactEntry and may replace the
     * set.
     */
    Set contacts = null;

    /**
     * Set only when the target record is non-null.
     */
    private File contactsFile;
    private BackupDatabase database;
    private Context context = null;

    public ContactsBackupTask(final Context context, final BackupRecord desti, final BackupDatabase database,
            final ProgressCallback callback) {
        super(desti, callback);
        this.context = context;
        this.database = database;

        if (targetDir != null) {
            contactsFile = new File(targetDir.getBackupDir(), ContactsBackupEntry.CONTACTS_FILE);
        }
    }

    @Override
    protected boolean accepts(final BackupRecord source) {
        // Keys come from each record's contacts directory. Two null keys count as equal under
        // TextUtils.equals, so a source without a key is refused when the target or an added step
        // also has none.
        final String destinationKey = FileKeys.keyOf(getContactsDir(targetDir));
        final String sourceKey = FileKeys.keyOf(getContactsDir(source));
        if (!TextUtils.equals(destinationKey, sourceKey)) {
            String taskKey = null;
            for (final MergeTask task : subTasks) {
                taskKey = FileKeys.keyOf(getContactsDir(task.sourceDir));
                if (TextUtils.equals(taskKey, sourceKey)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected MergeTask createStep(final BackupRecord source) {
        return new ContactsRestoreTask(this, targetDir, source, callback);
    }

    @Override
    protected void prepare() {
        // Never left null, so a step that finds it empty adopts its source set.
        contacts = loadContacts(targetDir);
        if (contacts == null) {
            contacts = new HashSet();
        }
    }

    @Override
    protected boolean combine(final boolean[] states) {

        boolean done = false;
        boolean dirtied = false;
        if (states != null) {
            for (final boolean state : states) {
                if (state) {
                    dirtied = true;
                    break;
                }
            }
        }
        // Without a change the file is left as it is, but the count is still stored.
        if (dirtied) {
            done = saveContacts();
        } else {
            done = true;
        }

        // A failed save keeps the contacts file, and its stored count stays as it was.
        if (done) {
            //  保存联系人数量到Data表中
            ContentValues values = new ContentValues();
            values.put("date1", contactsFile.getName());
            // The size after merging.
            values.put("date2", contacts.size());
            final int count = database.update("data", values, "mimetype=4",
                                               null);
            if (count == 0) {
                values.put("mimetype", 4);
                done = database.insert("data", values);
            }

        }
        // Emptied on every path, after the count was read.
        clearContacts();
        return done;

    }

    private File getContactsDir(final BackupRecord rec) {
        if (rec == null) {
            return null;
        } else {
            return ContactsRestoreEntry.getContactsDir(new File(rec.getBackupDir()));
        }
    }

    private File getContactsFile(final BackupRecord rec) {
        if (rec == null) {
            return null;
        } else {
            return ContactsRestoreEntry.getContactsFile(rec.getBackupDir());
        }
    }

    /**
     * Used for the target in prepare and for each source by the steps.
     */
    final Set loadContacts(final BackupRecord rec) {
        // getContactsFile gives a decrypted temporary copy, removed once read.
        final File vcf = getContactsFile(rec);
        final Set set = VcardContactManager.loadContactSet(vcf);
        if (vcf != null) {
            vcf.delete();
        }
        return set;
    }

    /**
     * An empty set writes nothing and returns true. Whether contacts.temp exists decides if the
     * write worked. The temp file is then copied over the contacts file through AppUtils.copyFile
     * with the backup tag and removed either way.
     */
    private boolean saveContacts() {
        boolean done = true;
        if (!AppUtils.isEmpty(contacts)) {
            final File temp = new File(targetDir.getBackupDir(), "contacts.temp");
            VcardContactManager.writeVcardFile(contacts, temp);
            if (temp.exists()) {
                done = AppUtils.copyFile(temp, contactsFile, BackupConstants.getBackupTag());
            } else {
                done = false;
            }
            //  删除文件
            if (temp.exists()) {
                temp.delete();
            }
        }
        return done;
    }

    private void clearContacts() {
        if (contacts != null) {
            contacts.clear();
        }
    }

    @Override
    public String getTitle(final Context context) {
        if (context != null) {
            return context.getString(R.string.contacts);
        } else {
            return super.getTitle(context);
        }
    }

}
