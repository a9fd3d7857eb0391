/*
 * Maps each task state to an int code from 1 to 4 and back again.
 */
package com.evrotia.go.backup.pro.model;

/** 操作任务状态：未开始、已完成、失败、取消 */
public enum NetworkBackupDbHelper$TaskState {
	/** 未开始 */
	NOT_START(1),
	/** 完成 */
	FINISHED(2),
	/** 失败 */
	FAILED(3),
	/** 取消 */
	CANCELED(4);
	/** 任务状态 */
	private final int value;

	private NetworkBackupDbHelper$TaskState(int state) {
		this.value = state;
	}

	public int getTaskState() {
		return value;
	}

	/**
	 * Scans the constants in order. valueOf(3) gives FAILED, and a code outside 1 to 4 gives null,
	 * so callers must handle null.
	 */
	public static NetworkBackupDbHelper$TaskState valueOf(int recordState) {
		NetworkBackupDbHelper$TaskState[] recordStates = NetworkBackupDbHelper$TaskState.values();
		for (NetworkBackupDbHelper$TaskState state : recordStates) {
			if (state.value == recordState) {
				return state;
			}
		}
		return null;
	}
}
