/*
 * Persists download tasks in the downloadsinfo SQLite table, with one column per DownloadInfo
 * field. fillValues and readTask mirror each other: fillValues flattens a task into ContentValues,
 * storing the state as its enum ordinal and joining the URL list into one string, and readTask
 * rebuilds a task from the current cursor row. save tries an update keyed on taskKey and inserts
 * only when no row matched, so repeated saves overwrite the row instead of adding copies. Reads
 * return rows in _id order.
 */
package com.tencent.assistant.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database.DatabaseHelper;
import com.tencent.assistant.database.SuperAppDatabase;
import com.tencent.assistant.oem.superapp.install.InstallStateManager;
import com.tencent.assistant.oem.superapp.util.UrlListUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoTable implements TableSchema {

    /**
     * Builds a task from the cursor's current row, so the caller must position the cursor first.
     * Each column is looked up with getColumnIndexOrThrow, so a table missing any column read
     * here, such as one still on version 1 without channel_id, throws IllegalArgumentException
     * instead of returning a partial task.
     */
    public com.tencent.assistant.oem.superapp.download.DownloadInfo readTask(Cursor cursor) {
        com.tencent.assistant.oem.superapp.download.DownloadInfo task = new com.tencent.assistant.oem.superapp.download.DownloadInfo();
        // state holds the ordinal written by fillValues and indexes straight into the value array.
        // Reordering the InstallState constants changes what existing rows decode to, and an
        // ordinal past the array's end throws.
        task.state = InstallStateManager.InstallState.valuesCopy()[cursor.getInt(cursor
                .getColumnIndexOrThrow("state"))];

        task.taskKey = cursor.getString(cursor
                .getColumnIndexOrThrow("download_ticket"));
        task.appId = cursor.getLong(cursor
                .getColumnIndexOrThrow("app_id"));
        task.apkId = cursor.getLong(cursor
                .getColumnIndexOrThrow("apk_id"));
        task.packageName = cursor.getString(cursor
                .getColumnIndexOrThrow("package_name"));
        task.appName = cursor.getString(cursor
                .getColumnIndexOrThrow("name"));
        task.iconUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("icon_url"));
        task.versionName = cursor.getString(cursor
                .getColumnIndexOrThrow("version_name"));
        task.versionCode = cursor.getInt(cursor
                .getColumnIndexOrThrow("version_code"));

        task.saveDir = cursor.getString(cursor
                .getColumnIndexOrThrow("download_dir"));
        task.fileName = cursor.getString(cursor
                .getColumnIndexOrThrow("file_name"));

        task.startTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("create_time"));
        // UrlListUtils.parse splits the single stored string back into a list, reversing the join
        // in fillValues.
        task.apkUrlList = UrlListUtils.parse(cursor.getString(cursor
                .getColumnIndexOrThrow("download_url")));
        // received_length restores progressInfo.startOffset, so a reloaded task carries the byte
        // count already received.
        task.progressInfo.startOffset = cursor
                .getLong(cursor
                        .getColumnIndexOrThrow("received_length"));
        task.progressInfo.totalSize = cursor.getLong(cursor
                .getColumnIndexOrThrow("total_length"));
        task.progress = cursor.getInt(cursor
                .getColumnIndexOrThrow("fake_percent"));
        task.progressInfo.updateTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("last_modify"));
        // These columns were added by the 1-to-2 upgrade, so rows written before it read back null
        // here.
        task.extraParams.channelId = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"));
        task.extraParams.recommendId = cursor.getString(cursor.getColumnIndexOrThrow("recommend_id"));
        task.extraParams.scene = cursor.getString(cursor
                .getColumnIndexOrThrow("scene"));
        task.extraParams.slot = cursor.getString(cursor.getColumnIndexOrThrow("slot"));
        task.extraParams.sourceScene = cursor.getString(cursor.getColumnIndexOrThrow("source_scene"));
        task.extraParams.appendStatData = cursor.getString(cursor
                .getColumnIndexOrThrow("h5_append_stat_data"));
        return task;
    }

    /**
     * Copies every persisted field into values under the column names from getCreateSql. _id is
     * left out, so SQLite assigns it on insert and an update leaves it unchanged. A null task
     * leaves values untouched.
     */
    public void fillValues(ContentValues values, com.tencent.assistant.oem.superapp.download.DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // For example, a state with ordinal 3 is saved as 3, and readTask maps it back to
            // valuesCopy()[3].
            values.put("state", downloadInfo.state.ordinal());
            values.put("download_ticket", downloadInfo.taskKey);
            values.put("app_id", downloadInfo.appId);
            values.put("apk_id", downloadInfo.apkId);
            values.put("package_name", downloadInfo.packageName);
            values.put("name", downloadInfo.appName);

            values.put("icon_url", downloadInfo.iconUrl);
            values.put("version_name", downloadInfo.versionName);
            values.put("version_code", downloadInfo.versionCode);
            values.put("create_time", downloadInfo.startTime);

            values.put("download_dir", downloadInfo.saveDir);
            values.put("file_name", downloadInfo.fileName);
            values.put("download_url", UrlListUtils.join(downloadInfo.apkUrlList));
            values.put("received_length", downloadInfo.progressInfo.startOffset);
            values.put("total_length", downloadInfo.progressInfo.totalSize);
            values.put("fake_percent", downloadInfo.progress);
            values.put("last_modify", downloadInfo.progressInfo.updateTime);

            values.put("channel_id", downloadInfo.extraParams.channelId);
            values.put("recommend_id", downloadInfo.extraParams.recommendId);
            values.put("scene", downloadInfo.extraParams.scene);
            values.put("source_scene", downloadInfo.extraParams.sourceScene);
            values.put("slot", downloadInfo.extraParams.slot);
            values.put("h5_append_stat_data", downloadInfo.extraParams.appendStatData);

        }
    }

    /**
     * Upserts a task. updateTask rewrites the rows whose download_ticket equals taskKey, and a new
     * row is inserted only when it reports 0 or less, which includes -2 after a failure. Because
     * the method is synchronized, two saves on the same instance cannot both miss the update and
     * then both insert. Exceptions are printed and not rethrown.
     */
    public synchronized void save(com.tencent.assistant.oem.superapp.download.DownloadInfo downloadInfo) {
        try {
            if (downloadInfo != null) {
                SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

                boolean isUpdateSucess = updateTask(downloadInfo, db) > 0;

                if (!isUpdateSucess) {
                    ContentValues values = new ContentValues();
                    fillValues(values, downloadInfo);
                    db.insert("downloadsinfo", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first matching task in _id order. It returns null without querying when the key
     * is null or empty, and also returns null when no row matches or the query throws. The cursor
     * is closed on every path.
     */
    public com.tencent.assistant.oem.superapp.download.DownloadInfo findByTicket(String downloadTicket) {
        com.tencent.assistant.oem.superapp.download.DownloadInfo downloadInfo = null;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(downloadTicket)) {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            try {
                cursor = db.query("downloadsinfo", null,
                        "download_ticket = ?",
                        new String[] { downloadTicket }, null, null, getOrderBy());
                if (cursor != null && cursor.moveToFirst()) {
                    downloadInfo = readTask(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadInfo = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return downloadInfo;
    }

    /**
     * Loads all stored tasks in _id order. It returns null rather than an empty list when the
     * table is empty or the query fails, so callers must check for null.
     */
    public List<com.tencent.assistant.oem.superapp.download.DownloadInfo> findAll() {
        Cursor cursor = null;
        List<com.tencent.assistant.oem.superapp.download.DownloadInfo> tasks = null;
        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
        try {
            cursor = db.query("downloadsinfo", null, null, null, null, null,
                    getOrderBy());
            if (cursor != null && cursor.moveToFirst()) {
                tasks = new ArrayList<>();
                do {
                    tasks.add(readTask(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Returns the number of rows rewritten, 0 when none matched, -1 for a null task, or -2 if
     * filling or updating throws. save treats any result that is not above 0 as a miss.
     */
    private int updateTask(com.tencent.assistant.oem.superapp.download.DownloadInfo task, SQLiteDatabase db) {
        try {
            if (task == null) {
                return -1;
            }

            ContentValues values = new ContentValues();
            fillValues(values, task);

            Integer ret = db.update("downloadsinfo", values,
                    "download_ticket = ?", new String[] { task.taskKey });
            if (ret <= 0) {
                return 0;
            }
            return ret.intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * Deletes every row with the given key and returns the count removed. ret stays -1 when the
     * key is null or empty, or when the delete throws, because the exception is dropped.
     */
    public int deleteByTicket(String ticket) {
        int ret = -1;
        if (!TextUtils.isEmpty(ticket)) {
            SQLiteDatabase db = getDatabaseHelper()
                    .getWritableDatabase();
            try {
                ret = db.delete("downloadsinfo",
                        "download_ticket = ?",
                        new String[] { ticket });
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Both finds sort with this. _id is AUTOINCREMENT, so ascending order is insertion order. It
     * is protected so a subclass can change it.
     */
    protected String getOrderBy() {
        return "_id asc";
    }

    @Override
    public String getTableName() {
        return "downloadsinfo";
    }

    @Override
    public String getCreateSql() {
        // download_ticket has no UNIQUE constraint, so keeping one row per key depends on writes
        // going through save's update-then-insert.
        return "CREATE TABLE if not exists downloadsinfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "download_ticket TEXT,"
                + "download_url TEXT,"
                + "app_id INTEGER,"
                + "apk_id INTEGER,"
                + "package_name TEXT,"
                + "name TEXT,"
                + "icon_url TEXT,"
                + "version_name TEXT,"
                + "version_code INTEGER,"
                + "file_name TEXT," // 文件名称
                + "download_dir TEXT,"
                + "create_time INTEGER,"
                + "last_modify INTEGER," // 最后修改下载数据表的时间
                + "state INTEGER,"
                + "received_length INTEGER,"
                + "total_length INTEGER,"
                + "fake_percent INTEGER,"
                + "channel_id TEXT,"
                + "recommend_id TEXT,"
                + "scene TEXT,"
                + "source_scene TEXT,"
                + "h5_append_stat_data TEXT,"
                + "slot TEXT)";
    }

    @Override
    public String[] getUpgradeSql(int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 has migration statements. It adds the six columns that
        // readTask requires.
        if (oldVersion == 1 && newVersion == 2) {
            return new String[] {
                    "alter table downloadsinfo add column channel_id TEXT;",
                    "alter table downloadsinfo add column recommend_id TEXT;",
                    "alter table downloadsinfo add column scene TEXT;",
                    "alter table downloadsinfo add column source_scene TEXT;",
                    "alter table downloadsinfo add column slot TEXT;",
                    "alter table downloadsinfo add column h5_append_stat_data TEXT;"
            };
        }

        // Any other version pair gets the create statement. Its if-not-exists clause makes it do
        // nothing when the table already exists, for example going from 2 to 3.
        return new String[] { getCreateSql() };
    }

    /**
     * This table needs no work around its upgrade statements.
     */
    @Override
    public void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    @Override
    public void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    /**
     * The helper is looked up on every call from SuperAppDatabase, using the SDK's context.
     */
    public DatabaseHelper getDatabaseHelper() {
        return SuperAppDatabase.getInstance(SdkContext.getInstance().getContext2());
    }
}
