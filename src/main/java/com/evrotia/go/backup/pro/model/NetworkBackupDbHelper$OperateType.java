/*
 * Maps each operation type to a stored int code and back again.
 */
package com.evrotia.go.backup.pro.model;

/** 操作类型：备份、恢复 */
public enum NetworkBackupDbHelper$OperateType {
	/** 备份 */
	OPERATE_BACKUP(1),
	/** 恢复 */
	OPERATE_RESTORE(2);
	/** 操作类型 */
	private int value;

	private NetworkBackupDbHelper$OperateType(int type) {
		value = type;
	}

	public int getOperateType() {
		return value;
	}

	/**
	 * Scans all constants in order. valueOf(2) gives OPERATE_RESTORE, and an unknown code such as
	 * 0 gives null instead of throwing.
	 */
	public static NetworkBackupDbHelper$OperateType valueOf(int recordType) {
		NetworkBackupDbHelper$OperateType[] recordTypes = NetworkBackupDbHelper$OperateType.values();
		for (NetworkBackupDbHelper$OperateType type : recordTypes) {
			if (type.value == recordType) {
				return type;
			}
		}
		return null;
	}
}
