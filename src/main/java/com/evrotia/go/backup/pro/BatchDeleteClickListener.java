/*
 * Preference click handler that opens the batch delete records screen and then adds one to the
 * batch-delete counter in the statistics singleton. It returns true to mark the click handled.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;

class BatchDeleteClickListener implements Preference.OnPreferenceClickListener {

	final BackupSettingActivity activity;

	BatchDeleteClickListener( BackupSettingActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick( Preference preference ) {
		activity.openDeleteRecords();
		// 批量删除统计
		StatisticsDataManager.getInstance().incrementInt(
				activity, "setting_batch_delete", 1 );
		return true;
	}
}
