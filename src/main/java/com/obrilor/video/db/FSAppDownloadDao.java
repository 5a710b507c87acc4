/*
 * Stores one row per downloaded app version in fs_appdownload and maps rows back to
 * FSDbAppDownloadEntity. The row key joins id and version with "_", and the id is also stored in
 * the name column, so select can recover the version from the key. Each public method catches any
 * exception and rethrows it as FSDbException with only the message, and the three update methods
 * share one private update that matches the same key. The FSDao base provides the insert, query,
 * update, delete and exists helpers used here.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_appdownload. An app's row is keyed by "id_version"; name holds the id. Any
 * failure is rethrown as FSDbException.
 */
public class FSAppDownloadDao extends FSDao {
    private static final String TABLE = "fs_appdownload";

    public FSAppDownloadDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbAppDownloadEntity app) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            // The key is built from id and version, so the same id with another version gets a row
            // of its own.
            values.put("key", key(app.getId(), app.getVersion()));
            put(values, "name", app.getId());
            put(values, "icon_url", app.getIconUrl());
            put(values, "download_url", app.getDownloadUrl());
            put(values, "md5", app.getMd5());
            // Size and state are put directly, while the object fields go through the put helper.
            values.put("size", app.getSize());
            values.put("state", app.getState());
            put(values, "path", app.getPath());
            put(values, "package_name", app.getPackageName());
            put(values, "detail_url", app.getDetailUrl());
            insertOrThrow(TABLE, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSDbAppDownloadEntity> select() throws FSDbException {
        List<FSDbAppDownloadEntity> ret = new ArrayList<FSDbAppDownloadEntity>();
        Cursor cursor = null;
        try {
            cursor = query(TABLE, null, null, null, null);
            while (cursor.moveToNext()) {
                FSDbAppDownloadEntity entity = new FSDbAppDownloadEntity();
                String id = cursor.getString(cursor.getColumnIndex("name"));
                entity.setId(id);
                // The version is whatever follows the id and its "_" in the key. Example: id
                // "game_hd", key "game_hd_2.1" gives substring(8) = "2.1", so an "_" inside the id
                // is handled.
                entity.setVersion(cursor.getString(cursor.getColumnIndex("key")).substring(id.length() + 1));
                entity.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
                entity.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
                entity.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                entity.setState(cursor.getInt(cursor.getColumnIndex("state")));
                entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entity.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                entity.setDetailUrl(cursor.getString(cursor.getColumnIndex("detail_url")));
                ret.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            // The cursor is closed whether reading finished or threw, and a table with no rows
            // returns an empty list.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public boolean exist(String id, String version) throws FSDbException {
        try {
            // Counts the rows with this key; the lookup uses the same key as insert, so it must be
            // given the same id and version.
            return exists("select count(*) from fs_appdownload where key=?", new String[]{key(id, version)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void delete(String id, String version) throws FSDbException {
        try {
            delete(TABLE, "key=?", new String[]{key(id, version)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void updateState(String id, String version, int state) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Each updater builds a one-column ContentValues and leaves the other columns of the row
        // unchanged.
        update(id, version, values);
    }

    public void updatePackageName(String id, String version, String packageName) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        update(id, version, values);
    }

    public void updateAppSize(String id, String version, int size) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put("size", size);
        update(id, version, values);
    }

    private void update(String id, String version, ContentValues values) throws FSDbException {
        try {
            // Matches on the same key as insert, so an id and version that were never inserted
            // update no row.
            update(TABLE, values, "key=?", new String[]{key(id, version)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    private static String key(String id, String version) {
        return id + "_" + version;
    }
}
