/*
 * Merges one source backup's sms.dat messages into the owning SmsBackupCategory's shared
 * smsEntries set and reports whether it added any.
 */
package com.evrotia.go.backup.pro.task;

import com.evrotia.go.backup.pro.data.BackupRecord;
import com.evrotia.go.backup.pro.data.BaseEntry;
import com.evrotia.go.backup.pro.model.BackupConstants;
import com.evrotia.go.backup.pro.model.ProgressCallback;
import com.evrotia.go.backup.pro.sms.ParamMap;
import com.evrotia.go.backup.pro.sms.SmsDataWriter;
import com.evrotia.go.backup.pro.appwidget.AppUtils;

import java.util.Iterator;
import java.util.Set;

class SmsMergeWorker extends MergeTask {
	final SmsBackupCategory owner;
	
	public SmsMergeWorker(SmsBackupCategory owner, BackupRecord target,
			BackupRecord source, ProgressCallback callback) {
		super(target, source, callback);
		this.owner = owner;
	}

	@Override
	public boolean execute() {
		boolean result = false;
		if (targetDir == null)
			return result;
		if (AppUtils.isEmpty(sourceDir.getEntries(BaseEntry.EntryType.TYPE_USER_SMS)))
			return result;

		// 取得数据
		Set entries = SmsDataWriter.readSmsEntries(sourceDir.getBackupDir() + "sms.dat", true,
				BackupConstants.getBackupTag());
		if (AppUtils.isEmpty(entries))
			return result;

		// When the shared set is empty, the source's set is taken over as it is, so later steps
		// add into that same object.
		if (AppUtils.isEmpty(owner.smsEntries)) {
			owner.smsEntries = entries;

			result = true;
		} else {
			ParamMap parameterMap;

			result = false;

			for (Iterator it = entries.iterator(); it.hasNext();) {
				parameterMap = (ParamMap) it.next();

				// Duplicates are judged by the set's contains. result turns true only when a
				// message is new, and the source set is cleared afterwards.
				if (!owner.smsEntries.contains(parameterMap)) {
					owner.smsEntries.add(parameterMap);

					result = true;
				}
			}
			entries.clear();
		}
		return result;
	}

	@Override
	public int getWeight() {
		return 30;
	}
}
