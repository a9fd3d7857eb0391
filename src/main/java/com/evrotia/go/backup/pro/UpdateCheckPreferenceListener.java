/*
 * On a preference click, starts an update check through UpdateNotifier, shows its notification,
 * and records has_checked_update as true in the statistics data. Returning true marks the click as
 * handled.
 */
package com.evrotia.go.backup.pro;

import android.preference.Preference;

import com.evrotia.go.backup.pro.net.version.UpdateNotifier;
import com.evrotia.go.backup.pro.statistics.StatisticsDataManager;

class UpdateCheckPreferenceListener implements Preference.OnPreferenceClickListener {

    final BackupSettingActivity activity;

    UpdateCheckPreferenceListener(BackupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        UpdateNotifier.getInstance().checkUpdate(activity, false);
        UpdateNotifier.showNotification(activity);
        StatisticsDataManager.getInstance().putBoolean(activity,
                "has_checked_update", true);
        return true;
    }

}
