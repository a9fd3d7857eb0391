/*
 * Keeps usage counters, flags and the generated device id in the private "stat_pref" shared
 * preferences file, and reads them back for the statistics report. One lazily created instance
 * serves all callers. Every write commits synchronously and returns whether the commit succeeded.
 * Readers fall back to a fixed default when the key is absent. Some methods return a default on a
 * null Context while others throw IllegalArgumentException, so callers must know which kind they
 * use.
 */
package com.evrotia.go.backup.pro.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.go.backup.pro.appwidget.AppUtils;

public class StatisticsDataManager {

	/**
	 * Ordinals, not names, are stored and reported (FALSE 0, TRUE 1, DISABLE 2, UNKNOWN 3), so
	 * reordering the constants changes the meaning of saved and uploaded values.
	 */
	public enum FunctionState {
		FALSE, TRUE, DISABLE, UNKNOWN
	}

	private static StatisticsDataManager instance = null;

	private StatisticsDataManager() {
		super();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized StatisticsDataManager getInstance() {
		if (instance == null) {
			instance = new StatisticsDataManager();
		}
		return instance;
	}

	/**
	 * Returns null for a null Context; the public writers check the Context first, so they never
	 * reach this null.
	 */
	private SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences.Editor editor = null;
		if (context != null) {
			editor = getPreferences(context).edit();
		}
		return editor;
	}

	private SharedPreferences getPreferences(Context context) {
		SharedPreferences settings = null;
		if (context != null) {
			settings = context.getSharedPreferences("stat_pref", Context.MODE_PRIVATE);
		}
		return settings;
	}

	/**
	 * Read-modify-write: an absent key counts as 0, so a stored 3 with value 2 commits 5, and a
	 * first call with value 2 commits 2.
	 */
	public boolean incrementInt(Context context, String key, int value) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		SharedPreferences settings = getPreferences(context);
		int savedValue = settings.getInt(key, 0);
		savedValue += value;
		return getEditor(context).putInt(key, savedValue).commit();
	}

	public boolean putInt(Context context, String key, int value) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		return getEditor(context).putInt(key, value).commit();
	}

	public boolean putBoolean(Context context, String key, boolean value) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		return getEditor(context).putBoolean(key, value).commit();
	}

	public boolean putString(Context context, String key, String value) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		return getEditor(context).putString(key, value).commit();
	}

	public String getDeviceId(Context context) {
		if (context != null) {
			return getPreferences(context).getString("device_id", null);
		} else {
			return null;
		}
	}

	public int getMenuBatchDelete(Context context) {
		if (context != null) {
			return getPreferences(context).getInt("menu_batch_delete", 0);
		} else {
			return 0;
		}
	}

	public int getSettingBatchDelete(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		return getPreferences(context).getInt("setting_batch_delete", 0);
	}

	public boolean isMergeContacts(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		return getPreferences(context).getBoolean("merge_contacts", true);
	}

	public boolean isContactsBackupSetting(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		return getPreferences(context).getBoolean(
				"contacts_backup_setting", true);
	}

	/**
	 * A missing key or a stored UNKNOWN is resolved through AppUtils.isEnabled to TRUE or DISABLE,
	 * so UNKNOWN is never returned; the resolved value is not written back. A stored int outside
	 * 0..3 makes the array lookup throw.
	 */
	public FunctionState getBrAppDataState(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		int brAppDataState = getPreferences(context).getInt("state_br_app_data",
				FunctionState.UNKNOWN.ordinal());
		if (brAppDataState == FunctionState.UNKNOWN.ordinal()) {
			if (AppUtils.isEnabled(context)) {
				brAppDataState = FunctionState.TRUE.ordinal();
			} else {
				brAppDataState = FunctionState.DISABLE.ordinal();
			}
		}
		return FunctionState.values()[brAppDataState];
	}

	/**
	 * Same resolution as getBrAppDataState, applied to the "state_silent_restore" key.
	 */
	public FunctionState getSilentRestoreState(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("invalid context!");
		}
		int silentRestoreState = getPreferences(context).getInt(
				"state_silent_restore", FunctionState.UNKNOWN.ordinal());
		if (silentRestoreState == FunctionState.UNKNOWN.ordinal()) {
			if (AppUtils.isEnabled(context)) {
				silentRestoreState = FunctionState.TRUE.ordinal();
			} else {
				silentRestoreState = FunctionState.DISABLE.ordinal();
			}
		}
		return FunctionState.values()[silentRestoreState];
	}

	public boolean isGoIntoRootIntro(Context context) {
		if (context != null) {
			return getPreferences(context).getBoolean("go_into_root_intro",
					false);
		} else {
			return false;
		}
	}

	public boolean isHasCheckedUpdate(Context context) {
		if (context != null) {
			return getPreferences(context).getBoolean("has_checked_update",
					false);
		} else {
			return false;
		}
	}
}
