/*
 * Stores and reads offline video download records in one SQLite table, where each row has an
 * autoincrement id and can also be found by its video id. The column constants feed three places:
 * the create statement, the ContentValues built on insert, and the cursor reads in createEntity,
 * so these stay in step only through the shared names. insert first calls ifDownloadExist and
 * refuses a video id already present, while update and delete each target rows by record id. Both
 * select overloads turn rows into entities through createEntity, and each query closes its cursor
 * in a finally block, printing any exception instead of rethrowing it.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method hands SQL work to the insert, update, delete and query helpers inherited from
 * FSDao, which wrap the database given to the constructor.
 */
public class FSDownloadVideoDao extends FSDao {
    /**
     * Table name used by every query here and by the create statement below.
     */
    public static final String TABLE_NAME = "fs_download_video";

    /**
     * Column names are the same strings used in the schema, in insert and in createEntity, so
     * renaming one constant renames the real column and breaks reads of any database created with
     * the old name.
     */
    public static final String COLUMN_RECORD_ID = "id";
    public static final String COLUMN_VIDEO_ID = "videoid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_STILL = "still";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_AWORD = "aword";
    public static final String COLUMN_POSTER = "poster";
    public static final String COLUMN_BRIEF = "brief";
    public static final String COLUMN_VV = "vv";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_SHARE = "share";
    public static final String COLUMN_RELEASE = "release";
    public static final String COLUMN_SELECTED = "selected";
    public static final String COLUMN_INFOHASH = "infohash";
    public static final String COLUMN_F_INFOHASH = "finfohash";
    public static final String COLUMN_FILE_NAME = "fileName";
    public static final String COLUMN_FILE_SIZE = "file_size";
    public static final String COLUMN_HTTP = "http";
    public static final String COLUMN_FSP = "fsp";
    public static final String COLUMN_DOWNLOAD_STATE = "download_state";
    public static final String COLUMN_ADD_STATE = "add_state";
    public static final String COLUMN_DEFINITION_CODE = "definition_code";
    public static final String COLUMN_DEFINITION_NAME = "definition_name";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_UPDATE_TM = "update_tm";
    public static final String COLUMN_CREATE_TM = "create_tm";

    /**
     * A column default applies only when an insert leaves that column out, for example
     * definition_code becomes 'tv'; insert in this class puts every column except the record id,
     * so the defaults matter for rows written some other way.
     */
    public static final String SQL_CREATE_TABLE_DOWNLOAD_VIDEO =
            "create table if not exists " + TABLE_NAME + "(" +
                    COLUMN_RECORD_ID + "       integer primary key autoincrement," +
                    COLUMN_VIDEO_ID + "       varchar(512) default '',"+
                    COLUMN_NAME + "          varchar(512) default '',"+
                    COLUMN_CHANNEL + "          varchar(512) default '',"+
                    COLUMN_STILL + "         varchar(512) default '',"+
                    COLUMN_CATEGORY + "         varchar(512) default '',"+
                    COLUMN_AWORD + "         varchar(512) default '',"+
                    COLUMN_POSTER + "        varchar(512) default '',"+
                    COLUMN_BRIEF + "        varchar(512) default '',"+
                    COLUMN_VV + "        bigint not null default 0,"+
                    COLUMN_DURATION + "         varchar(512) default '',"+
                    COLUMN_SHARE + "         varchar(512) default '',"+
                    COLUMN_RELEASE + "         varchar(512) default '',"+
                    COLUMN_SELECTED + "           varchar(512) default '',"+
                    COLUMN_INFOHASH + "            varchar(512) default '',"+
                    COLUMN_F_INFOHASH + "           varchar(512) default '',"+
                    COLUMN_FILE_NAME + "            varchar(512) default '',"+
                    COLUMN_FILE_SIZE + "          bigint not null default 0,"+
                    COLUMN_HTTP + "           varchar(512) default '',"+
                    COLUMN_FSP + "           varchar(512) default '',"+
                    COLUMN_DOWNLOAD_STATE + "       integer not null default 0,"+
                    COLUMN_ADD_STATE + "            integer not null default 0,"+
                    COLUMN_DEFINITION_CODE + "    varchar(32) not null default 'tv',"+
                    COLUMN_DEFINITION_NAME + "     varchar(32) not null default ''," +
                    COLUMN_PATH + "    \t  varchar(512) not null default ''," +
                    COLUMN_UPDATE_TM + "        bigint not null default 0," +
                    COLUMN_CREATE_TM + "        bigint not null default 0" +
                    ");";

