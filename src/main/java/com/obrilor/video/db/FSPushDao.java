package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

/**
 * Data access for fs_push_history, the push messages already received. Besides the record
 * methods it takes ContentValues and where clauses as SQLiteDatabase does, for the push
 * provider. Any failure is rethrown as FSDbException.
 */
public class FSPushDao extends FSDao {
    private static final String TABLE = "fs_push_history";

    public FSPushDao(SQLiteDatabase db) {
        super(db);
    }

    public long insert(FSDbPushEntity push) throws FSDbException {
        ContentValues values = new ContentValues();
        put(values, "message_id", push.getMessageID());
        values.put("push_time", push.getPushTM());
        return insert(values);
    }

    /**
     * Returns the new row id.
     */
    public long insert(ContentValues values) throws FSDbException {
        try {
            return insertOrThrow(TABLE, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public boolean exist(String messageID) throws FSDbException {
        try {
            return exists("select count(*) from fs_push_history where message_id=?", new String[]{messageID});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Deletes the records received before pushTM.
     */
    public void clear(long pushTM) throws FSDbException {
        try {
            delete(TABLE, "push_time<?", new String[]{String.valueOf(pushTM)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Returns the number of rows deleted.
     */
    public int delete(String whereClause, String[] whereArgs) throws FSDbException {
        try {
            return delete(TABLE, whereClause, whereArgs);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs) throws FSDbException {
        try {
            return update(TABLE, values, whereClause, whereArgs);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * The caller closes the cursor.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy)
            throws FSDbException {
        try {
            return query(TABLE, columns, selection, selectionArgs, orderBy);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }
}
