/*
 * Contract each table class fulfils so a database helper can create it, upgrade it between schema
 * versions and run hooks around that upgrade.
 */
package com.tencent.assistant.database2;

import android.database.sqlite.SQLiteDatabase;

public interface TableSchema {

    String getTableName();

    String getCreateSql();

    String[] getUpgradeSql(int oldVersion, int newVersion);

    void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db);

    void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db);
}
