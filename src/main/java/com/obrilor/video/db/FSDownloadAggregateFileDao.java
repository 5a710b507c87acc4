/*
 * Keeps per-part file rows in the fs_download_aggregate_file table, each tied to a parent by its
 * aggregate id and placed by an integer index. insert first removes any row with the same
 * aggregate id and index, so writing a part again replaces it. selectByAggregateId reads back all
 * rows of one aggregate id as entities, and deleteByAggregateId removes them.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FSDownloadAggregateFileDao extends FSDao {
    public static final String TABLE_NAME = "fs_download_aggregate_file";

    public static final String COLUMN_RECORD_ID = "id";
    public static final String COLUMN_AGGREGATE_RECORD_ID = "aggregate_id";
    public static final String COLUMN_INDEX = "file_index";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_PATH = "file_path";

    /**
     * As with the parent table, "if not exists" leaves an existing table's columns as they are.
     * duration is a float column; the other columns default to 0 or ''.
     */
    public static final String SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE_FILE = "create table if not exists " + TABLE_NAME +
            "(" +
            COLUMN_RECORD_ID + "       integer primary key autoincrement," +
            COLUMN_INDEX + "       integer not null default 0," +
            COLUMN_AGGREGATE_RECORD_ID + "       integer not null default 0," +
            COLUMN_DURATION + "       float not null default 0," +
            COLUMN_PATH + "    \t  varchar(512) not null default ''" +
            ");";

    /**
     * 构造
     */
    public FSDownloadAggregateFileDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Deletes, then inserts. Calling it twice for aggregate 4, index 2 leaves one row holding the
     * second call's duration and path, under a new record id. Returns the base insert result cast
     * to int.
     */
    public int insert(FSDbDownloadAggregateFileEntity downloadAggregateFileEntity) {

        deleteColumnIfExist(downloadAggregateFileEntity.getAggregateId() + "",
                downloadAggregateFileEntity.getIndex() + "");

        ContentValues values = new ContentValues();

        values.put(COLUMN_INDEX, downloadAggregateFileEntity.getIndex());
        values.put(COLUMN_AGGREGATE_RECORD_ID, downloadAggregateFileEntity.getAggregateId());
        values.put(COLUMN_DURATION, downloadAggregateFileEntity.getDuration());
        values.put(COLUMN_PATH, downloadAggregateFileEntity.getPath());

        return (int) insert(TABLE_NAME, "null", values);
    }

    /**
     * Returns an empty list when nothing matches or when the query fails, since errors are printed
     * and caught; the result is never null.
     */
    public List<FSDbDownloadAggregateFileEntity> selectByAggregateId(int aggregateId) {
        List<FSDbDownloadAggregateFileEntity> dbDownloadVideoEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = COLUMN_AGGREGATE_RECORD_ID + "=?";
            String[] selectionArgs = {aggregateId + ""};
            cursor = query(TABLE_NAME, null, selection, selectionArgs, null);
            while (cursor.moveToNext()) {
                FSDbDownloadAggregateFileEntity dbDownloadAggregateFileEntity = new FSDbDownloadAggregateFileEntity();
                dbDownloadAggregateFileEntity.setRecordId(cursor.getInt(cursor.getColumnIndex(COLUMN_RECORD_ID)));
                dbDownloadAggregateFileEntity.setAggregateId(cursor.getInt(cursor.getColumnIndex(COLUMN_AGGREGATE_RECORD_ID)));
                dbDownloadAggregateFileEntity.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
                dbDownloadAggregateFileEntity.setDuration(cursor.getFloat(cursor.getColumnIndex(COLUMN_DURATION)));
                dbDownloadAggregateFileEntity.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));

                dbDownloadVideoEntities.add(dbDownloadAggregateFileEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return dbDownloadVideoEntities;
    }

    /**
     * Returns -1 when the delete throws; otherwise returns whatever the base delete returns.
     */
    public int deleteByAggregateId(int aggregateId) {
        int rowsAffected = -1;
        try {
            String selection = COLUMN_AGGREGATE_RECORD_ID + " = ?";
            String[] selectionArgs = {aggregateId + ""};
            rowsAffected = delete(TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Deletes rows (not columns) that match both the aggregate id and the index, which are passed
     * as strings. Failures are printed and ignored, so insert still goes ahead.
     */
    private void deleteColumnIfExist(String aggregateId, String order) {
        try {
            String selection = COLUMN_AGGREGATE_RECORD_ID + " = ? and " + COLUMN_INDEX + "=?";
            String[] selectionArgs = {aggregateId,order};
            delete(TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
