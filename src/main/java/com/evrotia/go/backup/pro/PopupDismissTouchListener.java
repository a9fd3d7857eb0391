/*
 * Dismisses the given popup on any touch while it is showing.
 */
package com.evrotia.go.backup.pro;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupDismissTouchListener implements View.OnTouchListener {
    final RecordsListActivity activity;
    final PopupWindow popupWindow;
    
    PopupDismissTouchListener(RecordsListActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        
        // Returning true consumes every touch, even when no popup was showing, so the touched view
        // never handles it.
        return true;
    }
}
