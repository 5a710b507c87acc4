/*
 * Stores favourites in fs_favorite through the inherited FSDao helpers, turning every failure into
 * FSDbException. A favourite is inserted with its details and add_state, later completed by the
 * details update, which writes add_state 1. It is tracked for new episodes through check_flag,
 * update_info and isend. Rows are found by record_id or by the media_type and media_id pair.
 * details() and list() map the shared detail columns, so a new detail column needs both.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_favorite. Lists come newest first. Any failure is rethrown as
 * FSDbException.
 */
public class FSFavoriteDao extends FSDao {
    private static final String TABLE = "fs_favorite";
    /**
     * create_tm has millisecond resolution, so record_id breaks ties between favourites added in
     * the same millisecond, the larger id first.
     */
    private static final String ORDER = " order by create_tm desc, record_id desc";

    public FSFavoriteDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Stores a new favourite, stamped with the current time.
     */
    public void insert(FSDbFavoriteEntity favorite) throws FSDbException {
        try {
            ContentValues values = details(favorite);
            put(values, "media_type", favorite.getType());
            put(values, "media_id", favorite.getMediaID());
            put(values, "check_flag", favorite.getCheckFlag());
            values.put("add_state", favorite.getAddState());
            // The entity carries no creation time, so the insert time is what orders favourites; a
            // favourite deleted and added again moves to the top.
            values.put("create_tm", System.currentTimeMillis());
            insertOrThrow(TABLE, values);
        } catch (Exception e) {
            // Only the message is passed on, not the caught exception itself.
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSDbFavoriteEntity> select() throws FSDbException {
        return list("select * from fs_favorite" + ORDER, null);
    }

    /**
     * Favourites whose details have not been filled in from the server yet.
     */
    public List<FSDbFavoriteEntity> selectUncompleted() throws FSDbException {
        // add_state 0 is the value a new entity carries unless set, so fresh favourites are listed
        // here until the details update sets 1.
        return list("select * from fs_favorite where add_state=0" + ORDER, null);
    }

    /**
     * Favourite media that have not ended, whose new episodes are worth asking for.
     */
    public List<FSDbFavoriteEntity> selectNotEndsMedias() throws FSDbException {
        // Rows at '1' and rows whose isend is NULL both fail isend<>'1' under SQL, so neither is
        // listed; video rows are excluded by the type argument.
        return list("select * from fs_favorite where media_type=? and isend<>'1'" + ORDER,
                new String[]{FSDbType.MediaType.MEDIA.getName()});
    }

    /**
     * The number of favourites with new episodes not seen yet.
     */
    public int getUncheckedNum() throws FSDbException {
        Cursor cursor = null;
        try {
            cursor = query("select count(*) from fs_favorite where check_flag='1'");
            // count(*) always yields one row, so the 0 fallback applies only if the cursor is
            // empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the seen flag of one favourite.
     */
    public void update(int recordID, String checkFlag) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put("check_flag", checkFlag);
        // Only check_flag changes; the id is passed as text because selection arguments are
        // strings.
        update(values, "record_id=?", new String[]{String.valueOf(recordID)});
    }

    /**
     * Records the server's news of a favourite media: the seen flag, its update info and whether
     * it has ended.
     */
    public void update(String mediaID, String checkFlag, String updateInfo, String isEnd) throws FSDbException {
        ContentValues values = new ContentValues();
        // All three columns go through put; the rows matched are the media rows with this mediaID,
        // never a video favourite with the same id.
        put(values, "check_flag", checkFlag);
        put(values, "update_info", updateInfo);
        put(values, "isend", isEnd);
        update(values, "media_type=? and media_id=?", new String[]{FSDbType.MediaType.MEDIA.getName(), mediaID});
    }

    /**
     * Fills in the server's details of a favourite and marks it completed.
     */
    public void update(String mediaType, String mediaID, FSDbFavoriteEntity details) throws FSDbException {
        // details() leaves out media_type, media_id and check_flag, so the row keeps its key and
        // seen flag; setting add_state to 1 removes it from selectUncompleted.
        ContentValues values = details(details);
        values.put("add_state", 1);
        update(values, "media_type=? and media_id=?", new String[]{mediaType, mediaID});
    }

    public void delete(int recordID) throws FSDbException {
        try {
            delete(TABLE, "record_id=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void delete(String mediaType, String mediaID) throws FSDbException {
        try {
            // Removes every row with this type and id, however many there are.
            delete(TABLE, "media_type=? and media_id=?", new String[]{mediaType, mediaID});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public boolean exist(String mediaType, String mediaID) throws FSDbException {
        try {
            // Asks by type and id, the same pair that insert stores and that the media-keyed
            // update and delete match.
            return exists("select count(*) from fs_favorite where media_type=? and media_id=?",
                    new String[]{mediaType, mediaID});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void clear() throws FSDbException {
        try {
            // Removes all favourites in one statement; nothing is kept, not even rows still
            // waiting for details.
            execute("delete from fs_favorite;");
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Maps the columns shared by insert and the details update; keys, check_flag and add_state are
     * left to the callers.
     */
    private static ContentValues details(FSDbFavoriteEntity favorite) {
        ContentValues values = new ContentValues();
        put(values, "channel", favorite.getChannel());
        put(values, "media_name", favorite.getMediaName());
        put(values, "poster", favorite.getPoster());
        put(values, "still", favorite.getStill());
        put(values, "director", favorite.getDirector());
        put(values, "actor", favorite.getActor());
        put(values, "category", favorite.getCategory());
        put(values, "area", favorite.getArea());
        put(values, "release_date", favorite.getReleaseDate());
        put(values, "score", favorite.getScore());
        put(values, "aword", favorite.getAword());
        put(values, "update_info", favorite.getUpdate());
        put(values, "isend", favorite.getIsEnd());
        return values;
    }

    /**
     * Used by all three public updates so each wraps failures the same way.
     */
    private void update(ContentValues values, String where, String[] args) throws FSDbException {
        try {
            update(TABLE, values, where, args);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Builds one entity per row in cursor order, so the query's ORDER is the list's order; an
     * empty result gives an empty list, never null, and the cursor is closed whichever way the
     * loop ends.
     */
    private List<FSDbFavoriteEntity> list(String sql, String[] args) throws FSDbException {
        List<FSDbFavoriteEntity> ret = new ArrayList<FSDbFavoriteEntity>();
        Cursor cursor = null;
        try {
            cursor = query(sql, args);
            while (cursor.moveToNext()) {
                FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
                entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
                entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
                entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
                entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
                entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
                entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
                entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
                entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
                entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
                entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
                entity.setUpdate(cursor.getString(cursor.getColumnIndex("update_info")));
                entity.setIsEnd(cursor.getString(cursor.getColumnIndex("isend")));
                entity.setCheckFlag(cursor.getString(cursor.getColumnIndex("check_flag")));
                entity.setAddState(cursor.getInt(cursor.getColumnIndex("add_state")));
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
}
