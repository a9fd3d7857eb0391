/*
 * On a click, first tries to open a market details URI. If no market app takes it, downloads an
 * APK from a URL read from a system property, which has a built-in fallback. In both cases it then
 * finishes the activity.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

import com.evrotia.go.backup.pro.net.version.UpdateNotifier;

class PromotionClickListener implements View.OnClickListener {
    final PromotionActivity activity;
    
    PromotionClickListener(PromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!UpdateNotifier.openInMarket(activity, "market://details?id=com.evrotia.go.backup.ex")) {
            // no market app found, download directly
            UpdateNotifier.downloadApk(activity,
                    System.getProperty("gobackup.promotion.url", "https://127.0.0.1:18803/soft/backup.apk"));
        }
        
        activity.finish();
    }
}
