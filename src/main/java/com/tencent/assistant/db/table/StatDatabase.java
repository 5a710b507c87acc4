/*
 * Keeps stat records in their own database file, tagged by an integer type, through a single
 * process-wide helper whose public methods are synchronized on it. Records are saved one by one or
 * as a list. getTypes, queryBatch and deleteByIds let a caller work per type in batches: read up
 * to limit rows oldest first, then delete exactly those row ids.
 */
package com.tencent.assistant.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.assistant.SdkContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stat records waiting to be sent, by type, in their own database. The batch loop reads them in
 * order of arrival and deletes them once the server took them.
 */
public class StatDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "stat_records";
    /**
     * Created lazily from the SDK context on the first getInstance; the lock on the class keeps
     * two threads from building two helpers.
     */
    private static StatDatabase instance;

    /** One batch: the records and the row ids they came from. */
    public static class QueryResult {
        /**
         * records and ids are parallel: index i of each belongs to the same row.
         */
        public ArrayList<String> records = new ArrayList<String>();
        public List<Long> ids = new ArrayList<Long>();
    }

    public static synchronized StatDatabase getInstance() {
        if (instance == null) {
            instance = new StatDatabase(SdkContext.getInstance().getContext2());
        }
        return instance;
    }

    private StatDatabase(Context context) {
        super(context, "supersdk_stat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type INTEGER, record TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statement uses "if not exists", so an upgrade keeps the existing table and
        // its rows.
        onCreate(db);
    }

    public synchronized void saveRecord(int type, String record) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("record", record);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized void saveRecords(int type, ArrayList<String> records) {
        if (records == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // All rows of the call go in one transaction: they commit together, and an exception
        // before setTransactionSuccessful rolls back every one of them.
        db.beginTransaction();
        try {
            for (String record : records) {
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("record", record);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An id with no row deletes nothing; the deletes commit together in one transaction.
     */
    public synchronized void deleteByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Long id : ids) {
                db.delete(TABLE, "_id=?", new String[] {String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The types that have records waiting. */
    public synchronized List<Integer> getTypes() {
        List<Integer> types = new ArrayList<Integer>();
        // The distinct query returns each type once, in no guaranteed order.
        Cursor cursor = getReadableDatabase().query(true, TABLE, new String[] {"type"}, null, null, null, null,
                null, null);
        try {
            while (cursor.moveToNext()) {
                types.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return types;
    }

    /** Up to limit records of the type, oldest first. */
    public synchronized QueryResult queryBatch(int type, int limit) {
        QueryResult result = new QueryResult();
        // Rows with _id 5 (type 1), 6 (type 2) and 7 (type 1) give ids [5, 7] for queryBatch(1,
        // 10); the limit goes in as SQL LIMIT, so 0 returns nothing.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"_id", "record"}, "type=?",
                new String[] {String.valueOf(type)}, null, null, "_id asc", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                result.ids.add(cursor.getLong(0));
                result.records.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
