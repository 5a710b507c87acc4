/*
 * Stores one RecordData per package name in a SQLite table reached through the database helper
 * that getDatabase returns, and every operation calls getDatabase anew instead of keeping a
 * handle. insertTask overwrites rows with the same package name or adds a new one. deleteTask and
 * findTask locate rows by the pair of task_id and app_id columns, and readTask turns the current
 * cursor row back into a RecordData.
 */
package com.tencent.assistant.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.database.DatabaseHelper;
import com.tencent.assistant.database.SafeDatabase;
import com.tencent.assistant.database.SuperAppDatabase;
import com.tencent.assistant.oem.superapp.openitem.RecordData;

/**
 * 任务信息表，按包名保存任务信息及游戏时长
 */
public class TaskInfoTable implements TableSchema
{
    public static final String TABLE_NAME = "task_infos";
    
    public static final String COLUMN_Key1 = "package_name";//apk包名
    public static final String COLUMN_Key2 = "version_code";//apk版本
    public static final String COLUMN_Key3 = "set_playtime";//设置的游戏时长
    public static final String COLUMN_Key4 = "real_playtime";//游戏实际时长
    public static final String COLUMN_Key5 = "task_id";// 任务ID
    public static final String COLUMN_Key6 = "app_id";// 应用ID
    public static final String COLUMN_Key7 = "task_group";// 任务分组

    /**
     * The columns are declared in a different order from the key constants, but every access goes
     * by column name, so the order does not affect reads or writes.
     */
    private static final String CREATE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_Key1 + " TEXT," + 
            COLUMN_Key2 + " INTEGER," + 
            COLUMN_Key4 + " INTEGER," + 
            COLUMN_Key3 + " INTEGER," + 
            COLUMN_Key5 + " INTEGER," + 
            COLUMN_Key6 + " INTEGER," + 
            COLUMN_Key7 + " INTEGER" + 
            ")";

    /**
     * Tries an update by package name first and inserts only when no row matched; the result is 0
     * when existing rows were overwritten and the insert result otherwise.
     */
    public synchronized long insertTask(RecordData taskInfo) {
            
        ContentValues values = new ContentValues();
        // Each field goes to the column readTask reads it back from, so a record round-trips;
        // task_id and app_id hold finishTime and beginTime, the fields requestReward sends as
        // taskId and appId.
        values.put(COLUMN_Key1, taskInfo.appName);
        values.put(COLUMN_Key2, taskInfo.appType);
        values.put(COLUMN_Key3, taskInfo.createTime);
        values.put(COLUMN_Key4, taskInfo.taskId);
        values.put(COLUMN_Key5, taskInfo.finishTime);
        values.put(COLUMN_Key6, taskInfo.beginTime);
        values.put(COLUMN_Key7, taskInfo.progress);
            
        long rowid = 0;
            
        SafeDatabase db = getDatabase().getWritableSafeDatabase();
        if( !updateByPackage( values, taskInfo.appName) ){
        	rowid = db.insert(TABLE_NAME, null, values);
        }
        
        return rowid;
    }

    /**
     * Deletes every row whose task_id and app_id equal the arguments and returns how many were
     * removed; a null database gives 0.
     */
    public synchronized int deleteTask(long taskId, long appId){
        
        int count = 0;
        
        SafeDatabase db = getDatabase().getWritableSafeDatabase();
        if (db != null){
        	count = db.delete(TABLE_NAME, COLUMN_Key5 + " = ? and " + COLUMN_Key6 + " = ?", new String[] {Long.toString(taskId), Long.toString(appId)});
        }
        
        return count;
    }
    
    private boolean updateByPackage(ContentValues values, String pName){
        SafeDatabase db = getDatabase().getWritableSafeDatabase();
        // A count above zero means at least one row matched. String.valueOf turns a null name into
        // the text "null", so a null name matches only rows stored with that text.
        return db.update(TABLE_NAME, values, COLUMN_Key1 + " =?", new String[] { String.valueOf(pName) }) > 0 ;
    }
    
    /**
     * Returns the first row that matches both ids, or null when none matches or the query throws;
     * the cursor is closed in every case.
     */
    public RecordData findTask( long taskId, long appId) {
        
        RecordData taskInfo = null;
        
    	SafeDatabase db = getDatabase().getReadableSafeDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, COLUMN_Key5 + " = ? and " + COLUMN_Key6 + " = ?", new String[] {Long.toString(taskId), Long.toString(appId)}, null, null, null);
            if (cursor != null) {
            	 if (cursor.moveToFirst()) {
            		 taskInfo = readTask(cursor);
                 }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return taskInfo;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved onto a row;
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
     */
    public RecordData readTask(Cursor c) {
    	RecordData taskInfo = new RecordData();
        taskInfo.appName = c.getString(c.getColumnIndexOrThrow(COLUMN_Key1));
        taskInfo.appType = c.getInt(c.getColumnIndexOrThrow(COLUMN_Key2));
        taskInfo.createTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_Key3));
        taskInfo.taskId = c.getLong(c.getColumnIndexOrThrow(COLUMN_Key4));
        taskInfo.finishTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_Key5));
        taskInfo.beginTime = c.getLong(c.getColumnIndexOrThrow(COLUMN_Key6));
        taskInfo.progress = c.getInt(c.getColumnIndexOrThrow(COLUMN_Key7));
        return taskInfo;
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
    	// Running the create statement again only adds the table when it is missing, because if
    	// not exists leaves an existing table and its rows as they are.
    	return new String[]{CREATE_SQL};
    }
    
    public DatabaseHelper getDatabase() {
        return SuperAppDatabase.getInstance(SdkContext.getInstance().getContext2());
    }

    @Override
    public void onAfterUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }

    @Override
    public void onBeforeUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {
    }
}
