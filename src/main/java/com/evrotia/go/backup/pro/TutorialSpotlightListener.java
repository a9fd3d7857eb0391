/*
 * When the spotlight is tapped, finishes the tutorial with RESULT_OK and an intent whose boolean
 * extra key_spotlight_click is true. The close handler sets no result, so the caller can tell a
 * spotlight tap apart from a plain close.
 */
package com.evrotia.go.backup.pro;

import android.app.Activity;
import android.content.Intent;

import com.evrotia.go.backup.pro.selfdef.ui.SpotlightClickListener;

class TutorialSpotlightListener implements SpotlightClickListener {

    final TutorialActivity activity;

    TutorialSpotlightListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpotlightClick(int x, int y) {
        Intent intent = new Intent();
        intent.putExtra("key_spotlight_click", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
