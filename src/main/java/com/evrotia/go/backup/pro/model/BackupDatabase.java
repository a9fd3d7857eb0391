/*
 * SQLiteOpenHelper for a backup's own database. onCreate builds a fresh file by running the create
 * step, creating app_table and then running the upgrade step. That way a new file ends with the
 * same schema as an upgraded one. The data methods each call getWritableDatabase, so the first
 * call opens the file and creates or upgrades it. importProperties fills the data table from the
 * keys of an older properties file in one transaction.
 */
package com.evrotia.go.backup.pro.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The backup's own SQLite file: "mimetypes" (item types), "data" (one row per backed up item, the
 * mimetype 9 row holds the summary) and "app_table" (the backed up apps). The name is a plain
 * database name or an absolute path into a backup folder. Every call opens the file lazily.
 */
public class BackupDatabase extends SQLiteOpenHelper {

    public BackupDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static String getDatabaseFileName() {
        return BackupConstants.configDbName;
    }

    public static int getDatabaseVersion() {
        // Passed to the helper and also stored in the summary row, so a backup records the schema
        // version it was written with.
        return 2;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new CreateSchemaStep(this).apply(db);
        db.execSQL("CREATE TABLE app_table (_id INTEGER PRIMARY KEY,app_name TEXT,app_package TEXT,app_path TEXT,"
                + "app_data_path TEXT,app_type INTEGER,app_version_code INTEGER,app_version_name TEXT,"
                + "app_code_size INTEGER,app_data_size INTEGER,app_cache_size INTEGER,app_icon BLOB)");
        // Applied after creation too, so fresh and upgraded databases end up with the same schema.
        new UpgradeSchemaStep(this).apply(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the upgrade step runs here; the version numbers are not read.
        new UpgradeSchemaStep(this).apply(db);
    }

    public void open() {
        // Called only to force the file to open and be created or upgraded early.
        getWritableDatabase();
    }

    public boolean insert(String table, ContentValues values) {
        // SQLite returns -1 for a failed insert, which becomes false here.
        return getWritableDatabase().insert(table, null, values) != -1;
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        return getWritableDatabase().query(table, columns, selection, args, null, null, orderBy);
    }

    /**
     * Turns the keys of an old backup.propertie file into data rows: the summary row (mimetype 9)
     * and one count row per item type the file names.
     */
    public boolean importProperties(ConfigProperties properties, String backupDir) {
        // A file without backup_time is not treated as a backup, and nothing is written.
        if (properties == null || properties.getValue("backup_time") == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Every row goes in one transaction: a false return skips setTransactionSuccessful, so
        // endTransaction rolls back the rows already inserted.
        db.beginTransaction();
        try {
            ContentValues cvs = new ContentValues();
            cvs.put("mimetype", 9);
            cvs.put("date1", properties.getValue("soft_version_code"));
            cvs.put("date2", properties.getValue("soft_version_name"));
            cvs.put("date3", properties.getValue("os_version"));
            cvs.put("data4", getDatabaseVersion());
            cvs.put("date5", properties.getValue("backup_time"));
            // A missing isRoot key gives false.
            cvs.put("date6", Boolean.valueOf(properties.getValue("isRoot")));
            cvs.put("date7", properties.getValue("app_item_count"));
            cvs.put("date8", properties.getValue("system_data_item_count"));
            cvs.put("date9", properties.getValue("backup_size"));
            if (db.insert("data", null, cvs) == -1) {
                return false;
            }
            // Pairs each mimetype with its property key; with sms_count "12" and no mms_count,
            // only one mimetype 2 row with date2 "12" is added.
            String[][] counts = { { "2", "sms_count" }, { "3", "mms_count" }, { "4", "contacts_count" },
                    { "5", "calllog_count" }, { "6", "wifi_path" }, { "10", "dictionary_word_count" } };
            for (String[] count : counts) {
                String value = properties.getValue(count[1]);
                if (value == null) {
                    continue;
                }
                cvs = new ContentValues();
                cvs.put("mimetype", Integer.valueOf(count[0]));
                cvs.put("date2", value);
                if (db.insert("data", null, cvs) == -1) {
                    return false;
                }
            }
            // Reached only when every insert succeeded, so the rows are committed together.
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
