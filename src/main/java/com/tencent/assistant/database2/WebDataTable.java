/*
 * Keeps string values under string keys in one table. updateValue changes rows that already have
 * the key and reports whether any did, insertValue always adds a row, and getValue reads the first
 * stored value for a key. A key keeps a single row only if callers insert after updateValue
 * returns false.
 */
package com.tencent.assistant.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database.DatabaseHelper;
import com.tencent.assistant.database.SafeDatabase;
import com.tencent.assistant.database.SuperAppDatabase;

/**
 *  以键值对形式保存Web数据
 */
public class WebDataTable implements TableSchema
{
    public static final String TABLE_NAME = "WebData";
    
    private static final String CREATE_SQL = "CREATE TABLE if not exists "+ TABLE_NAME +" (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "key TEXT," +
            "value TEXT);";
    
    public boolean updateValue(String skey, String svalue) {
        SafeDatabase db = getDatabase().getWritableSafeDatabase();
        ContentValues values = new ContentValues();
        values.put("value", svalue);
        // Sets the value on every row with this key, so duplicates inserted earlier all receive
        // it.
        return db.update(TABLE_NAME,  values, "key=?", new String[] { skey }) > 0;
    }

    public boolean insertValue(String skey, String svalue) {
        SafeDatabase db = getDatabase().getWritableSafeDatabase();
        ContentValues values = new ContentValues();
        values.put("key", skey);
        values.put("value", svalue);
        // There is no check for an existing key, so a second insert for the same key adds another
        // row.
        return db.insert(TABLE_NAME, null, values) > 0;
    }

    public String getValue(String skey) {
        SafeDatabase db = getDatabase().getReadableSafeDatabase();
        Cursor cursor = null;
        try {
            // Gives the first matching row's value, or an empty string when no row matches or the
            // query throws, so a missing key and a stored empty value look the same.
            cursor = db.query(TABLE_NAME, new String[] { "value" }, "key=?", new String[] { skey }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateSql() {
        return CREATE_SQL;
    }

    @Override
    public String[] getUpgradeSql(int oldVersion, int newVersion) {
        return null;
    }

    @Override
    public void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }

    @Override
    public void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }

    public DatabaseHelper getDatabase() {
        return SuperAppDatabase.getInstance(SdkContext.getInstance().getContext2());
    }
}