    /**
     * Every call on this object goes to the database passed in here.
     */
    public FSDownloadVideoDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * 插入离线数据
     *
     * @return 新记录的行号，已存在时返回-1
     */
    public int insert(FSDbDownloadVideoEntity dbDownloadVideoEntity) {
        // A duplicate video id stops the insert before any values are built, so one video id gives
        // at most one row through this method; the -1 is the documented signal for that case.
        if (ifDownloadExist(dbDownloadVideoEntity.getVideoId())) {
            return -1;
        }
        // Every column except the record id is copied from the entity, so the database assigns the
        // id and the entity's own record id is ignored.
        ContentValues values = new ContentValues();
        values.put(COLUMN_VIDEO_ID, dbDownloadVideoEntity.getVideoId());
        values.put(COLUMN_NAME, dbDownloadVideoEntity.getName());
        values.put(COLUMN_CHANNEL, dbDownloadVideoEntity.getChannel());
        values.put(COLUMN_STILL, dbDownloadVideoEntity.getStill());
        values.put(COLUMN_CATEGORY, dbDownloadVideoEntity.getCategory());
        values.put(COLUMN_AWORD, dbDownloadVideoEntity.getAword());
        values.put(COLUMN_POSTER, dbDownloadVideoEntity.getPoster());
        values.put(COLUMN_BRIEF, dbDownloadVideoEntity.getBrief());
        values.put(COLUMN_VV, dbDownloadVideoEntity.getVv());
        values.put(COLUMN_DURATION, dbDownloadVideoEntity.getDuration());
        values.put(COLUMN_SHARE, dbDownloadVideoEntity.getShare());
        values.put(COLUMN_RELEASE, dbDownloadVideoEntity.getRelease());
        values.put(COLUMN_SELECTED, dbDownloadVideoEntity.getSelected());
        values.put(COLUMN_INFOHASH, dbDownloadVideoEntity.getInfohash());
        values.put(COLUMN_F_INFOHASH, dbDownloadVideoEntity.getFInfohash());
        values.put(COLUMN_FILE_NAME, dbDownloadVideoEntity.getFileName());
        values.put(COLUMN_FILE_SIZE, dbDownloadVideoEntity.getFileSize());
        values.put(COLUMN_HTTP, dbDownloadVideoEntity.getHttp());
        values.put(COLUMN_FSP, dbDownloadVideoEntity.getFsp());
        values.put(COLUMN_DOWNLOAD_STATE, dbDownloadVideoEntity.getDownloadState());
        values.put(COLUMN_ADD_STATE, dbDownloadVideoEntity.getAddState());
        values.put(COLUMN_DEFINITION_CODE, dbDownloadVideoEntity.getDefinitionCode());
        values.put(COLUMN_DEFINITION_NAME, dbDownloadVideoEntity.getDefinitionName());
        values.put(COLUMN_PATH, dbDownloadVideoEntity.getPath());
        values.put(COLUMN_UPDATE_TM, dbDownloadVideoEntity.getUpdateTM());
        values.put(COLUMN_CREATE_TM, dbDownloadVideoEntity.getCreateTM());

        // The value returned by the inherited insert is narrowed to int for this method's result.
        return (int) insert(TABLE_NAME, "null", values);
    }

    /**
     * 更新离线数据(一般都是update单个)
     */
    public int update(ContentValues values, int recordID) {
        // Matches on the primary key, so the update touches at most one row; the returned count is
        // whatever the inherited update reports.
        String whereClause = COLUMN_RECORD_ID + "=?";
        // The int id is turned into text because bind arguments here are strings, for example 42
        // becomes "42".
        String whereArg = recordID + "";
        String[] args = {(whereArg)};
        return update(TABLE_NAME, values, whereClause, args);
    }

    /**
     * 单个删除离线数据
     */
    public int delete(int recordID) {
        // Deletes by primary key, so at most one row goes; an id with no row deletes nothing.
        String whereClause = COLUMN_RECORD_ID + "=?";
        String whereArg = recordID + "";
        String[] args = {(whereArg)};
        return delete(TABLE_NAME,whereClause,args);
    }

    /**
     * 检索全部数据
     */
    public List<FSDbDownloadVideoEntity> selectAll() {
        // -1 fails the recordID > -1 test in select, so no filter is applied and every row is
        // returned.
        return select(-1);
    }

