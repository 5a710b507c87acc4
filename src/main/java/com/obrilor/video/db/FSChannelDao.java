/*
 * Reads and writes the cached channel rows through the FSDao helpers. insert and update build
 * their column values with values(), and select maps each cursor row back to an FSDbChannelEntity.
 * delete and deleteAll remove rows by code or all at once. Every public method catches any
 * exception and rethrows an FSDbException built from that exception's message. All calls go
 * through the one database handle kept by FSDao, and none of the methods opens or closes it.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for fs_channel, the cached channel list. A channel is told apart by its code;
 * lists come in the channels' order. Any failure is rethrown as FSDbException.
 */
public class FSChannelDao extends FSDao {
    private static final String TABLE = "fs_channel";

    public FSChannelDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbChannelEntity channel) throws FSDbException {
        try {
            // insertOrThrow is used rather than insert, so a row the database refuses reaches the
            // catch below instead of coming back as -1. record_id is never among the values, so
            // the table supplies it.
            insertOrThrow(TABLE, values(channel));
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Overwrites the stored channel with the same code.
     */
    public void update(FSDbChannelEntity channel) throws FSDbException {
        try {
            // Matches on channel_code alone; a code with no stored row changes nothing and raises
            // no error, since the count of changed rows is dropped. Null text fields are skipped
            // by put, so those columns keep their stored text instead of being cleared.
            update(TABLE, values(channel), "channel_code=?", new String[]{channel.getChannel_code()});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public boolean exist(String channelCode) throws FSDbException {
        try {
            // exists is true for any count above zero, so a code stored twice still answers true.
            return exists("select count(*) from fs_channel where channel_code=?", new String[]{channelCode});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public boolean isDbChannelsEmpty() throws FSDbException {
        try {
            // Negated, so true means the table counted zero rows.
            return !exists("select count(*) from fs_channel", null);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * The common channels for true, the others for false, all for null.
     */
    public List<FSDbChannelEntity> select(Boolean isCommon) throws FSDbException {
        List<FSDbChannelEntity> ret = new ArrayList<FSDbChannelEntity>();
        Cursor cursor = null;
        try {
            if (isCommon == null) {
                // Both branches sort by order_id and then record_id, so channels sharing an
                // order_id come back in record_id order.
                cursor = query(TABLE, null, null, null, "order_id asc, record_id asc");
            } else {
                // values() stores the flag as 1 or 0, which the bound "1" or "0" selects between.
                cursor = query(TABLE, null, "is_common=?", new String[]{isCommon ? "1" : "0"},
                        "order_id asc, record_id asc");
            }
            while (cursor.moveToNext()) {
                FSDbChannelEntity entity = new FSDbChannelEntity();
                // data_type is not a column; values() never writes it, so it is set here for every
                // entity read back.
                entity.setData_type(FSDbChannelEntity.DB_DATA);
                // Column indexes are looked up again for each row. A name missing from the table
                // gives -1, and reading it fails into the catch below.
                entity.setRecord_id(cursor.getInt(cursor.getColumnIndex("record_id")));
                entity.setOrder_id(cursor.getInt(cursor.getColumnIndex("order_id")));
                entity.setCreate_tm(cursor.getLong(cursor.getColumnIndex("create_tm")));
                entity.setChannel_name(cursor.getString(cursor.getColumnIndex("channel_name")));
                entity.setChannel_template(cursor.getString(cursor.getColumnIndex("channel_template")));
                entity.setChannel_streamplay(cursor.getString(cursor.getColumnIndex("channel_streamplay")));
                entity.setChannel_code(cursor.getString(cursor.getColumnIndex("channel_code")));
                entity.setChannel_id(cursor.getString(cursor.getColumnIndex("channel_id")));
                entity.setChannel_url(cursor.getString(cursor.getColumnIndex("channel_url")));
                entity.setChannel_icon1(cursor.getString(cursor.getColumnIndex("channel_icon1")));
                entity.setChannel_icon2(cursor.getString(cursor.getColumnIndex("channel_icon2")));
                entity.setChannel_icon3(cursor.getString(cursor.getColumnIndex("channel_icon3")));
                entity.setChannel_icon4(cursor.getString(cursor.getColumnIndex("channel_icon4")));
                // is_common and is_drag are read back as strings ("1" or "0") for setters that
                // take strings, while is_audit becomes a boolean by comparing with "1".
                entity.setIs_common(cursor.getString(cursor.getColumnIndex("is_common")));
                entity.setIs_drag(cursor.getString(cursor.getColumnIndex("is_drag")));
                // Any value other than "1", null included, reads as false.
                entity.setIs_audit("1".equals(cursor.getString(cursor.getColumnIndex("is_audit"))));
                // channel_htemplate and channel_navid feed the HTemplate and NavId properties, the
                // two columns whose names differ from their setters.
                entity.setHTemplate(cursor.getString(cursor.getColumnIndex("channel_htemplate")));
                entity.setNavId(cursor.getString(cursor.getColumnIndex("channel_navid")));
                ret.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                // Closing in finally frees the cursor even when mapping a row throws.
                cursor.close();
            }
        }
        return ret;
    }

    public void delete(String channelCode) throws FSDbException {
        try {
            // Removes every row carrying that code at once; an unknown code removes nothing and
            // raises no error.
            delete(TABLE, "channel_code=?", new String[]{channelCode});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    public void deleteAll() throws FSDbException {
        try {
            // Runs through execSQL, so no count of removed rows comes back.
            execute("delete from fs_channel;");
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Builds the column values shared by insert and update. record_id and data_type are never
     * written. Null strings are skipped by put, while order_id, create_tm and the three flags are
     * always written, each flag as 1 or 0.
     */
    private static ContentValues values(FSDbChannelEntity channel) {
        ContentValues values = new ContentValues();
        values.put("order_id", channel.getOrder_id());
        values.put("create_tm", channel.getCreate_tm());
        put(values, "channel_name", channel.getChannel_name());
        put(values, "channel_template", channel.getChannel_template());
        put(values, "channel_streamplay", channel.getChannel_streamplay());
        put(values, "channel_code", channel.getChannel_code());
        put(values, "channel_id", channel.getChannel_id());
        put(values, "channel_url", channel.getChannel_url());
        put(values, "channel_icon1", channel.getChannel_icon1());
        put(values, "channel_icon2", channel.getChannel_icon2());
        put(values, "channel_icon3", channel.getChannel_icon3());
        put(values, "channel_icon4", channel.getChannel_icon4());
        // The entity's is_common() and is_drag() return booleans here, although select fills them
        // from strings.
        values.put("is_common", channel.is_common() ? 1 : 0);
        values.put("is_drag", channel.is_drag() ? 1 : 0);
        values.put("is_audit", channel.is_audit() ? 1 : 0);
        put(values, "channel_htemplate", channel.getHTemplate());
        put(values, "channel_navid", channel.getNavId());
        return values;
    }
}
