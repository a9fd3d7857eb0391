package com.evrotia.go.account.activitys;

import android.app.Activity;
import android.content.res.Resources;

public class GAccountBaseActivity extends Activity
{

	protected int getStringResId(String s) {
		return this.getResId(s, "string");
	}

	protected int getIdResId(String s) {
		return this.getResId(s, "id");
	}

	protected int getDrawableResId(String s) {
		return this.getResId(s, "drawable");
	}
	
	protected int getLayoutResId(String s) {
		return this.getResId(s, "layout");
	}
	
	private int getResId(String s, String resType) {
		Resources resources = this.getResources();
		return resources.getIdentifier(s, resType, this.getPackageName());
	}
}
