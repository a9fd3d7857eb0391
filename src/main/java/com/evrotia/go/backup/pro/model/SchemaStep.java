package com.evrotia.go.backup.pro.model;

import android.database.sqlite.SQLiteDatabase;

abstract class SchemaStep
{
  final BackupDatabase helper;

  SchemaStep(BackupDatabase paramBackupDatabase)
  {
    this.helper = paramBackupDatabase;
  }

  /**
   * Applies one schema change; returns true only on success.
   */
  abstract boolean apply(SQLiteDatabase paramSQLiteDatabase);
}