    /**
     * 检索数据
     * @param recordID -1: all data
     */
    public List<FSDbDownloadVideoEntity> select(int recordID) {
        List<FSDbDownloadVideoEntity> dbDownloadVideoEntities = new ArrayList<FSDbDownloadVideoEntity>();

        String selection = null;
        // Rows come back oldest first by create_tm; rows with equal create_tm keep whatever order
        // the database gives.
        String orderBy = COLUMN_CREATE_TM + " asc";
        String[] selectionArgs = null;

        // Any negative id, not only -1, skips the filter and returns all rows, while 0 or above
        // selects that single record.
        if (recordID > -1) {
            selection = COLUMN_RECORD_ID + "=?";
            selectionArgs = new String[]{(recordID + "")};
        }

        Cursor cursor = null;
        try {
            // The projection is passed as null; createEntity then finds each column by name, so
            // column order in the result does not matter.
            cursor = query(TABLE_NAME, null, selection, selectionArgs, orderBy);

            FSDbDownloadVideoEntity dbDownloadVideoEntity;

            // Walks the cursor from before the first row; with no matching rows the loop never
            // runs and an empty list is returned.
            while (cursor.moveToNext()) {
                /* 创建DownloadVideo对象并填充 */
                dbDownloadVideoEntity = createEntity(cursor);
                dbDownloadVideoEntities.add(dbDownloadVideoEntity);
            }
        } catch (Exception e) {
            // An exception is printed and the method still returns the list, which then holds only
            // the rows read before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbDownloadVideoEntities;
    }

    /**
     * 检索数据
     */
    public FSDbDownloadVideoEntity select(String videoId) {
        FSDbDownloadVideoEntity dbDownloadVideoEntity = null;

        // The lookup is by video id, so it can return a row whose record id the caller does not
        // know yet.
        String selection = COLUMN_VIDEO_ID + "=?";
        // Concatenating with "" turns a null video id into the text "null", so that call matches
        // only a row whose videoid holds that exact text.
        String[] selectionArgs = new String[]{(videoId + "")};
        Cursor cursor = null;

        try {
            cursor = query(TABLE_NAME, null, selection, selectionArgs, null);

            // Only the first matching row is read; insert normally keeps video ids unique, so
            // there should be at most one.
            if (cursor.moveToNext()) {
                /* 创建DownloadVideo并填充 */
                dbDownloadVideoEntity = createEntity(cursor);
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on this path too.
                return dbDownloadVideoEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null here means no row matched or the query threw.
        return dbDownloadVideoEntity;
    }

    /**
     * 根据Cursor创建DownloadVideo对象
     *
     * @return DownloadVideo
     */
    private FSDbDownloadVideoEntity createEntity(Cursor cursor) {
        FSDbDownloadVideoEntity dbDownloadVideoEntity = new FSDbDownloadVideoEntity();
        // getColumnIndex finds each column by name, and the getter chosen follows the schema type:
        // bigint columns read as long, integer columns as int, varchar columns as String.
        dbDownloadVideoEntity.setRecordId(cursor.getInt(cursor.getColumnIndex(COLUMN_RECORD_ID)));
        dbDownloadVideoEntity.setVideoId(cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_ID)));
        dbDownloadVideoEntity.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        dbDownloadVideoEntity.setChannel(cursor.getString(cursor.getColumnIndex(COLUMN_CHANNEL)));
        dbDownloadVideoEntity.setStill(cursor.getString(cursor.getColumnIndex(COLUMN_STILL)));
        dbDownloadVideoEntity.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)));
        dbDownloadVideoEntity.setAword(cursor.getString(cursor.getColumnIndex(COLUMN_AWORD)));
        dbDownloadVideoEntity.setPoster(cursor.getString(cursor.getColumnIndex(COLUMN_POSTER)));
        dbDownloadVideoEntity.setBrief(cursor.getString(cursor.getColumnIndex(COLUMN_BRIEF)));
        dbDownloadVideoEntity.setVv(cursor.getLong(cursor.getColumnIndex(COLUMN_VV)));
        dbDownloadVideoEntity.setDuration(cursor.getString(cursor.getColumnIndex(COLUMN_DURATION)));
        dbDownloadVideoEntity.setShare(cursor.getString(cursor.getColumnIndex(COLUMN_SHARE)));
        dbDownloadVideoEntity.setRelease(cursor.getString(cursor.getColumnIndex(COLUMN_RELEASE)));
        dbDownloadVideoEntity.setSelected(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTED)));
        dbDownloadVideoEntity.setInfohash(cursor.getString(cursor.getColumnIndex(COLUMN_INFOHASH)));
        dbDownloadVideoEntity.setFInfohash(cursor.getString(cursor.getColumnIndex(COLUMN_F_INFOHASH)));
        dbDownloadVideoEntity.setFileName(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAME)));
        dbDownloadVideoEntity.setFileSize(cursor.getLong(cursor.getColumnIndex(COLUMN_FILE_SIZE)));
        dbDownloadVideoEntity.setHttp(cursor.getString(cursor.getColumnIndex(COLUMN_HTTP)));
        dbDownloadVideoEntity.setFsp(cursor.getString(cursor.getColumnIndex(COLUMN_FSP)));
        dbDownloadVideoEntity.setDownloadState(cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOAD_STATE)));
        dbDownloadVideoEntity.setAddState(cursor.getInt(cursor.getColumnIndex(COLUMN_ADD_STATE)));
        dbDownloadVideoEntity.setDefinitionCode(cursor.getString(cursor.getColumnIndex(COLUMN_DEFINITION_CODE)));
        dbDownloadVideoEntity.setDefinitionName(cursor.getString(cursor.getColumnIndex(COLUMN_DEFINITION_NAME)));
        dbDownloadVideoEntity.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
        dbDownloadVideoEntity.setUpdateTM(cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TM)));
        dbDownloadVideoEntity.setCreateTM(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TM)));

        return dbDownloadVideoEntity;
    }

    /**
     * Check download exist
     */
    private boolean ifDownloadExist(String videoId) {
        Cursor cursor = null;
        try {
            // Same video id test as select(String), but only the row count is used.
            String selection = COLUMN_VIDEO_ID + " = ? ";
            String[] args = {(videoId)};
            cursor = query(TABLE_NAME, null, selection, args, null);
            // Any row count above zero means the video is present; for example, two rows with the
            // same id still give true.
            int count = cursor.getCount();

            return count != 0;
        } catch (Exception e) {
            // If the query fails the method falls through to false, so insert goes ahead as if the
            // video id were new.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
