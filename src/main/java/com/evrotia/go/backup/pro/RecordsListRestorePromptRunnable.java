/*
 * Shows a tap-to-restore hint popup below the first visible list row and records in preferences
 * that the hint has been shown. The popup is 82% of the display width and 120 pixels high.
 */
package com.evrotia.go.backup.pro;

import android.view.View;
import android.widget.PopupWindow;

class RecordsListRestorePromptRunnable implements Runnable {
    final RecordsListActivity activity;
    
    RecordsListRestorePromptRunnable(RecordsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PreferenceStore store = PreferenceStore.getInstance();
        
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // use first item in list as anchor
        View anchor = activity.listView.getChildAt(0);
        if (anchor != null) {
            PopupWindow popup = activity.createPromptPopup(activity.getString(R.string.prompt_tap_to_restore),
                    (int) (displayWidth * 0.82), 120, true);
            if (popup != null) {
                // Centres the popup under the anchor row. For example, a 600-pixel row with a
                // 492-pixel popup gives x = 54.
                int x = (anchor.getWidth() - popup.getWidth()) / 2;
                popup.showAsDropDown(anchor, x, 10);
                
                // The flag is set only when a popup was created, so a missing row or popup leaves
                // it unset for a later run.
                store.putBoolean2(activity, "has_shown_restore_prompt", true);
            }
        }
        
        // Removes any still-queued copies of this runnable from the handler.
        activity.handler.removeCallbacks(this);
    }
}
