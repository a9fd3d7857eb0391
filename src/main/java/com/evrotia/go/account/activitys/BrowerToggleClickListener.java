/*
 * Opens or closes the browser's top menu on each tap, keeping the menuShown flag and the list's
 * visibility in step so that other listeners can rely on the flag.
 */
package com.evrotia.go.account.activitys;

import android.view.View;

class BrowerToggleClickListener implements View.OnClickListener {

	final BrowerActivity activity;
	
	BrowerToggleClickListener(BrowerActivity browerActivity) {
		this.activity = browerActivity;
	}

	@Override
	public void onClick(View view) {
		if (activity.menuShown) {
			activity.topListView.setVisibility(View.GONE);
			activity.menuShown = false;

		} else {
			activity.menuShown = true;
			activity.topListView.setVisibility(View.VISIBLE);
		}
	}

}
