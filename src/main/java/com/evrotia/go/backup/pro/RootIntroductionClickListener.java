/*
 * Preference click handler that opens the root introduction screen with an explicit intent and
 * returns true to mark the click handled.
 */
package com.evrotia.go.backup.pro;

import android.content.Intent;
import android.preference.Preference;

class RootIntroductionClickListener implements Preference.OnPreferenceClickListener {
	
	final BackupSettingActivity activity;
	
	RootIntroductionClickListener( BackupSettingActivity activity ) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick( Preference preference ) {
		Intent intent = new Intent( activity, RootIntroductionActivity.class );
		activity.startActivity( intent );
		return true;
	}
}
