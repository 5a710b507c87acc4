/*
 * Keeps booked live programmes in fs_live_order on top of the FSDao helpers. insert turns one
 * entity into a row. Both select overloads feed list, which runs one sorted query and maps each
 * cursor row back into an entity. The delete methods remove rows by record_id, by epg_id or all at
 * once. When a method wraps a caught exception, it keeps only that exception's message.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_live_order, the booked live programmes. Lists come in the order the
 * programmes start. Any failure is rethrown as FSDbException.
 */
public class FSLiveOrderDao extends FSDao {
    private static final String TABLE = "fs_live_order";

    public FSLiveOrderDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbLiveOrderEntity order) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            // String fields go through FSDao's put, while the numeric timestamps go straight into
            // ContentValues; record_id is never written here, yet list reads it back into the
            // entity.
            put(values, "epg_id", order.getEpgId());
            put(values, "name", order.getName());
            put(values, "time", order.getTime());
            values.put("timestamp", order.getTimestamp());
            values.put("endtimestamp", order.getEndtimestamp());
            put(values, "live_id", order.getId());
            put(values, "tv", order.getTv());
            values.put("update_tm", order.getUpdateTM());
            values.put("create_tm", order.getCreateTM());
            // insertOrThrow reports a refused row as an exception rather than a return value, so a
            // failed insert reaches the caller as FSDbException.
            insertOrThrow(TABLE, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSDbLiveOrderEntity> select() throws FSDbException {
        return list(null, null);
    }

    /**
     * The programmes starting at or after timestamp (Unix seconds).
     */
    public List<FSDbLiveOrderEntity> select(long timestamp) throws FSDbException {
        // The bound value is the decimal text of timestamp; for example, select(1000) returns rows
        // whose timestamp is 1000 or later, earliest first.
        return list("timestamp>=?", new String[]{String.valueOf(timestamp)});
    }

    public boolean exist(String epgId) throws FSDbException {
        try {
            return exists("select count(*) from fs_live_order where epg_id=?", new String[]{epgId});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void delete(int recordID) throws FSDbException {
        try {
            // record_id is the value list puts into setRecordID, so callers pass an id taken from
            // an entity they selected earlier.
            delete(TABLE, "record_id=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Deletes the order of a programme.
     */
    public void delete(String epgId) throws FSDbException {
        try {
            delete(TABLE, "epg_id=?", new String[]{epgId});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void deleteAll() throws FSDbException {
        try {
            // Raw SQL with no where clause empties the whole table in one statement.
            execute("delete from fs_live_order;");
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    private List<FSDbLiveOrderEntity> list(String selection, String[] args) throws FSDbException {
        List<FSDbLiveOrderEntity> ret = new ArrayList<FSDbLiveOrderEntity>();
        Cursor cursor = null;
        try {
            // A null column list reads every column; ties on timestamp fall back to record_id, so
            // two rows starting at 500 with record ids 3 and 7 come back as 3 then 7.
            cursor = query(TABLE, null, selection, args, "timestamp asc, record_id asc");
            while (cursor.moveToNext()) {
                FSDbLiveOrderEntity entity = new FSDbLiveOrderEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setEpgId(cursor.getString(cursor.getColumnIndex("epg_id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entity.setEndtimestamp(cursor.getLong(cursor.getColumnIndex("endtimestamp")));
                entity.setId(cursor.getString(cursor.getColumnIndex("live_id")));
                entity.setTv(cursor.getString(cursor.getColumnIndex("tv")));
                entity.setUpdateTM(cursor.getLong(cursor.getColumnIndex("update_tm")));
                entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
                ret.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            // cursor stays null when query itself throws, so the close runs only for a cursor that
            // was opened, including when mapping a row failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty table or no match gives an empty list, never null.
        return ret;
    }
}
