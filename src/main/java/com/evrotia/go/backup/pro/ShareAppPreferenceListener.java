/*
 * Preference click handler that calls UpdateNotifier.shareApp with the settings activity and a
 * null second argument. It returns true, so the preference takes no default action.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

import com.evrotia.go.backup.pro.net.version.UpdateNotifier;

class ShareAppPreferenceListener implements Preference.OnPreferenceClickListener {

    final BackupSettingActivity activity;

    ShareAppPreferenceListener(BackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        UpdateNotifier.shareApp(activity, null);
        return true;
    }

}
