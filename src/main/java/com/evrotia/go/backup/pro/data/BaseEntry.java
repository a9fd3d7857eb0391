/*
 * Gives every entry its abstract identity, size and type queries, plus shared selection and icon
 * state. Subclasses load icons in loadIcon, set isLoadingIcon around the work and store the result
 * through setIcon.
 */
package com.evrotia.go.backup.pro.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Base of every backup and restore entry shown in a record's groups: its type, selection flag and
 * icon.
 */
public abstract class BaseEntry {

	public enum EntryType {
		TYPE_USER_CONTACTS, TYPE_USER_SMS, TYPE_USER_MMS, TYPE_USER_CALL_HISTORY, TYPE_USER_GOLAUNCHER_SETTING,
		TYPE_USER_DICTIONARY, TYPE_USER_APP, TYPE_SYSTEM_APP, TYPE_SYSTEM_WIFI, TYPE_SYSTEM_LAUNCHER_DATA
	}

	private boolean selected = false;

	private Drawable icon = null;

	/**
	 * Set by setIcon even when the icon is null, so it records that loading was tried, not that an
	 * icon exists.
	 */
	private boolean iconInited = false;

	protected boolean isLoadingIcon = false;

	public abstract int getId();

	public abstract boolean isNeedRootAuthority();

	public abstract String getDescription();

	public abstract long getSpaceUsage();

	public abstract boolean loadIcon(Context context);

	public abstract EntryType getType();

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The icon loaded so far; null until loadIcon has run.
	 */
	public Drawable getIcon(Context context) {
		// The context is not used.
		return icon;
	}

	public boolean isIconIniting() {
		return isLoadingIcon;
	}

	public boolean hasIconInited() {
		return iconInited;
	}

	protected void setIcon(Drawable icon) {
		this.icon = icon;
		iconInited = true;
	}
}
