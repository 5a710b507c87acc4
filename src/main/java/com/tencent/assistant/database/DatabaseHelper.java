/*
 * Base for an SQLite helper whose tables come from TableSchema classes named by the subclass;
 * creation and upgrade run each table's statements in array order, and SafeDatabase wraps the
 * opened database.
 */
package com.tencent.assistant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.assistant.database2.TableSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a database whose tables are given as TableSchema classes: each table is created with its
 * create statement and moved to a new version with its upgrade statements.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public abstract Class<?>[] getTableClasses();

	public abstract int getVersion();

	/**
	 * Builds fresh instances on each call through the no-arg constructor; a class that can't be
	 * instantiated or isn't a TableSchema stops the whole create or upgrade with
	 * IllegalStateException.
	 */
	private List<TableSchema> tables() {
		List<TableSchema> tables = new ArrayList<TableSchema>();
		for (Class<?> c : getTableClasses()) {
			try {
				tables.add((TableSchema) c.newInstance());
			} catch (Exception e) {
				throw new IllegalStateException("table " + c.getName() + " can't be created", e);
			}
		}
		return tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (TableSchema table : tables()) {
			db.execSQL(table.getCreateSql());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Per table: the before hook, then its upgrade statements (null means none), then the
		// after hook, all finished before the next table starts.
		for (TableSchema table : tables()) {
			table.onBeforeUpgrade(oldVersion, newVersion, db);
			String[] sqls = table.getUpgradeSql(oldVersion, newVersion);
			if (sqls != null) {
				for (String sql : sqls) {
					db.execSQL(sql);
				}
			}
			table.onAfterUpgrade(oldVersion, newVersion, db);
		}
	}

	public SafeDatabase getWritableSafeDatabase() {
		return new SafeDatabase(getWritableDatabase());
	}

	public SafeDatabase getReadableSafeDatabase() {
		return new SafeDatabase(getReadableDatabase());
	}
}
