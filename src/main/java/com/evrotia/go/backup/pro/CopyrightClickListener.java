package com.evrotia.go.backup.pro;

import android.app.AlertDialog;
import android.preference.Preference;

class CopyrightClickListener implements Preference.OnPreferenceClickListener {

	final BackupSettingActivity activity;

	CopyrightClickListener( BackupSettingActivity activity ) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick( Preference preference ) {
		new AlertDialog.Builder( activity )
			.setTitle( R.string.copyright )
			.setMessage( R.string.copyright_detail )
			.setPositiveButton( R.string.ok, null )
			.show();
		// Returning true tells the preference framework that the click was handled.
		return true;
	}
}
