/*
 * Keeps settings as rows of namespace, key, text value and optional blob in the shared SDK
 * database, reached through SuperAppDatabase on each call; the same class also serves as the
 * table's schema for creation and upgrade. update only changes existing rows and insert never
 * checks for one, so a new pair needs insert, and inserting an existing pair adds a second row.
 */
package com.tencent.assistant.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database.DatabaseHelper;
import com.tencent.assistant.database.SafeDatabase;
import com.tencent.assistant.database.SuperAppDatabase;

import java.util.Map;

/**
 * SDK settings by namespace and key: a text value and, for larger settings, a blob.
 */
public class ConfigTable implements TableSchema {
    public static final String TABLE_NAME = "config";

    private static final String CREATE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "namespace TEXT,"
            + "key TEXT,"
            + "value TEXT,"
            + "data BLOB)";

    /**
     * Null when built by the no-arg constructor; getDatabase then falls back to the SDK's context.
     */
    private Context context;

    /**
     * The no-arg constructor lets DatabaseHelper build this schema by reflection.
     */
    public ConfigTable() {
    }

    public ConfigTable(Context context) {
        this.context = context;
    }

    /** Puts every stored value into the map under "namespace_key". */
    public void loadAll(Map<String, String> values) {
        Cursor cursor = getDatabase().getReadableSafeDatabase().query(TABLE_NAME,
                new String[] {"namespace", "key", "value"}, null, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // Rows with a null value are skipped; namespace "ui" and key "theme" become
            // "ui_theme", and when several rows share a pair the one read last wins.
            while (cursor.moveToNext()) {
                String value = cursor.getString(2);
                if (value != null) {
                    values.put(cursor.getString(0) + "_" + cursor.getString(1), value);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public boolean update(String namespace, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // True only when at least one row matched; this overload leaves the blob column as it was.
        return getDatabase().getWritableSafeDatabase().update(TABLE_NAME, values, "namespace=? and key=?",
                new String[] {namespace, key}) > 0;
    }

    public boolean insert(String namespace, String key, String value) {
        return insert(namespace, key, value, null);
    }

    public boolean update(String namespace, String key, String value, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        values.put("data", data);
        // Overwrites the blob as well; a null data stores NULL there.
        return getDatabase().getWritableSafeDatabase().update(TABLE_NAME, values, "namespace=? and key=?",
                new String[] {namespace, key}) > 0;
    }

    public boolean insert(String namespace, String key, String value, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("namespace", namespace);
        values.put("key", key);
        values.put("value", value);
        values.put("data", data);
        // A positive row id counts as success.
        return getDatabase().getWritableSafeDatabase().insert(TABLE_NAME, null, values) > 0;
    }

    /** The blob of the setting, null when there is none. */
    public byte[] get(String namespace, String key) {
        SafeDatabase db = getDatabase().getReadableSafeDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {"data"}, "namespace=? and key=?",
                new String[] {namespace, key}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is read; no row and a NULL blob both give null.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    private DatabaseHelper getDatabase() {
        return SuperAppDatabase.getInstance(context != null ? context : SdkContext.getInstance().getContext2());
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
        // Because of "if not exists", an upgrade only creates the table when it is missing and
        // leaves an existing one and its rows unchanged.
        return new String[] {CREATE_SQL};
    }

    @Override
    public void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }

    @Override
    public void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }
}
