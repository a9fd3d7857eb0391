package com.evrotia.go.backup.pro.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Adds the item types 2 to 10, data columns date10 to date15, and the app_table file columns in
 * one transaction.
 */
class UpgradeSchemaStep extends SchemaStep
{
  final BackupDatabase helper3;

  UpgradeSchemaStep(BackupDatabase paramBackupDatabase)
  {
    super(paramBackupDatabase);
    this.helper3 = paramBackupDatabase;
  }

  boolean apply(SQLiteDatabase paramSQLiteDatabase)
  {
    return runInTransaction(paramSQLiteDatabase);
  }

  private boolean runInTransaction(SQLiteDatabase paramSQLiteDatabase)
  {
    boolean bool2;
    try
    {
      paramSQLiteDatabase.beginTransaction();
      bool2 = insertMimeTypes(paramSQLiteDatabase);
      // An early return skips setTransactionSuccessful, so endTransaction in finally rolls back
      // every change made so far.
      if (!bool2)
        return bool2;
      bool2 = addDataColumns(paramSQLiteDatabase);
      if (!bool2)
        return bool2;
      bool2 = addAppColumns(paramSQLiteDatabase);
      if (!bool2)
        return bool2;
      paramSQLiteDatabase.setTransactionSuccessful();
    }
    catch (SQLException localSQLException)
    {
      localSQLException.printStackTrace();
      return false;
    }
    finally
    {
      paramSQLiteDatabase.endTransaction();
    }
    return bool2;
  }

  private boolean insertMimeTypes(SQLiteDatabase paramSQLiteDatabase)
  {
    boolean bool2 = true;
    try
    {
      // One compiled statement is reused for every row, with bindings cleared between inserts.
      // Values continue from launcher's 1, set when the schema is created.
      SQLiteStatement localSQLiteStatement = paramSQLiteDatabase.compileStatement("INSERT INTO " + "mimetypes" + "(" + "mimetype" + "," + "value" + ")" + " " + "VALUES" + " " + "(" + "?" + "," + "?" + ")");
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/sms");
      localSQLiteStatement.bindLong(2, 2L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/mms");
      localSQLiteStatement.bindLong(2, 3L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/contact");
      localSQLiteStatement.bindLong(2, 4L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/calllog");
      localSQLiteStatement.bindLong(2, 5L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/wifi");
      localSQLiteStatement.bindLong(2, 6L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/golauncher");
      localSQLiteStatement.bindLong(2, 7L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/app");
      localSQLiteStatement.bindLong(2, 8L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/config");
      localSQLiteStatement.bindLong(2, 9L);
      localSQLiteStatement.executeInsert();
      localSQLiteStatement.clearBindings();
      localSQLiteStatement.bindString(1, "com.evrotia.go.backup.pro.item/userDictionary");
      localSQLiteStatement.bindLong(2, 10L);
      localSQLiteStatement.executeInsert();
    }
    catch (Exception localException)
    {
      // Any failure returns false. Rows already inserted are then rolled back by the caller.
      bool2 = false;
    }
    return bool2;
  }

  private boolean addDataColumns(SQLiteDatabase paramSQLiteDatabase)
  {
    boolean bool2 = false;
    boolean bool1 = true;
    try
    {
      // Running this twice fails on the first column that already exists and returns false, which
      // rolls the whole upgrade back.
      paramSQLiteDatabase.execSQL("ALTER TABLE data ADD date" + 10 + " TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE data ADD date" + 11 + " TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE data ADD date" + 12 + " TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE data ADD date" + 13 + " TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE data ADD date" + 14 + " TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE data ADD date" + 15 + " TEXT");
      bool2 = bool1;
    }
    catch (Exception localException)
    {
    }
    return bool2;
  }

  private boolean addAppColumns(SQLiteDatabase paramSQLiteDatabase)
  {
    boolean bool2 = false;
    boolean bool1 = true;
    try
    {
      // CreateSchemaStep does not create app_table, so it must exist beforehand or this returns
      // false.
      paramSQLiteDatabase.execSQL("ALTER TABLE app_table ADD app_apk_file TEXT");
      paramSQLiteDatabase.execSQL("ALTER TABLE app_table ADD app_data_file TEXT");
      bool2 = bool1;
    }
    catch (Exception localException)
    {
    }
    return bool2;
  }
}
