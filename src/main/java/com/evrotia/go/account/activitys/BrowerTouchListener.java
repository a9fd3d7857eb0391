/*
 * Closes the browser's top menu when a drag happens while the menu is shown, and clears menuShown
 * to match.
 */
package com.evrotia.go.account.activitys;

import android.view.MotionEvent;
import android.view.View;

class BrowerTouchListener implements View.OnTouchListener {

	final BrowerActivity activity;
	
	BrowerTouchListener(BrowerActivity browerActivity) {
		this.activity = browerActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only that move is consumed by returning true; every other touch returns false, so the
		// view handles it as usual.
		boolean flag = false;
		if ((view != null) && (event.getAction() == MotionEvent.ACTION_MOVE)
				&& (activity.topListView.isShown())) {
			activity.topListView.setVisibility(View.GONE);
			activity.menuShown = false;
			flag = true;
		}
		return flag;
	}

}
