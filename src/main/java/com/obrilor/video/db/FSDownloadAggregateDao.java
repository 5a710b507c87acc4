/*
 * Stores rows in the fs_download_aggregate table, one per media id and episode number pair, and
 * maps them to and from FSDbDownloadAggregateEntity objects. The schema string is public so that
 * whoever creates the database can run it. insert, update, delete and select then work on that
 * table through the query and write helpers inherited from FSDao. insert refuses a second row with
 * the same media id and episode number, while update and delete find a row by its autoincrement
 * id. Each column constant is shared by the schema, the insert mapping and the cursor mapping in
 * select, so all three must change together.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FSDownloadAggregateDao extends FSDao {

    public static final String TABLE_NAME = "fs_download_aggregate";
    public static String TASK_TYPE = "Aggregate";

    /**
     * These column names are used verbatim in three places: the schema, the ContentValues keys in
     * insert and the getColumnIndex lookups in select. Renaming one here changes all three in this
     * class but not the table in an existing database file.
     */
    public static final String COLUMN_RECORD_ID = "id";
    public static final String COLUMN_MEDIA_ID = "mediaid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_STILL = "still";
    public static final String COLUMN_POSTER = "poster";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_DIRECTOR = "director";
    public static final String COLUMN_ACTOR = "actor";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_AREA = "area";
    public static final String COLUMN_AWORD = "aword";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_UPDATE = "site_update";
    public static final String COLUMN_ISEND = "isend";
    public static final String COLUMN_EPISODE_ID = "episode_id";
    public static final String COLUMN_EPISODE_NUM = "episode_num";
    public static final String COLUMN_EPISODE_NAME = "episode_name";
    public static final String COLUMN_TOTAL_PART_NUM = "total_part_num";
    public static final String COLUMN_CURRENT_PART_INDEX = "current_part_index";
    public static final String COLUMN_CLARITY_CODE = "clarity_code";
    public static final String COLUMN_SITE_ID = "siteid";
    public static final String COLUMN_SITE_CODE = "sitecode";
    public static final String COLUMN_SITE_NAME = "sitename";
    public static final String COLUMN_SITE_ICON = "siteicon";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_EXTRA = "extra";
    public static final String COLUMN_DOWNLOAD_STATE = "download_state";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    public static final String COLUMN_DOWNLOAD_SIZE = "download_size";
    public static final String COLUMN_UPDATE_TM = "update_tm";
    public static final String COLUMN_CREATE_TM = "create_tm";

    /**
     * Because of "if not exists", running this where the table already exists leaves the old
     * schema untouched, so a column added here will not appear in existing installs without a
     * separate migration. Text columns default to '' and numeric columns are not null with default
     * 0, so a column left out of an insert reads back as '' or 0.
     */
    public static final String SQL_CREATE_TABLE_DOWNLOAD_AGGREGATE = "create table if not exists " + TABLE_NAME +
            "(" +
            COLUMN_RECORD_ID + "       integer primary key autoincrement," +
            COLUMN_MEDIA_ID + "       varchar(50) default ''," +
            COLUMN_NAME + "          varchar(512) default ''," +
            COLUMN_CHANNEL + "          varchar(50) default ''," +
            COLUMN_STILL + "         varchar(512) default ''," +
            COLUMN_POSTER + "        varchar(512) default ''," +
            COLUMN_SCORE + "        varchar(12) default ''," +
            COLUMN_DIRECTOR + "        varchar(50) default ''," +
            COLUMN_ACTOR + "        varchar(100) default ''," +
            COLUMN_CATEGORY + "         varchar(100) default ''," +
            COLUMN_AREA + "         varchar(50) default ''," +
            COLUMN_AWORD + "         varchar(100) default ''," +
            COLUMN_DESCRIPTION + "         varchar(512) default ''," +
            COLUMN_UPDATE + "         varchar(50) default ''," +
            COLUMN_ISEND + "         varchar(10) default ''," +
            COLUMN_SITE_ID + "         varchar(20) default ''," +
            COLUMN_SITE_CODE + "         varchar(10) default ''," +
            COLUMN_SITE_NAME + "         varchar(10) default ''," +
            COLUMN_SITE_ICON + "         varchar(50) default ''," +
            COLUMN_EPISODE_ID + "         varchar(50) default ''," +
            COLUMN_EPISODE_NUM + "         varchar(50) default ''," +
            COLUMN_EPISODE_NAME + "         varchar(50) default ''," +
            COLUMN_CLARITY_CODE + "         varchar(50) default ''," +
            COLUMN_CURRENT_PART_INDEX + "       integer not null default 0," +
            COLUMN_TOTAL_PART_NUM + "       integer not null default 0," +
            COLUMN_URL + "         varchar(50) default ''," +
            COLUMN_EXTRA + "         varchar(50) default ''," +
            COLUMN_DOWNLOAD_STATE + "       integer not null default 0," +
            COLUMN_PATH + "    \t  varchar(512) not null default ''," +
            COLUMN_TOTAL_SIZE + "    \t  bigint not null default 0 ," +
            COLUMN_DOWNLOAD_SIZE + "    bigint not null default 0," +
            COLUMN_UPDATE_TM + "        bigint not null default 0," +
            COLUMN_CREATE_TM + "        bigint not null default 0" +
            ");";

    public FSDownloadAggregateDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Returns -1 without writing when a row with the same media id and episode number already
     * exists. Otherwise it copies every entity field except the record id, which SQLite assigns,
     * and returns the base insert result cast to int. For example, inserting media "m1" episode
     * "3" twice writes a row the first time and returns -1 the second time.
     */
    public int insert(FSDbDownloadAggregateEntity downloadAggregateEntity) {
        // If the existence query throws, it is reported as no match, and the insert goes ahead.
        if (ifDownloadExist(downloadAggregateEntity.getMediaId(),downloadAggregateEntity.getEpisodeNum())) {
            return -1;
        }

        ContentValues values = new ContentValues();

        values.put(COLUMN_MEDIA_ID, downloadAggregateEntity.getMediaId());
        values.put(COLUMN_NAME, downloadAggregateEntity.getName());
        values.put(COLUMN_CHANNEL, downloadAggregateEntity.getChannel());
        values.put(COLUMN_STILL, downloadAggregateEntity.getStill());
        values.put(COLUMN_POSTER, downloadAggregateEntity.getPoster());
        values.put(COLUMN_SCORE, downloadAggregateEntity.getScore());
        values.put(COLUMN_DIRECTOR, downloadAggregateEntity.getDirector());
        values.put(COLUMN_ACTOR, downloadAggregateEntity.getActor());
        values.put(COLUMN_CATEGORY, downloadAggregateEntity.getCategory());
        values.put(COLUMN_AREA, downloadAggregateEntity.getArea());
        values.put(COLUMN_AWORD, downloadAggregateEntity.getAword());
        values.put(COLUMN_DESCRIPTION, downloadAggregateEntity.getDescription());
        values.put(COLUMN_UPDATE, downloadAggregateEntity.getUpdate());
        values.put(COLUMN_ISEND, downloadAggregateEntity.getIsEnd());
        values.put(COLUMN_SITE_ID, downloadAggregateEntity.getSiteId());
        values.put(COLUMN_SITE_CODE, downloadAggregateEntity.getSiteCode());
        values.put(COLUMN_SITE_NAME, downloadAggregateEntity.getSiteName());
        values.put(COLUMN_SITE_ICON, downloadAggregateEntity.getSiteIcon());
        values.put(COLUMN_EPISODE_ID, downloadAggregateEntity.getEpisodeId());
        values.put(COLUMN_EPISODE_NUM, downloadAggregateEntity.getEpisodeNum());
        values.put(COLUMN_EPISODE_NAME, downloadAggregateEntity.getEpisodeName());
        values.put(COLUMN_CLARITY_CODE, downloadAggregateEntity.getClarityCode());
        values.put(COLUMN_CURRENT_PART_INDEX, downloadAggregateEntity.getCurrentPartIndex());
        values.put(COLUMN_TOTAL_PART_NUM, downloadAggregateEntity.getTotalPartNum());
        values.put(COLUMN_URL, downloadAggregateEntity.getUrl());
        values.put(COLUMN_EXTRA, downloadAggregateEntity.getExtra());
        values.put(COLUMN_DOWNLOAD_STATE, downloadAggregateEntity.getDownloadState());
        // path is declared not null, so a null path from the entity is written as an explicit NULL
        // and the constraint rejects it; the default '' applies only when the column is left out
        // entirely.
        values.put(COLUMN_PATH, downloadAggregateEntity.getPath());
        values.put(COLUMN_TOTAL_SIZE, downloadAggregateEntity.getTotalSize());
        values.put(COLUMN_DOWNLOAD_SIZE, downloadAggregateEntity.getDownloadSize());
        values.put(COLUMN_UPDATE_TM, downloadAggregateEntity.getUpdateTM());
        values.put(COLUMN_CREATE_TM, downloadAggregateEntity.getCreateTM());

        return (int) insert(TABLE_NAME, "null", values);
    }

    /**
     * Applies caller-built values to the single row with this id and returns the base update
     * result; the keys should be the COLUMN_ constants above. The id is bound as a string, and
     * SQLite's integer affinity on the id column converts it for the comparison, so update(values,
     * 7) touches only row 7.
     */
    public int update(ContentValues contentValues, int recordId) {
        String where = COLUMN_RECORD_ID + "=?";
        String[] wheres = {recordId + ""};
        return update(TABLE_NAME, contentValues, where, wheres);
    }

    /**
     * Removes only the row with this id; rows in fs_download_aggregate_file are not touched by
     * this call.
     */
    public int delete(int recordId) {
        String where = COLUMN_RECORD_ID + "=?";
        String[] wheres = {recordId + ""};
        return delete(TABLE_NAME, where, wheres);
    }

    /**
     * Passing -1 takes the unfiltered branch of select, so every row is returned.
     */
    public List<FSDbDownloadAggregateEntity> selectAll() {
        return select(-1);
    }

    /**
     * Any negative id returns all rows. An id of 0 or above filters on the primary key, so
     * select(12) gives a list of one entity or an empty list. Failures are printed and swallowed,
     * so the caller gets the rows mapped before the error (possibly none) and never null.
     */
    public List<FSDbDownloadAggregateEntity> select(int recordId) {
        List<FSDbDownloadAggregateEntity> dbDownloadVideoEntities = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (recordId > -1) {
                String selection = COLUMN_RECORD_ID + "=?";
                String[] selectionArgs = {recordId + ""};
                cursor = query(TABLE_NAME, null, selection, selectionArgs, null);
            } else {
                cursor = query(TABLE_NAME, null, null, null, null);
            }
            // Columns are looked up by name, so their order in the schema does not matter. If a
            // name is missing from the table, getColumnIndex returns -1, the read throws, and the
            // loop ends through the catch below.
            while (cursor.moveToNext()) {
                FSDbDownloadAggregateEntity dbDownloadAggregateEntity = new FSDbDownloadAggregateEntity();
                dbDownloadAggregateEntity.setRecordId(cursor.getInt(cursor.getColumnIndex(COLUMN_RECORD_ID)));
                dbDownloadAggregateEntity.setMediaId(cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_ID)));
                dbDownloadAggregateEntity.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                dbDownloadAggregateEntity.setChannel(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL)));
                dbDownloadAggregateEntity.setStill(cursor.getString(cursor.getColumnIndex(COLUMN_STILL)));
                dbDownloadAggregateEntity.setPoster(cursor.getString(cursor.getColumnIndex(COLUMN_POSTER)));
                dbDownloadAggregateEntity.setScore(cursor.getString(cursor.getColumnIndex(COLUMN_SCORE)));
                dbDownloadAggregateEntity.setDirector(cursor.getString(cursor.getColumnIndex(COLUMN_DIRECTOR)));
                dbDownloadAggregateEntity.setActor(cursor.getString(cursor.getColumnIndex(COLUMN_ACTOR)));
                dbDownloadAggregateEntity.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)));
                dbDownloadAggregateEntity.setArea(cursor.getString(cursor.getColumnIndex(COLUMN_AREA)));
                dbDownloadAggregateEntity.setAword(cursor.getString(cursor.getColumnIndex(COLUMN_AWORD)));
                dbDownloadAggregateEntity.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
                dbDownloadAggregateEntity.setUpdate(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE)));
                dbDownloadAggregateEntity.setIsEnd(cursor.getString(cursor.getColumnIndex(COLUMN_ISEND)));
                dbDownloadAggregateEntity.setSiteId(cursor.getString(cursor.getColumnIndex(COLUMN_SITE_ID)));
                dbDownloadAggregateEntity.setSiteCode(cursor.getString(cursor.getColumnIndex(COLUMN_SITE_CODE)));
                dbDownloadAggregateEntity.setSiteName(cursor.getString(cursor.getColumnIndex(COLUMN_SITE_NAME)));
                dbDownloadAggregateEntity.setSiteIcon(cursor.getString(cursor.getColumnIndex(COLUMN_SITE_ICON)));
                dbDownloadAggregateEntity.setEpisodeId(cursor.getString(cursor.getColumnIndex(COLUMN_EPISODE_ID)));
                dbDownloadAggregateEntity.setEpisodeNum(cursor.getString(cursor.getColumnIndex(COLUMN_EPISODE_NUM)));
                dbDownloadAggregateEntity.setEpisodeName(cursor.getString(cursor.getColumnIndex(COLUMN_EPISODE_NAME)));
                dbDownloadAggregateEntity.setClarityCode(cursor.getString(cursor.getColumnIndex(COLUMN_CLARITY_CODE)));
                // Part index, part count and download state are integer columns read with getInt.
                // The sizes and timestamps are bigint columns read with getLong, so values beyond
                // the int range survive.
                dbDownloadAggregateEntity.setCurrentPartIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_CURRENT_PART_INDEX)));
                dbDownloadAggregateEntity.setTotalPartNum(cursor.getInt(cursor.getColumnIndex(COLUMN_TOTAL_PART_NUM)));
                dbDownloadAggregateEntity.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
                dbDownloadAggregateEntity.setExtra(cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA)));
                dbDownloadAggregateEntity.setDownloadState(cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD_STATE)));
                dbDownloadAggregateEntity.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
                dbDownloadAggregateEntity.setTotalSize(cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_SIZE)));
                dbDownloadAggregateEntity.setDownloadSize(cursor.getLong(cursor.getColumnIndex(COLUMN_DOWNLOAD_SIZE)));
                dbDownloadAggregateEntity.setUpdateTM(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TM)));
                dbDownloadAggregateEntity.setCreateTM(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TM)));

                dbDownloadVideoEntities.add(dbDownloadAggregateEntity);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (null != cursor) {
                cursor.close();
            }
        }

        return dbDownloadVideoEntities;
    }

    /**
     * Reports whether any row already has this media id and episode number; an exception during
     * the query is printed and treated as no match.
     */
    private boolean ifDownloadExist(String mediaId,String episode) {
        Cursor cursor = null;
        try {
            String selection = COLUMN_MEDIA_ID + " = ? and " + COLUMN_EPISODE_NUM + "=?";
            String[] selectionArgs = {mediaId,episode};
            cursor = query(TABLE_NAME, null, selection, selectionArgs, null);
            // Only the row count is needed, so the row contents are never read.
            if (cursor.getCount() != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }
}
