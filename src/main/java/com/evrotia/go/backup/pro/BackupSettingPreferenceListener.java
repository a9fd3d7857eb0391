/*
 * On a preference click, loads the stored Dropbox accounts and may start a Dropbox login from the
 * settings activity. Returning true marks the click as handled, so no default preference action
 * follows.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

import java.util.Map;

class BackupSettingPreferenceListener implements Preference.OnPreferenceClickListener {

    final BackupSettingActivity activity;

    /**
     * Fixed at construction; when false, every click starts a login no matter which accounts
     * exist.
     */
    final boolean linked;

    BackupSettingPreferenceListener(BackupSettingActivity activity, boolean linked) {
        this.activity = activity;
        this.linked = linked;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Map<?, ?> accounts = activity.loadDropboxAccounts(
                activity.getApplicationContext(), 1);

        // Login is skipped only when linked is true and at least one account loads.
        if (accounts == null || accounts.isEmpty() || !linked) {
            activity.dropboxSync.login(activity);
        }
        return true;
    }

}
