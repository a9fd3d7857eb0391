/*
 * Opens a database whose only schema is TaskTable, which records operation type, time, task type,
 * state, a path and four text fields for each task.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 网络统计数据库
 */
public class NetworkBackupDbHelper extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建任务表，记录任务的操作时间、状态
		try {
			// If execSQL throws, setTransactionSuccessful is skipped and the finally block's
			// endTransaction rolls the creation back. The exception itself is dropped.
			db.beginTransaction();
			String tableName = "TaskTable";
			String TASK_INFO_TABLE = "CREATE TABLE " + tableName + "(" + "_id" + " INTEGER PRIMARY KEY,"
					+ "operate_type" + " INTEGER," + "time" + " INTEGER," + "task_type" + " INTEGER," + "task_state"
					+ " INTEGER," + "path" + " TEXT," + "data1" + " TEXT," + "data2" + " TEXT," + "data3" + " TEXT,"
					+ "data4" + " TEXT" + ")";
			db.execSQL(TASK_INFO_TABLE);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	protected NetworkBackupDbHelper() {
		// The schema version is 1 and onUpgrade does nothing, so a higher version would leave the
		// existing table unchanged.
		super((Context) null, (String) null, (SQLiteDatabase.CursorFactory) null, 1);
	}
}
