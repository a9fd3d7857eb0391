/*
 * Adds one source backup's user dictionary words to the owning category's shared entries set and
 * reports whether any were new.
 */
package com.evrotia.go.backup.pro.task;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.UserDictionaryRestoreEntry;
import com.evrotia.go.backup.pro.data.PackageKey;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.Iterator;
import java.util.Set;

//按字典去重
class UserDictionaryMergeWorker extends MergeTask {
	final UserDictionaryBackupCategory owner;

	public UserDictionaryMergeWorker(UserDictionaryBackupCategory owner,
			BackupRecord target, BackupRecord source,
			ProgressCallback callback) {
		super(target, source, callback);
		this.owner = owner;
	}

	@Override
	public boolean execute() {
		boolean result = false;
		if (sourceDir == null)
			return result;
		Set entries = UserDictionaryRestoreEntry
				.readEntries(UserDictionaryRestoreEntry.getDataFileByPath(sourceDir.getBackupDir()));
		if (AppUtils.isEmpty(entries))
			return result;
		// An empty shared set takes over the source's set itself. Otherwise each PackageKey
		// missing from the shared set is added, and result is true only when at least one was, so
		// a source whose words are all known reports false.
		if (AppUtils.isEmpty(owner.entries)) {
			owner.entries = entries;

			result = true;
		} else {
			PackageKey pk;
			result = false;
			for (Iterator it = entries.iterator(); it.hasNext();) {
				pk = (PackageKey) it.next();

				if (!owner.entries.contains(pk)) {
					owner.entries.add(pk);

					result = true;
				}
			}
			entries.clear();
		}

		return result;
	}

	@Override
	public int getWeight() {
		return 5;
	}
}
