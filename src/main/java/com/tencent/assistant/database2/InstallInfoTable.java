/*
 * Records each install that was started in the install_infos table and later turns those rows back
 * into outcome records. insert stores the fields of an InstallStartRecord. When a row is read
 * back, readRecord checks whether the device now has the package at the stored version or newer,
 * and builds an InstallSuccessRecord or an InstallFailRecord from the same columns. queryAll pairs
 * each outcome with its row _id so a caller can remove handled rows through deleteByIds. insert,
 * queryAll and both deletes are synchronized on the instance.
 */
package com.tencent.assistant.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database.DatabaseHelper;
import com.tencent.assistant.database.SafeDatabase;
import com.tencent.assistant.database.SuperAppDatabase;
import com.tencent.assistant.oem.superapp.report.install.InstallFailRecord;
import com.tencent.assistant.oem.superapp.report.install.InstallRecord;
import com.tencent.assistant.oem.superapp.report.install.InstallStartRecord;
import com.tencent.assistant.oem.superapp.report.install.InstallSuccessRecord;
import com.tencent.assistant.oem.superapp.utils.AppPackageUtils;

import java.util.ArrayList;
import java.util.List;

public class InstallInfoTable implements TableSchema {

    /**
     * Returns null for a row with no package name or with a version code of 0 or less. Otherwise
     * the record type comes from the device's state at read time, not from anything stored, so the
     * same row can read as a failure now and as a success later. getColumnIndex returns -1 instead
     * of throwing when a column is missing.
     */
    public InstallRecord readRecord(Cursor cursor) {

        InstallRecord record;

        int versionCode;
        String packageName;

        packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        versionCode = cursor
                .getInt(cursor.getColumnIndex("version_code"));

        if (TextUtils.isEmpty(packageName) || versionCode <= 0) {
            return null;
        }

        // The stored version being present on the device means the install succeeded
        if (AppPackageUtils.isVersionAtLeast(packageName, versionCode)) {
            record = new InstallSuccessRecord();
            InstallSuccessRecord share = (InstallSuccessRecord)record;

            share.apkId = cursor.getLong(cursor
                    .getColumnIndex("apk_id"));
            share.appId = cursor.getLong(cursor
                    .getColumnIndex("app_id"));
            // 1 marks a system package and 0 marks any other, also checked at read time.
            share.packageFlag = AppPackageUtils.isSystemPackage(packageName) ? 1 : 0;

            share.channelId = cursor.getString(cursor
                    .getColumnIndex("channel_id"));

            share.startTime = cursor.getLong(cursor
                    .getColumnIndex("start_time"));

            // Marks that the record was rebuilt from this table.
            share.fromDatabase = true;
            share.packageName = packageName;

            // The column is spelled recoomend_id here, in insert and in getCreateSql, and all
            // three must match.
            share.recommendId = cursor.getString(cursor
                    .getColumnIndex("recoomend_id"));
            share.scene = cursor.getString(cursor
                    .getColumnIndex("scene"));
            share.slot = cursor.getString(cursor
                    .getColumnIndex("slot"));
            share.sourceScene = cursor.getString(cursor
                    .getColumnIndex("source_scene"));
            share.versionCode = versionCode;
            share.h5AppendStatData = cursor.getString(cursor
                    .getColumnIndex("h5_append_stat_data"));
        } else {
            record = new InstallFailRecord();
            InstallFailRecord error = (InstallFailRecord)record;

            error.apkId = cursor.getLong(cursor
                    .getColumnIndex("apk_id"));
            error.appId = cursor.getLong(cursor
                    .getColumnIndex("app_id"));
            error.packageFlag = AppPackageUtils.isSystemPackage(packageName) ? 1 : 0;

            error.channelId = cursor.getString(cursor
                    .getColumnIndex("channel_id"));
            // The failure is inferred from the stored version being absent, so a fixed code and
            // message are set.
            error.errorCode = -1001;
            error.errorMessage = "SYSTEM_INSTALL_FAILED";
            error.startTime = cursor.getLong(cursor
                    .getColumnIndex("start_time"));

            error.fromDatabase = true;
            error.packageName = packageName;

            error.recommendId = cursor.getString(cursor
                    .getColumnIndex("recoomend_id"));
            error.scene = cursor.getString(cursor
                    .getColumnIndex("scene"));
            error.slot = cursor.getString(cursor
                    .getColumnIndex("slot"));
            error.sourceScene = cursor.getString(cursor
                    .getColumnIndex("source_scene"));
            error.versionCode = versionCode;
            error.h5AppendStatData = cursor.getString(cursor
                    .getColumnIndex("h5_append_stat_data"));
        }
        return record;
    }

