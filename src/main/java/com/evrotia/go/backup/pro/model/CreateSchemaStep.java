/*
 * Builds the initial schema inside one transaction: a mimetypes lookup table seeded with a
 * launcher row of value 1, and a data table of text columns keyed by mimetype. The result is true
 * only when every statement ran and the transaction was marked successful.
 */
package com.evrotia.go.backup.pro.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

class CreateSchemaStep extends SchemaStep
{
  CreateSchemaStep(BackupDatabase helper)
  {
    super(helper);
  }

  boolean apply(SQLiteDatabase db)
  {
    return runInTransaction(db);
  }

  private boolean runInTransaction(SQLiteDatabase db)
  {
    boolean created;
    try
    {
      db.beginTransaction();
      createMimeTypesTable(db);
      createDataTable(db);
      // Set only after both tables exist; any SQLException skips this line and
      // setTransactionSuccessful, so endTransaction rolls both tables back.
      created = true;
      db.setTransactionSuccessful();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      db.endTransaction();
    }
    return created;
  }

  private void createMimeTypesTable(SQLiteDatabase db)
    throws SQLException
  {
    db.execSQL("CREATE TABLE " + "mimetypes" + " (_id INTEGER PRIMARY KEY," + "mimetype TEXT NOT NULL," + "value INTEGER NOT NULL" + ")");
    db.execSQL("INSERT INTO " + "mimetypes" + " ( mimetype, value" + " ) " + "VALUES" + " ( '" + "com.evrotia.go.backup.pro.item/launcher" + "', " + 1 + " ) ");
  }

  private void createDataTable(SQLiteDatabase db)
    throws SQLException
  {
    db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY,mimetype TEXT,date1 TEXT,date2 TEXT,date3 TEXT,data4 TEXT,date5 TEXT,date6 TEXT,date7 TEXT,date8 TEXT,date9 TEXT) ");
  }
}
