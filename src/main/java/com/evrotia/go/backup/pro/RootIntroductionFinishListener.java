/*
 * View click handler that closes the root introduction activity with finish, without setting a
 * result.
 */
package com.evrotia.go.backup.pro;

import android.view.View;

class RootIntroductionFinishListener implements View.OnClickListener {

    final RootIntroductionActivity activity;

    RootIntroductionFinishListener(RootIntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
