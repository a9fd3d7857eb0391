/*
 * One step of a ContactsBackupTask: loads the source record's contacts with the owner's
 * loadContacts and merges them into the owner's shared set. It returns true only when that set
 * changed.
 */
package com.evrotia.go.backup.pro.task;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.lib.contacts.ContactEntry;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.Set;

class ContactsRestoreTask extends MergeTask {
    final ContactsBackupTask owner;

    public ContactsRestoreTask(final ContactsBackupTask owner, final BackupRecord desti, final BackupRecord source,
            final ProgressCallback callback) {
        super(desti, source, callback);
        this.owner = owner;
    }

    @Override
    public boolean execute() {
        boolean done = false;
        if (sourceDir == null) {
            return done;
        }
        final Set source = owner.loadContacts(sourceDir);
        if (!AppUtils.isEmpty(source)) {
            // An empty owner set is replaced by the loaded set itself. Otherwise contacts not
            // already contained are added one by one.
            if (AppUtils.isEmpty(owner.contacts)) {
                owner.contacts = source;
                done = true;
            } else {
                //  同步
                done = false;
                for (final ContactEntry entry : (Set<ContactEntry>) source) {
                    if (!owner.contacts.contains(entry)) {
                        owner.contacts.add(entry);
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
        // Fixed weight, regardless of the number of contacts.
        return 10;
    }

}
