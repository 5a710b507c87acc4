/*
 * Schema of the key-value settings table, for a DatabaseHelper to create and upgrade; its upgrade
 * hooks do nothing.
 */
package com.tencent.assistant.database2;

import android.database.sqlite.SQLiteDatabase;

/**
 * The settings table of the SDK database (key and value).
 */
public class SettingsTable implements TableSchema {
    public static final String TABLE_NAME = "settings";

    private static final String CREATE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "key TEXT,"
            + "value TEXT)";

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
        // Running the create statement again on upgrade only adds the table when it is missing; an
        // existing table keeps its columns and rows.
        return new String[] {CREATE_SQL};
    }

    @Override
    public void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }

    @Override
    public void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }
}
