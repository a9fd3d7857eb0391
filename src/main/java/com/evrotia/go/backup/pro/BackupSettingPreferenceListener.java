package com.evrotia.go.backup.pro;

import android.preference.Preference;

import java.util.Map;

class BackupSettingPreferenceListener implements Preference.OnPreferenceClickListener {

    final BackupSettingActivity activity;

    final boolean flag;

    BackupSettingPreferenceListener(BackupSettingActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Map<?, ?> accounts = activity.loadDropboxAccounts(
                activity.getApplicationContext(), 1);

        // Login is skipped only when flag is true and at least one account loads.
        if (accounts == null || accounts.isEmpty() || !flag) {
            activity.dropboxSync.login(activity);
        }
        return true;
    }

}
