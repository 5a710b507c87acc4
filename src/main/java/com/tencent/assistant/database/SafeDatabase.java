/*
 * Wraps an SQLiteDatabase so that every call catches any Throwable, prints its stack trace and
 * returns a fallback instead of passing the error on. Callers learn of a failure only through the
 * returned value: -1 from insert, 0 from delete and update, and null from query, rawQuery and
 * compileStatement. The transaction methods give no signal at all.
 */
package com.tencent.assistant.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SafeDatabase {
  private SQLiteDatabase database;
  
  /**
   * Any database reference is accepted; with null, every call lands in the catch and returns its
   * fallback.
   */
  public SafeDatabase(SQLiteDatabase db) {
    this.database = db;
  }
  
  /**
   * -1 is also what SQLiteDatabase.insert itself returns when an insert fails, so one check covers
   * both cases.
   */
  public long insert(String tableName, String nullColumnHack, ContentValues values) {
    long ret = -1;
    try {
      ret = database.insert(tableName, nullColumnHack, values);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  public Cursor rawQuery(String sql, String[] selectionArgs) {
    Cursor ret = null;
    try {
      ret = database.rawQuery(sql, selectionArgs);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  public int delete(String tableName, String whereClause, String[] whereArgs) {
    int ret = 0;
    try {
      ret = database.delete(tableName, whereClause, whereArgs);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    Cursor ret = null;
    try {
      ret = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * 0 rows is also the normal result when the where clause matches nothing, so a zero cannot tell
   * a failure from a miss.
   */
  public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
    int ret = 0;
    try {
      ret = database.update(table, values, whereClause, whereArgs);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Because errors are swallowed, a failed begin does not stop the caller from going on to
   * setTransactionSuccessful and endTransaction.
   */
  public void beginTransaction() {
    try {
      database.beginTransaction();
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
  public SQLiteStatement compileStatement(String sql) {
    SQLiteStatement ret = null;
    try {
      ret = database.compileStatement(sql);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
  
  public void setTransactionSuccessful() {
    try {
      database.setTransactionSuccessful();
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
  public void endTransaction() {
    try {
      database.endTransaction();
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
  public Cursor query(String table, String[] columns,
          String selection, String[] selectionArgs, String groupBy,
          String having, String orderBy, String limit) {
    Cursor ret = null;
    try {
      ret = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    return ret;
  }
}
