/*
 * Wraps one SQLite table, uturl, which stores tracking URLs with an autoincrement id, a status, a
 * send count and a log date. A single instance opens the database once through SQLiteHelper and
 * keeps that handle; every method runs directly on it. The list methods wrap their per-row calls
 * in one transaction. Row ids are how callers match records: saveUTUrl returns the id of a new
 * row, selectMinId finds the cut-off for keeping the newest rows, and deleteUTUrlWithOperator
 * removes rows by comparing ids.
 */
package com.welvimex.mobile.tracking.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvimex.mobile.tracking.Constants;
import com.welvimex.mobile.tracking.domain.UTUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SQLiteService {

	private static SQLiteService sqLiteService = null;
	private SQLiteDatabase db;
	private SQLiteHelper helper;

	/**
	 * 单例模式获取对象
	 *
	 * @param context
	 * @param dataName
	 * @param version
	 * @return
	 */
	public synchronized static SQLiteService getInstance(Context context, String dataName, int version) {
		// Later calls return the existing instance and ignore their arguments.
		if (sqLiteService == null) {
			sqLiteService = new SQLiteService(context, dataName, version);
		}
		return sqLiteService;
	}

	/**
	 * 构建SQLiteService对象
	 * 完成构造中所需类的初始化
	 *
	 * @param context
	 * @param dataName
	 * @param version
	 */
	public SQLiteService(Context context, String dataName, int version) {
		helper = new SQLiteHelper(context, dataName, version);
		// The first open creates the file and triggers SQLiteHelper.onCreate. getReadableDatabase
		// returns a writable handle when it can, and the inserts and deletes here use it.
		db = helper.getReadableDatabase();
	}

	/**
	 * 保存数据
	 * 将数据保存进uturl表中
	 *
	 * @param utUrlList
	 */
	public void saveUTUrlList(List<UTUrl> utUrlList) {
		// An exception from any row skips setTransactionSuccessful, so endTransaction rolls back
		// the whole batch.
		db.beginTransaction();      //新建一个事务
		try {
			for (UTUrl utUrl : utUrlList) {
				saveUTUrl(utUrl);
			}
			db.setTransactionSuccessful();        //标识数据库操作结束
		} catch (Exception e) {
			if (Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
		} finally {
			db.endTransaction();       //关闭事务
		}


	}

	/**
	 * 保存数据3
	 * 将数据保存进uturl表中
	 *
	 * @param urlList
	 */
	public void saveUrlList(List<String> urlList) {
		db.beginTransaction();		//新建一个事务
		try {
			for (String url : urlList) {
				saveUrl(url);
			}
			db.setTransactionSuccessful();		//标识数据库操作结束
		} catch (Exception e) {
			if (Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
		} finally {
			db.endTransaction();		//关闭事务
		}
	}

	/**
	 * 保存之后在删除数据
	 * 将url保存进uturl表中，并只保留最近num条记录
	 *
	 * @param strings
	 * @param num
	 */
	public void saveAmountUrlList(List<String> strings, int num) {
		db.beginTransaction();		//新建一个事务
		try {
			for (String url : strings) {
				saveUrl(url);
			}
			// The trim shares the transaction, so the inserts and the trim commit or roll back
			// together. Example: num 10 and ids 1..25 keep 16..25 and delete ids below 16; a num
			// outside 1..400 acts as 400.
			int id = selectMinId(num);
			deleteUTUrlWithOperator(id, "<");
			db.setTransactionSuccessful();		//标识数据库操作结束
		} catch (Exception e) {
			if (Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
		} finally {
			db.endTransaction();		//关闭事务
		}
	}

	/**
	 * 保存数据2
	 *
	 * @param utUrl
	 * @return
	 */
	public int saveUTUrl(UTUrl utUrl) {
		// A positive id means the row exists: only sendtimes is rewritten, and the same id is
		// returned. Otherwise a new row is inserted with status and sendtimes at their default of
		// 0, and 0 is returned if no id can be read.
		int id = 0;
		//将日志数据插入表中
		if (utUrl.getId() > 0) {
			//如果当前日志已经存入，则获取该日志在数据库当中的id
			db.execSQL("UPDATE uturl SET sendtimes=? WHERE id=?", new Object[]{utUrl.getSendTimes(), utUrl.getId()});
			id = utUrl.getId();
		} else {    //该日志记录没有存入数据库
			db.execSQL("INSERT INTO uturl(url, logdate) VALUES(?,?)", new Object[]{utUrl.getUrl(), utUrl.getLogdate()});
			// 取刚创建的数据的id
			Cursor cursor = db.rawQuery("SELECT MAX(id) id FROM uturl", null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("id"));
			}
			//关闭游标
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return id;
	}

	/**
	 * 保存数据4
	 *
	 * @param url
	 */
	public void saveUrl(String url) {
		// Leaves logdate null; status and sendtimes take their defaults.
		db.execSQL("INSERT INTO uturl(url) VALUES(?)",new Object[]{url});
	}

	/**
	 * 查询并保存id
	 * 因为要将超出最大记录数的日志默认不再保存
	 * 根据保存的条数获得日志记录中需要移除的记录的id
	 *
	 * @param maxrows
	 * @return
	 */
	public int selectMinId(int maxrows) {
		// A maxrows below 1 or above 400 becomes 400. The inner query picks the newest tempRows
		// ids and the outer one takes their minimum; ids 1..450 with maxrows 400 give 51.
		int id = 0;
		int tempRows = (maxrows < 1 || maxrows > Constants.UTSDK_LOG_LOCAL_MAX_NUMBER ?
				Constants.UTSDK_LOG_LOCAL_MAX_NUMBER : maxrows);
		//获得最近maxrows条记录中的最小id
		Cursor cursor = db.rawQuery("SELECT MIN(id) id FROM (SELECT id FROM uturl ORDER BY id DESC LIMIT 0,?) u", new String[]{"" + tempRows});

		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("id"));

		}
		//关闭游标
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return id;
	}

	/**
	 * 按id升序读取全部日志记录
	 * @return
	 */
	public List<UTUrl> selectUrlList() {
		// Returns an empty list on an empty table, ordered by ascending id.
		List<UTUrl> utUrlList = null;
		// 按id升序读取数据
		Cursor cursor = db.rawQuery("SELECT id, url, status, sendtimes, logdate FROM uturl ORDER BY id", null);
		if( cursor != null ) {
			utUrlList = new ArrayList<UTUrl>();
			while( cursor.moveToNext() ){
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int sendTimes = cursor.getInt(cursor.getColumnIndex("sendtimes"));
				String logDate = cursor.getString(cursor.getColumnIndex("logdate"));
				UTUrl utUrl = new UTUrl(id, url, status, sendTimes, logDate);
				utUrlList.add(utUrl);
			}
		}

		// 关闭游标对象，释放资源
		if( cursor != null && !cursor.isClosed() ) {
			cursor.close();
		}

		return utUrlList;
	}

	/**
	 * 读取全部日志记录并存入栈中，没有记录时返回null
 	 * @return
	 */
	public Stack<UTUrl> selectUrlStack() {
		// Pushing in ascending id order leaves the largest id on top, so pop returns the newest
		// record first. An empty table returns null rather than an empty stack.
		Stack<UTUrl> utUrlStack = null;
		// 按id升序入栈，id值大的，先出栈
		Cursor cursor = db.rawQuery("SELECT id, url, status, sendtimes, logdate FROM uturl ORDER BY id", null);
		if( cursor != null && cursor.moveToFirst() ) {
			utUrlStack = new Stack<UTUrl>();
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				int sendTimes = cursor.getInt(cursor.getColumnIndex("sendtimes"));
				String logDate = cursor.getString(cursor.getColumnIndex("logdate"));
				UTUrl utUrl = new UTUrl(id, url, status, sendTimes, logDate);
				utUrlStack.push(utUrl);
			} while( cursor.moveToNext() );
		}

		// 关闭游标对象，释放资源
		if( cursor != null && !cursor.isClosed() ) {
			cursor.close();
		}

		return utUrlStack;
	}

	/**
	 * 根据id列表删除数据库中的数据
	 * @param idList
	 */
	public void deleteAmountUTUrlList(List<Integer> idList) {
		db.beginTransaction();		//新建一个事务
		try {
			// Each Integer is unboxed, so a null element throws, and the whole batch rolls back.
			for (int id : idList) {
				deleteUTUrlWithOperator(id, "=");
			}
			db.setTransactionSuccessful();		//标识数据库操作结束
		} catch (Exception e) {
			if (Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
		} finally {
			db.endTransaction();		//关闭事务
		}
	}

	/**
	 * 按id和比较运算符删除数据
	 * @param id
	 * @param operator
	 */
	public void deleteUTUrlWithOperator(int id, String operator) {
		// The operator is joined into the SQL text while the id is bound. "=" deletes one row, and
		// "<" deletes every older row.
		db.execSQL("DELETE FROM uturl WHERE id" + operator + "?", new Object[]{id});
	}

	/**
	 * 数据数据库的Helper对象
	 *
	 */
	public class SQLiteHelper extends SQLiteOpenHelper{

		/**
		 * 构造函数
		 * @param context
		 * @param dbName
		 * @param version
		 */
		public SQLiteHelper(Context context, String dbName, int version){
			this(context, dbName, null, version);
		}

		/**
		 * 调用SQLiteOpenHelper的构造函数
		 * @param context
		 * @param dbName
		 * @param factory
		 * @param version
		 */
		public SQLiteHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		/**
		 * 将数据储存为uturl表（储存发送失败的日志记录）
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; the drop makes sure the create
			// starts from an empty table.
			db.execSQL("DROP TABLE IF EXISTS uturl");
			db.execSQL("CREATE TABLE IF NOT EXISTS uturl(id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR, status INTEGER DEFAULT 0, sendtimes INTEGER DEFAULT 0, logdate VARCHAR)");
		}

		/**
		 * Empty, so raising UTSDK_SQLITE_VERSION leaves the existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
