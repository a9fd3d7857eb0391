/*
 * Maps each kind of backed-up data to an int code from 1 to 9 and back again.
 */
package com.evrotia.go.backup.pro.model;

/** 任务类型 */
public enum NetworkBackupDbHelper$TaskType {
	/** 短信 */
	TASK_SMS(1),
	/** 彩信 */
	TASK_MMS(2),
	/** 通讯录 */
	TASK_CONTACT(3),
	/** 通话记录 */
	TASK_CALLLOG(4),
	/** 用户自定义字典 */
	TASK_USER_DICTIONARY(5),
	/** WiFi配置 */
	TASK_WIFI(6),
	/** Go桌面数据及设置 */
	TASK_GOLAUNCHER_SETTING(7),
	/** 大屏桌面数据 */
	TASK_LAUNCHER_DATA(8),
	/** 应用 */
	TASK_APP(9),
	;

	/** 任务类型 */
	private final int value;

	private NetworkBackupDbHelper$TaskType(int type) {
		this.value = type;
	}

	public int getTaskType() {
		return value;
	}

	/**
	 * Overloads the built-in valueOf(String) with a lookup by int. valueOf(9) gives TASK_APP, and
	 * 0 or 10 gives null.
	 */
	public static NetworkBackupDbHelper$TaskType valueOf(int recordType) {
		NetworkBackupDbHelper$TaskType[] recordTypes = NetworkBackupDbHelper$TaskType.values();
		for (NetworkBackupDbHelper$TaskType type : recordTypes) {
			if (type.value == recordType) {
				return type;
			}
		}
		return null;
	}
}
