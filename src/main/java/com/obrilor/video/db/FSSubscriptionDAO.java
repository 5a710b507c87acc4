/*
 * Stores subscribed sites in fs_subscription, matched by the site's id string. insert copies a
 * FSBaseEntity.Site into columns. The two public update overloads build partial ContentValues and
 * pass them to the private update, which matches on id. The reads run raw SQL through list, which
 * maps each row back to a Site. exist and isEmpty both ask FSDao.exists with a count query.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_subscription, the sites (uploaders) the user subscribed to, by site id. Lists
 * come in the order of subscribing. Any failure is rethrown as FSDbException.
 */
public class FSSubscriptionDAO extends FSDao {
    private static final String TABLE = "fs_subscription";

    public FSSubscriptionDAO(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSBaseEntity.Site site) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            put(values, "id", site.getId());
            put(values, "name", site.getName());
            put(values, "subscribe_num", site.getSubscribe_num());
            // The column name is spelled backgroud; list reads the same name into setBackground1,
            // so both places must change together.
            put(values, "backgroud", site.getBackground1());
            put(values, "icon", site.getIcon());
            put(values, "aword", site.getAword());
            put(values, "upinfo", site.getUpinfo());
            put(values, "uptime", site.getUptime());
            // No check for an existing id is made here; a caller wanting one row per site can ask
            // exist first.
            insertOrThrow(TABLE, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Sets the number of subscribers of a site.
     */
    public void update(String id, String subscribeNum) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put("subscribe_num", subscribeNum);
        // Only the columns put into values change; the other fields of the row stay as they were.
        update(id, values);
    }

    /**
     * Sets what a site last put up, and when.
     */
    public void update(String id, String upinfo, String uptime) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put("upinfo", upinfo);
        values.put("uptime", uptime);
        update(id, values);
    }

    public boolean exist(String id) throws FSDbException {
        try {
            return exists("select count(*) from fs_subscription where id=?", new String[]{id});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public boolean isEmpty() throws FSDbException {
        try {
            // Negates exists over the whole table, passing no arguments since the query has no
            // placeholders.
            return !exists("select count(*) from fs_subscription", null);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public List<FSBaseEntity.Site> selectAll() throws FSDbException {
        return list("select * from fs_subscription order by record_id asc", null);
    }

    /**
     * One page of perCount sites; pages count from 0.
     */
    public List<FSBaseEntity.Site> select(int page, int perCount) throws FSDbException {
        // limit is perCount and offset is page * perCount; page 2 with perCount 10 gives limit 10
        // offset 20, rows 21 to 30, and perCount 0 gives an empty list.
        return list("select * from fs_subscription order by record_id asc limit ? offset ?",
                new String[]{String.valueOf(perCount), String.valueOf(page * perCount)});
    }

    public void delete(String id) throws FSDbException {
        try {
            delete(TABLE, "id=?", new String[]{id});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void deleteAll() throws FSDbException {
        try {
            execute("delete from fs_subscription;");
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    private void update(String id, ContentValues values) throws FSDbException {
        try {
            // Every row with this id is changed; the count the call returns is dropped.
            update(TABLE, values, "id=?", new String[]{id});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    private List<FSBaseEntity.Site> list(String sql, String[] args) throws FSDbException {
        List<FSBaseEntity.Site> ret = new ArrayList<FSBaseEntity.Site>();
        Cursor cursor = null;
        try {
            // The raw SQL overload of FSDao.query runs the given statement with its arguments
            // bound in place of the question marks.
            cursor = query(sql, args);
            while (cursor.moveToNext()) {
                FSBaseEntity.Site site = new FSBaseEntity.Site();
                // Columns are looked up by name on each row; record_id is selected by select * but
                // not copied into the Site.
                site.setId(cursor.getString(cursor.getColumnIndex("id")));
                site.setName(cursor.getString(cursor.getColumnIndex("name")));
                site.setSubscribe_num(cursor.getString(cursor.getColumnIndex("subscribe_num")));
                site.setBackground1(cursor.getString(cursor.getColumnIndex("backgroud")));
                site.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                site.setAword(cursor.getString(cursor.getColumnIndex("aword")));
                site.setUpinfo(cursor.getString(cursor.getColumnIndex("upinfo")));
                site.setUptime(cursor.getString(cursor.getColumnIndex("uptime")));
                ret.add(site);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            // Closed in finally whether mapping finished or threw; cursor is still null when query
            // itself failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        // No subscriptions give an empty list, not null.
        return ret;
    }
}