    /**
     * Pairs the row's _id with its record. The record is null when readRecord rejects the row, so
     * callers must check the pair's second value.
     */
    private Pair<Long, InstallRecord> readPair(Cursor cursor) {

        long id;
        InstallRecord record;

        id = cursor.getLong(cursor.getColumnIndex("_id"));
        record = readRecord(cursor);
        return new Pair<Long, InstallRecord>(id, record);


    }

    /**
     * Adds one row for each started install and returns the SafeDatabase insert result. It does
     * not check for an existing row with the same apk, so every call adds a row.
     */
    public synchronized long insert(InstallStartRecord record) {
        ContentValues values;

        values = new ContentValues();

        values.put("apk_id", record.apkId);
        values.put("app_id", record.appId);
        values.put("channel_id", record.channelId);
        values.put("package_name", record.packageName);
        values.put("recoomend_id", record.recommendId);
        values.put("scene", record.scene);
        values.put("slot", record.slot);
        values.put("source_scene", record.sourceScene);
        values.put("start_time", record.startTime);
        values.put("version_code", record.versionCode);
        values.put("h5_append_stat_data", record.h5AppendStatData);

        return getDatabaseHelper().getWritableSafeDatabase().insert("install_infos", null, values);
    }

    /**
     * Returns every row as an (_id, record) pair in _id order. It returns null when no readable
     * database is available or the table is empty. The finally block closes the cursor even when
     * the list is returned from inside the try.
     */
    public synchronized List<Pair<Long, InstallRecord>> queryAll() {

        SafeDatabase sd;
        Cursor cursor;
        List<Pair<Long, InstallRecord>> list;

        sd = getDatabaseHelper().getReadableSafeDatabase();

        if (sd != null) {
            cursor = sd.query("install_infos", null, null, null
                    , null, null, getOrderBy());

            try {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<Pair<Long, InstallRecord>>();
                    do {
                        list.add(readPair(cursor));
                    } while (cursor.moveToNext());
                    return list;
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Non-positive apk ids are ignored. Otherwise every row with that apk_id is removed, unless no
     * writable database is available.
     */
    public synchronized void deleteByApkId(long apkId) {

        SafeDatabase sd;

        if (apkId <= 0) {
            return;
        }
        sd = getDatabaseHelper().getWritableSafeDatabase();
        if (sd != null) {
            sd.delete("install_infos", "apk_id =?",
                    new String[] {
                            String.valueOf(apkId)
                    }
            );
        }
    }

    /**
     * Removes the rows whose _id appears in ids and returns how many were deleted. The ids are
     * written into the SQL as a literal list, so [4, 7] becomes the clause _id in (4,7). A null or
     * empty list returns 0 without querying.
     */
    public synchronized int deleteByIds(List<Long> ids) {
        int affect;

        if (ids == null || ids.size() == 0) {
            return 0;
        }
        StringBuffer sb = new StringBuffer("(");
        for (Long item : ids) {
            sb.append(item)
                    .append(",");
        }
        // Drops the trailing comma that the loop leaves after the last id.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        affect = getDatabaseHelper().getWritableSafeDatabase().delete("install_infos", "_id in " + sb.toString(), (String[]) null);

        return affect;
    }

    protected String getOrderBy() {
        return "_id asc";
    }

    @Override
    public String getTableName() {
        return "install_infos";
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE if not exists " +
                "install_infos("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "app_id INTEGER,"
                + "apk_id INTEGER,"
                + "channel_id TEXT,"
                + "recoomend_id TEXT,"
                + "scene TEXT,"
                + "source_scene TEXT,"
                + "slot TEXT,"
                + "h5_append_stat_data TEXT,"
                + "version_code INTEGER,"
                + "package_name TEXT,"
                + "start_time INTEGER)";
    }

    @Override
    public String[] getUpgradeSql(int oldVersion, int newVersion) {
        // Going from version 1 to 2 only adds h5_append_stat_data. Any other pair gets the create
        // statement, which does nothing if the table exists.
        if (oldVersion == 1 && newVersion == 2) {
            return new String[] {
                    "alter table install_infos add column h5_append_stat_data TEXT;"
            };
        }

        return new String[]{getCreateSql()};
    }

    @Override
    public void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    @Override
    public void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    public DatabaseHelper getDatabaseHelper() {
        return SuperAppDatabase.getInstance(SdkContext.getInstance().getContext2());
    }
}
