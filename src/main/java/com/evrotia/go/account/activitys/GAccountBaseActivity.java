/*
 * Resolves resource ids by name at runtime through Resources.getIdentifier in the app's own
 * package. The four typed helpers differ only in the resource type they pass, and a name that
 * isn't found yields 0.
 */
package com.evrotia.go.account.activitys;

import android.app.Activity;
import android.content.res.Resources;

public class GAccountBaseActivity extends Activity
{

	protected int getStringResId(String name) {
		return this.getResId(name, "string");
	}

	protected int getIdResId(String name) {
		return this.getResId(name, "id");
	}

	protected int getDrawableResId(String name) {
		return this.getResId(name, "drawable");
	}
	
	protected int getLayoutResId(String name) {
		return this.getResId(name, "layout");
	}
	
	private int getResId(String name, String resType) {
		Resources resources = this.getResources();
		return resources.getIdentifier(name, resType, this.getPackageName());
	}
}
