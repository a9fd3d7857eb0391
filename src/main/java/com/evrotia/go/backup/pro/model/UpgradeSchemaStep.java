/*
 * Upgrades an existing schema in one transaction: it adds nine more mimetype rows, six more text
 * columns on data, and two file columns on app_table. Each helper swallows its own errors and
 * returns false, and the first false returns early without marking the transaction successful, so
 * endTransaction rolls back every change, including rows already inserted. The upgrade is
 * committed only when all three helpers succeed.
 */
package com.evrotia.go.backup.pro.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

class UpgradeSchemaStep extends SchemaStep
{
  UpgradeSchemaStep(BackupDatabase helper)
  {
    super(helper);
  }

  boolean apply(SQLiteDatabase db)
  {
    return runInTransaction(db);
  }

  private boolean runInTransaction(SQLiteDatabase db)
  {
    boolean succeeded;
    try
    {
      db.beginTransaction();
      succeeded = insertMimeTypes(db);
      if (!succeeded)
        return succeeded;
      succeeded = addDataColumns(db);
      if (!succeeded)
        return succeeded;
      succeeded = addAppColumns(db);
      if (!succeeded)
        return succeeded;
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
    // Reached only after all three helpers returned true and the transaction was marked
    // successful.
    return succeeded;
  }

  private boolean insertMimeTypes(SQLiteDatabase db)
  {
    boolean inserted = true;
    try
    {
      // One compiled statement is reused for every row, and clearBindings resets both parameters
      // before the next pair is bound. Values run from 2 to 10, continuing after the launcher row
      // with value 1 that the create step inserts.
      SQLiteStatement statement = db.compileStatement("INSERT INTO " + "mimetypes" + "(" + "mimetype" + "," + "value" + ")" + " " + "VALUES" + " " + "(" + "?" + "," + "?" + ")");
      statement.bindString(1, "com.evrotia.go.backup.pro.item/sms");
      statement.bindLong(2, 2L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/mms");
      statement.bindLong(2, 3L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/contact");
      statement.bindLong(2, 4L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/calllog");
      statement.bindLong(2, 5L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/wifi");
      statement.bindLong(2, 6L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/golauncher");
      statement.bindLong(2, 7L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/app");
      statement.bindLong(2, 8L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/config");
      statement.bindLong(2, 9L);
      statement.executeInsert();
      statement.clearBindings();
      statement.bindString(1, "com.evrotia.go.backup.pro.item/userDictionary");
      statement.bindLong(2, 10L);
      statement.executeInsert();
    }
    catch (Exception e)
    {
      // Any failure, such as a missing mimetypes table, becomes false so the caller aborts and
      // rolls back.
      inserted = false;
    }
    return inserted;
  }

  private boolean addDataColumns(SQLiteDatabase db)
  {
    boolean added = false;
    try
    {
      // Adds date10 to date15 after the date columns the create step defines; if any of these
      // columns already exists, ALTER fails and added stays false.
      db.execSQL("ALTER TABLE data ADD date" + 10 + " TEXT");
      db.execSQL("ALTER TABLE data ADD date" + 11 + " TEXT");
      db.execSQL("ALTER TABLE data ADD date" + 12 + " TEXT");
      db.execSQL("ALTER TABLE data ADD date" + 13 + " TEXT");
      db.execSQL("ALTER TABLE data ADD date" + 14 + " TEXT");
      db.execSQL("ALTER TABLE data ADD date" + 15 + " TEXT");
      added = true;
    }
    catch (Exception e)
    {
    }
    return added;
  }

  private boolean addAppColumns(SQLiteDatabase db)
  {
    boolean added = false;
    try
    {
      // Needs app_table to exist; an ALTER failure leaves added false.
      db.execSQL("ALTER TABLE app_table ADD app_apk_file TEXT");
      db.execSQL("ALTER TABLE app_table ADD app_data_file TEXT");
      added = true;
    }
    catch (Exception e)
    {
    }
    return added;
  }
}
