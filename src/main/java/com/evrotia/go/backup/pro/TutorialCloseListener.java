/*
 * View click handler that closes the tutorial activity with finish and sets no result.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class TutorialCloseListener implements View.OnClickListener {

    final TutorialActivity activity;

    TutorialCloseListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
