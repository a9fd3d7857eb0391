/*
 * Exercises the SQLite database kept inside each backup folder. BackupManager.createBackup writes
 * it, and BackupRecord reads its summary row. exportToDatabase folds a legacy backup.propertie
 * file into it. Other tests cover an old-SDK read path, rollback in UpgradeSchemaStep and
 * NetworkBackupDbHelper's task table. All tests share one folder on external storage; count
 * returns a query's row count and closes the cursor even if counting throws.
 */
package com.evrotia.go.backup.pro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.evrotia.go.backup.pro.data.BackupRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class BackupDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String dir = new File(Environment.getExternalStorageDirectory(), "GOBackup/AllBackup/b1").getPath();

    @Test
    public void createdBackupHoldsTheSummaryRowTheRecordReads() {
        BackupRecord record = BackupManager.createBackup(app, dir);

        // A record read straight from a newly created folder must be readable.
        assertFalse(record.isUnreadable());
        // The backup date is set at creation, so it must fall within a minute of now.
        assertTrue(Math.abs(record.getDate().getTime() - System.currentTimeMillis()) < 60000);
        // The database is written into the backup folder, not the app's own database directory.
        assertFalse(app.getDatabasePath(BackupDatabase.getDatabaseFileName()).exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/" + BackupDatabase.getDatabaseFileName(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // A fresh backup holds ten mimetype rows, exactly one matching summary row, and an
            // empty app_table. That last query also fails if the app file columns are missing.
            assertEquals(10, count(db, "SELECT * FROM mimetypes"));
            assertEquals(1, count(db, "SELECT date15 FROM data WHERE mimetype=9 AND data4=2"));
            assertEquals(0, count(db, "SELECT app_apk_file, app_data_file, app_icon FROM app_table"));
        } finally {
            db.close();
        }
    }

    @Test
    public void legacyPropertiesFileIsImportedIntoTheDatabase() throws Exception {
        BackupManager.createBackup(app, dir);
        // Written after createBackup, so the folder holds both the database and a legacy
        // properties file.
        FileWriter w = new FileWriter(new File(dir, "backup.propertie"));
        w.write("backup_time=1500000000000\nsms_count=12\ncontacts_count=3\nisRoot=true\n");
        w.close();

        BackupRecord record = new BackupRecord(app, dir);
        // exportToDatabase reports success and removes the properties file, so the values checked
        // below come from the database.
        assertTrue(record.exportToDatabase());

        assertFalse(record.hasPropertiesFile());
        assertEquals(1500000000000L, record.getDate().getTime());
        assertEquals(12, record.getStats().smsCount); // the count getters also need the item files
        assertEquals(3, record.getStats().contactsCount);
        assertTrue(record.getStats().isRoot);
    }

    /** On an old SDK the record reads its database through a copy, before its backup date is known. */
    @Test
    public void recordWithoutPropertiesFileLoadsOnAnOldSdk() {
        BackupManager.createBackup(app, dir);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static shared by the whole test JVM, so it is set through reflection and
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
        try {
            assertFalse(new BackupRecord(app, dir).isUnreadable());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** An upgrade that cannot add the app_table columns keeps none of its changes, so it can be run again. */
    @Test
    public void failedUpgradeIsRolledBack() {
        // An in-memory database with mimetypes and data tables but no app_table, so the upgrade
        // cannot add the app_table columns.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE mimetypes (mimetype TEXT, value INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY)");
        assertFalse(new UpgradeSchemaStep(null).apply(db));
        // An empty mimetypes table shows that anything the step inserted before failing was rolled
        // back.
        assertEquals(0, count(db, "SELECT * FROM mimetypes"));
        db.close();
    }

    /** The network task helper opens its in-memory database with the task table. */
    @Test
    public void networkTaskDatabaseOpensWithItsTable() {
        SQLiteDatabase db = new NetworkBackupDbHelper().getWritableDatabase();
        assertEquals(0, count(db, "SELECT * FROM TaskTable"));
    }

    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
