/*
 * Mirrors the device's video files in fs_local_video. insert writes a batch atomically, and
 * getAllLocalVideos reads every row back into sorted entities. The delete methods remove rows path
 * by path or clear the whole table.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_local_video, the video files found on the device. A row is told apart by
 * its path. Any failure is rethrown as FSDbException.
 */
public class FSLocalVideoDao extends FSDao {
    private static final String TABLE = "fs_local_video";

    public FSLocalVideoDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Stores all videos, or none when one is refused.
     */
    public void insert(List<FSDbLocalVideoEntity> videos) throws FSDbException {
        // The transaction begins before try, so the endTransaction in finally always pairs with a
        // begin that actually happened.
        db.beginTransaction();
        try {
            for (FSDbLocalVideoEntity video : videos) {
                ContentValues values = new ContentValues();
                put(values, "name", video.getName());
                put(values, "path", video.getPath());
                put(values, "thumbnail", video.getThumbnail());
                values.put("size", video.getSize());
                values.put("play_tm", video.getPlayTM());
                values.put("duration", video.getDuration());
                insertOrThrow(TABLE, values);
            }
            // Reached only after every insertOrThrow succeeded; if the second of three videos
            // fails, the exception skips this line and endTransaction rolls all three back. An
            // empty list commits an empty transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All videos by name.
     */
    public List<FSDbLocalVideoEntity> getAllLocalVideos() throws FSDbException {
        List<FSDbLocalVideoEntity> ret = new ArrayList<FSDbLocalVideoEntity>();
        Cursor cursor = null;
        try {
            // Videos sharing a name keep insertion order through record_id; record_id itself is
            // not copied into the entity.
            cursor = query(TABLE, null, null, null, "name asc, record_id asc");
            while (cursor.moveToNext()) {
                FSDbLocalVideoEntity entity = new FSDbLocalVideoEntity();
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entity.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                entity.setPlayTM(cursor.getLong(cursor.getColumnIndex("play_tm")));
                entity.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                ret.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty when the table is empty; never null.
        return ret;
    }

    /**
     * Deletes the rows of these videos' paths; the files themselves are the caller's.
     */
    public void deleteVideoFiles(List<FSDbLocalVideoEntity> videos) throws FSDbException {
        try {
            for (FSDbLocalVideoEntity video : videos) {
                // One delete per entry and no transaction, so a failure partway leaves the earlier
                // paths already deleted; every row with a matching path goes, not just one.
                delete(TABLE, "path=?", new String[]{video.getPath()});
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void deleteAllLocalVideos() throws FSDbException {
        try {
            // Clears the table with a single unconditioned statement.
            execute("delete from fs_local_video;");
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }
}
