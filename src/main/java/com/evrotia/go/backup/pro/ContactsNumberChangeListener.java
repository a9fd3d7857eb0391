/*
 * Handles the contacts-with-number toggle by saving the new boolean through the settings helper
 * and mirroring it into the statistics manager. It returns true so the preference keeps the value.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

class ContactsNumberChangeListener implements Preference.OnPreferenceChangeListener {
	
	final BackupSettingActivity activity;
	
	ContactsNumberChangeListener( BackupSettingActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceChange( Preference preference, Object newValue ) {
		// newValue must be a Boolean, since any other type fails the cast.
		activity.settingsHelper.putBoolean2( activity, "only_backup_contact_has_number", (Boolean) newValue);
		activity.statisticsManager.putBoolean( 
				activity, "contacts_backup_setting", (Boolean) newValue);
		return true;
	}
}
