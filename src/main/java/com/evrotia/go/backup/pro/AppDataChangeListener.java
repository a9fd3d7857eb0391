/*
 * Handles the app-data toggle on the backup settings screen. It saves the new boolean through the
 * activity's settings helper, records the choice as a statistic, and accepts the change.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;

class AppDataChangeListener implements Preference.OnPreferenceChangeListener {

	final BackupSettingActivity activity;
	
	AppDataChangeListener( BackupSettingActivity activity ) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.settingsHelper.putBoolean2( activity, "should_backup_restore_app_data", (Boolean) newValue);	
		StatisticsDataManager.FunctionState state = 
				( (Boolean) newValue ) ? StatisticsDataManager.FunctionState.TRUE : StatisticsDataManager.FunctionState.FALSE;
		// Stores the enum ordinal, so the recorded number is TRUE's or FALSE's declaration
		// position; reordering FunctionState would change the stored values.
		activity.statisticsManager.putInt( activity, "state_br_app_data", state.ordinal());
		return true;
	}//end onPreferenceChange

}
