/*
 * Base for one schema change applied to a database, returning whether the change succeeded.
 */
package com.evrotia.go.backup.pro.model;

import android.database.sqlite.SQLiteDatabase;

abstract class SchemaStep
{
  final BackupDatabase helper;

  SchemaStep(BackupDatabase helper)
  {
    this.helper = helper;
  }

  abstract boolean apply(SQLiteDatabase db);
}
