/*
 * Stores play history in fs_history through the inherited FSDao helpers, turning every failure
 * into FSDbException. The filtering selects, all updates and the three-argument delete build their
 * where clause with where(), which turns the non-null ones of media type, media id and episode
 * number into equality tests with matching arguments. Each position update goes through played(),
 * which also stamps play_tm with the current time, so the row just played moves to the front of
 * the lists. details() fills the server's descriptive columns for insert and for updateMedia and
 * updateVideo, which also mark the row completed.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_history. Lists come latest played first. Any failure is rethrown as
 * FSDbException.
 */
public class FSHistoryDao extends FSDao {
    private static final String TABLE = "fs_history";
    /**
     * play_tm is in milliseconds; record_id breaks ties between rows stamped in the same
     * millisecond.
     */
    private static final String ORDER = " order by play_tm desc, record_id desc";

    public FSHistoryDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Stores a new row; a play time of 0 is stamped with the current time.
     */
    public void insert(FSDbHistoryEntity history) throws FSDbException {
        try {
            ContentValues values = details(history);
            put(values, "media_type", history.getType());
            put(values, "media_id", history.getMediaID());
            put(values, "episode_id", history.getEpisodeID());
            put(values, "episode_num", history.getEpisodeNum());
            put(values, "episode_name", history.getEpisodeName());
            values.put("play_pos", history.getPlayPos());
            values.put("media_time", history.getMediaTime());
            values.put("add_state", history.getAddState());
            // Example: an entity with playTM 0 is stored with the current time, while one carrying
            // a stored row's play_tm keeps that time and so its old place in the order.
            values.put("play_tm", history.getPlayTM() != 0 ? history.getPlayTM() : System.currentTimeMillis());
            insertOrThrow(TABLE, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSDbHistoryEntity> select() throws FSDbException {
        // Three nulls give an empty where clause, so every row is listed.
        return select(null, null, null);
    }

    /**
     * Rows matching every argument that is not null; all null lists every row.
     */
    public List<FSDbHistoryEntity> select(String mediaType, String mediaID, String episodeNum)
            throws FSDbException {
        List<String> args = new ArrayList<String>();
        // where() appends the arguments to args in the same order as the placeholders, so they
        // line up when list() binds them.
        String where = where(args, mediaType, mediaID, episodeNum);
        return list("select * from fs_history" + where + ORDER, args);
    }

    /**
     * The latest played row, as a list of at most one.
     */
    public List<FSDbHistoryEntity> selectLatest() throws FSDbException {
        return selectLatest(null);
    }

    public List<FSDbHistoryEntity> selectLatest(String mediaType) throws FSDbException {
        List<String> args = new ArrayList<String>();
        String where = where(args, mediaType, null, null);
        // limit 1 follows the ordering, so the one row returned is the latest played; a null
        // mediaType considers all types.
        return list("select * from fs_history" + where + ORDER + " limit 1", args);
    }

    /**
     * Rows whose details have not been filled in from the server yet.
     */
    public List<FSDbHistoryEntity> selectUncompleted() throws FSDbException {
        // An empty list rather than null is passed because list() converts args with toArray.
        return list("select * from fs_history where add_state=0" + ORDER, new ArrayList<String>());
    }

    /**
     * Position and duration of a video played now.
     */
    public void update(String videoID, int playPos, int mediaTime) throws FSDbException {
        ContentValues values = played(playPos, mediaTime);
        // Passing null for the episode matches every video row with this id.
        update(values, FSDbType.MediaType.VIDEO.getName(), videoID, null);
    }

    /**
     * Position and duration of the episode of a media played now.
     */
    public void update(String mediaID, String episodeNum, int playPos, int mediaTime) throws FSDbException {
        ContentValues values = played(playPos, mediaTime);
        // The episode is part of the match: if the media's row stands at another episode, nothing
        // is updated.
        update(values, FSDbType.MediaType.MEDIA.getName(), mediaID, episodeNum);
    }

    /**
     * Moves the aggregate history of a media to the episode played now.
     */
    public void updateAggregate(String mediaID, String episodeID, String episodeName, String episodeNum,
                                int playPos, int mediaTime) throws FSDbException {
        ContentValues values = played(playPos, mediaTime);
        put(values, "episode_id", episodeID);
        put(values, "episode_name", episodeName);
        put(values, "episode_num", episodeNum);
        // Only the aggregate row of this media is matched, whatever episode it stands at, and its
        // episode columns are overwritten.
        update(values, FSDbType.MediaType.AGGREGATE.getName(), mediaID, null);
    }

    /**
     * Moves the history of a media to the episode of history, played now from its position.
     */
    public void updateEpisode(String mediaID, FSDbHistoryEntity history) throws FSDbException {
        ContentValues values = played(history.getPlayPos(), history.getMediaTime());
        put(values, "episode_id", history.getEpisodeID());
        put(values, "episode_num", history.getEpisodeNum());
        put(values, "episode_name", history.getEpisodeName());
        // Unlike update(mediaID, episodeNum, ...), this matches the media row at any episode, so
        // it is how the row moves to a new episode.
        update(values, FSDbType.MediaType.MEDIA.getName(), mediaID, null);
    }

    /**
     * Fills in the server's details of a media and marks the row completed.
     */
    public void updateMedia(String mediaID, FSDbHistoryEntity details) throws FSDbException {
        ContentValues values = details(details);
        values.put("add_state", 1);
        // details() carries no keys or position, so the row keeps its episode and play time;
        // add_state 1 removes it from selectUncompleted.
        update(values, FSDbType.MediaType.MEDIA.getName(), mediaID, null);
    }

    /**
     * Fills in the server's details of a video and marks the row completed.
     */
    public void updateVideo(String videoID, FSDbHistoryEntity details) throws FSDbException {
        ContentValues values = details(details);
        values.put("add_state", 1);
        // Same as updateMedia but matched on the video type.
        update(values, FSDbType.MediaType.VIDEO.getName(), videoID, null);
    }

    public void delete(int recordID) throws FSDbException {
        try {
            delete(TABLE, "record_id=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Deletes every row of one media type.
     */
    public void delete(String mediaType) throws FSDbException {
        try {
            // Removes every row of this type, for example all aggregate rows, leaving the other
            // types.
            delete(TABLE, "media_type=?", new String[]{mediaType});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Deletes the history of a media while it stands at episodeNum (any episode when null).
     */
    public void delete(String mediaID, String episodeNum, String mediaType) throws FSDbException {
        try {
            List<String> args = new ArrayList<String>();
            // The parameters come in mediaID, episodeNum, mediaType order but where() takes type,
            // id, episode; at least one must be non-null, because for an all-null call where is
            // empty and substring throws, which surfaces as FSDbException.
            String where = where(args, mediaType, mediaID, episodeNum);
            // Strips the leading " where " because the inherited delete takes the condition alone.
            delete(TABLE, where.substring(" where ".length()), args.toArray(new String[args.size()]));
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public boolean exist(String mediaType, String mediaID) throws FSDbException {
        try {
            // Ignores the episode: any row of this type and id counts.
            return exists("select count(*) from fs_history where media_type=? and media_id=?",
                    new String[]{mediaType, mediaID});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void clear() throws FSDbException {
        try {
            // Removes every history row of every type in one statement.
            execute("delete from fs_history;");
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Example: ("media", "42", null) gives " where media_type=? and media_id=?" and appends
     * "media", "42" to args; all three null gives an empty string and no arguments. The leading
     * space lets the result be appended straight after the table name.
     */
    private static String where(List<String> args, String mediaType, String mediaID, String episodeNum) {
        StringBuilder where = new StringBuilder();
        String[] columns = {"media_type", "media_id", "episode_num"};
        String[] values = {mediaType, mediaID, episodeNum};
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                where.append(where.length() == 0 ? " where " : " and ").append(columns[i]).append("=?");
                args.add(values[i]);
            }
        }
        return where.toString();
    }

    private static ContentValues played(int playPos, int mediaTime) {
        ContentValues values = new ContentValues();
        values.put("play_pos", playPos);
        values.put("media_time", mediaTime);
        // Every position update refreshes play_tm, so an updated row jumps to the top of select
        // and selectLatest.
        values.put("play_tm", System.currentTimeMillis());
        return values;
    }

    /**
     * Only the descriptive columns; keys, episode, position and add_state are added by the callers
     * that need them.
     */
    private static ContentValues details(FSDbHistoryEntity history) {
        ContentValues values = new ContentValues();
        put(values, "channel", history.getChannel());
        put(values, "media_name", history.getMediaName());
        put(values, "poster", history.getPoster());
        put(values, "still", history.getStill());
        put(values, "director", history.getDirector());
        put(values, "actor", history.getActor());
        put(values, "category", history.getCategory());
        put(values, "area", history.getArea());
        put(values, "release_date", history.getReleaseDate());
        put(values, "score", history.getScore());
        put(values, "aword", history.getAword());
        return values;
    }

    /**
     * Each caller in this class passes a non-null mediaType, so where starts with " where " for
     * substring to strip.
     */
    private void update(ContentValues values, String mediaType, String mediaID, String episodeNum)
            throws FSDbException {
        try {
            List<String> args = new ArrayList<String>();
            String where = where(args, mediaType, mediaID, episodeNum);
            update(TABLE, values, where.substring(" where ".length()), args.toArray(new String[args.size()]));
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Builds one entity per row in the query's order; an empty result gives an empty list, and the
     * cursor is closed however the loop ends. args must not be null because of the toArray call.
     */
    private List<FSDbHistoryEntity> list(String sql, List<String> args) throws FSDbException {
        List<FSDbHistoryEntity> ret = new ArrayList<FSDbHistoryEntity>();
        Cursor cursor = null;
        try {
            cursor = query(sql, args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                FSDbHistoryEntity entity = new FSDbHistoryEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
                entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
                entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
                entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
                entity.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
                entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
                entity.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
                entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
                entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
                entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
                entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
                entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
                entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
                entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
                entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
                entity.setPlayPos(cursor.getInt(cursor.getColumnIndex("play_pos")));
                entity.setMediaTime(cursor.getInt(cursor.getColumnIndex("media_time")));
                entity.setAddState(cursor.getInt(cursor.getColumnIndex("add_state")));
                entity.setPlayTM(cursor.getLong(cursor.getColumnIndex("play_tm")));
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
