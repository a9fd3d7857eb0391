/*
 * Preference click handler that asks the settings activity to submit its extra information and
 * reports the click as handled.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

class SettingClickListener implements Preference.OnPreferenceClickListener {

		final BackupSettingActivity activity;
		
		SettingClickListener( BackupSettingActivity activity ) {
			this.activity = activity;
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference) {

			activity.submitExtraInfo();

			return true;
		}
	}
