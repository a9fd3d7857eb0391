package com.evrotia.go.backup.pro.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

class CreateSchemaStep extends SchemaStep
{
  final BackupDatabase helper2;

  CreateSchemaStep(BackupDatabase paramBackupDatabase)
  {
    super(paramBackupDatabase);
    this.helper2 = paramBackupDatabase;
  }

  boolean apply(SQLiteDatabase paramSQLiteDatabase)
  {
    return runInTransaction(paramSQLiteDatabase);
  }

  /**
   * Both tables are created together or not at all. Any SQLException rolls back and returns false.
   */
  private boolean runInTransaction(SQLiteDatabase paramSQLiteDatabase)
  {
    boolean bool2;
    try
    {
      paramSQLiteDatabase.beginTransaction();
      createMimeTypesTable(paramSQLiteDatabase);
      createDataTable(paramSQLiteDatabase);
      bool2 = true;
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

  private void createMimeTypesTable(SQLiteDatabase paramSQLiteDatabase)
    throws SQLException
  {
    String str = "CREATE TABLE " + "mimetypes" + " (_id INTEGER PRIMARY KEY," + "mimetype TEXT NOT NULL," + "value INTEGER NOT NULL" + ")";
    paramSQLiteDatabase.execSQL(str);
    // Seeds the launcher item type with value 1. The upgrade step continues with values 2 to 10.
    paramSQLiteDatabase.execSQL("INSERT INTO " + "mimetypes" + " ( mimetype, value" + " ) " + "VALUES" + " ( '" + "com.evrotia.go.backup.pro.item/launcher" + "', " + 1 + " ) ");
  }

  private void createDataTable(SQLiteDatabase paramSQLiteDatabase)
    throws SQLException
  {
    // Columns are date1 to date9, except for data4. The upgrade adds date10 to date15.
    String str = "CREATE TABLE data (_id INTEGER PRIMARY KEY,mimetype TEXT,date1 TEXT,date2 TEXT,date3 TEXT,data4 TEXT,date5 TEXT,date6 TEXT,date7 TEXT,date8 TEXT,date9 TEXT) ";
    paramSQLiteDatabase.execSQL(str);
  }
}
