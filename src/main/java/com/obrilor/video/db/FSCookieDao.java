/*
 * Stores cookies in fs_cookie and reads them back. insert copies an FSDbCookieEntity into column
 * values and stamps its own creation time. select rebuilds entities in record_id order, delete
 * removes one cookie by its domain, path and name, and clear drops the rows that have run out.
 * Each public method catches any exception and rethrows an FSDbException carrying that exception's
 * message.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_cookie. A cookie is told apart by domain, path and name. Any failure is
 * rethrown as FSDbException.
 */
public class FSCookieDao extends FSDao {
    private static final String TABLE = "fs_cookie";
    /**
     * Used by delete, whose three arguments must be bound in this order: domain, path, name.
     */
    private static final String KEY = "domain=? and path=? and name=?";

    public FSCookieDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbCookieEntity cookie) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            // Null strings are skipped by put and left to the table's defaults; the boolean fields
            // go through ContentValues' Boolean overload.
            put(values, "uri", cookie.getUri());
            put(values, "domain", cookie.getDomain());
            put(values, "name", cookie.getName());
            put(values, "value", cookie.getValue());
            put(values, "path", cookie.getPath());
            values.put("expires", cookie.getExpires());
            // discard, secure and httponly are stored from booleans; select turns them back with
            // getInt(...) != 0.
            values.put("discard", cookie.getDiscard());
            values.put("secure", cookie.getSecure());
            values.put("version", cookie.getVersion());
            put(values, "comment", cookie.getComment());
            put(values, "commenturl", cookie.getCommentURL());
            values.put("httponly", cookie.getHttpOnly());
            put(values, "portlist", cookie.getPortList());
            // The insert time in wall-clock milliseconds is stored, not the entity's createTM,
            // which has no getter to read it from.
            values.put("create_tm", System.currentTimeMillis());
            insertOrThrow(TABLE, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSDbCookieEntity> select() throws FSDbException {
        List<FSDbCookieEntity> ret = new ArrayList<FSDbCookieEntity>();
        Cursor cursor = null;
        try {
            // No selection is applied, so expired cookies come back too until clear removes them;
            // the oldest record_id comes first.
            cursor = query(TABLE, null, null, null, "record_id asc");
            while (cursor.moveToNext()) {
                FSDbCookieEntity entity = new FSDbCookieEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setUri(cursor.getString(cursor.getColumnIndex("uri")));
                entity.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setValue(cursor.getString(cursor.getColumnIndex("value")));
                entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entity.setExpires(cursor.getLong(cursor.getColumnIndex("expires")));
                entity.setDiscard(cursor.getInt(cursor.getColumnIndex("discard")) != 0);
                entity.setSecure(cursor.getInt(cursor.getColumnIndex("secure")) != 0);
                entity.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                entity.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                entity.setCommentURL(cursor.getString(cursor.getColumnIndex("commenturl")));
                entity.setHttpOnly(cursor.getInt(cursor.getColumnIndex("httponly")) != 0);
                entity.setPortList(cursor.getString(cursor.getColumnIndex("portlist")));
                // createTM is filled here but FSDbCookieEntity has no getter for it.
                entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
                ret.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Deletes the stored cookie with the same domain, path and name.
     */
    public void delete(FSDbCookieEntity cookie) throws FSDbException {
        try {
            // Each null part is bound as "", to match the value a skipped text column holds after
            // insert. For example, domain "d", path null and name "n" bind as ("d", "", "n").
            delete(TABLE, KEY, new String[]{text(cookie.getDomain()), text(cookie.getPath()), text(cookie.getName())});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Deletes the cookies that run out before expiresTM.
     */
    public void clear(long expiresTM) throws FSDbException {
        try {
            // The comparison is strict, so clear(1000) removes a cookie whose expires is 999 and
            // keeps one at 1000.
            delete(TABLE, "expires<?", new String[]{String.valueOf(expiresTM)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    // a text column left out on insert holds ''
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
