package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every DAO: keeps the database the DAO was opened on and the statement helpers the DAOs
 * share. Dao names the DAOs that FSDb.open hands out.
 */
public class FSDao {
    public enum Dao {
        COOKIE, PUSH, DOWNLOAD, FAVORITE, PRAISE, HISTORY, APP_DOWNLOAD, LOCAL_VIDEO, LIVE_ORDER,
        CHANNEL, SUBSCRIPTION, DOWNLOAD_VIDEO, DOWNLOAD_AGGREGATE, DOWNLOAD_AGGREGATE_FILE
    }

    protected final SQLiteDatabase db;

    public FSDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Runs a complete select statement. The caller closes the cursor.
     */
    protected Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    /**
     * Runs a select statement whose ? placeholders take args in order.
     */
    protected Cursor query(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                           String orderBy) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    protected void execute(String sql) {
        db.execSQL(sql);
    }

    /**
     * Makes a quoted SQL literal of value, doubling any quote inside it. null becomes the empty
     * literal '', which the not-null text columns accept.
     */
    protected String quote(String value) {
        return value == null ? "''" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted.
     */
    protected long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Like insert, but a refused row throws SQLException.
     */
    protected long insertOrThrow(String table, ContentValues values) {
        return db.insertOrThrow(table, null, values);
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Puts a text value unless it is null, so a column left out keeps its default (on insert) or
     * its stored value (on update).
     */
    protected static void put(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * Runs a count(*) select and tells whether it counted any row.
     */
    protected boolean exists(String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
