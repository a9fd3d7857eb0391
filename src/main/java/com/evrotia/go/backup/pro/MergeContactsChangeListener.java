/*
 * Handles the duplicate-contacts toggle by saving the new boolean under the discard-duplicates key
 * and recording it as the merge-contacts statistic. It returns true so the change is accepted.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

class MergeContactsChangeListener implements Preference.OnPreferenceChangeListener {

	final BackupSettingActivity activity;
	
	MergeContactsChangeListener( BackupSettingActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue ) {
		activity.settingsHelper.putBoolean2( 
				activity, "discard_duplicate_contacts", (Boolean) newValue);						
		activity.statisticsManager.putBoolean( 
				activity, "merge_contacts", (Boolean) newValue);
		return true;
	}
}
