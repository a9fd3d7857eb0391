/*
 * Preference click handler that calls the settings activity's sendFeedback and returns true, so
 * the click counts as handled.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	final BackupSettingActivity activity;
	
	SettingsPreferenceClickListener(BackupSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.sendFeedback();
		return true;
	}

}
