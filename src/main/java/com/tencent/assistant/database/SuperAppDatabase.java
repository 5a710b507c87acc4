/*
 * Provides one shared SQLite helper for the SDK's main database file. It declares schema version 2
 * and the six table classes that DatabaseHelper receives through getTableClasses.
 */
package com.tencent.assistant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.assistant.database2.DownloadInfoTable;
import com.tencent.assistant.database2.ConfigTable;
import com.tencent.assistant.database2.InstallInfoTable;
import com.tencent.assistant.database2.SettingsTable;
import com.tencent.assistant.database2.TaskInfoTable;
import com.tencent.assistant.database2.WebDataTable;

/**
 * @ClassName: SuperAppDatabase
 */
public class SuperAppDatabase extends DatabaseHelper {
	private static volatile SuperAppDatabase instance;

	private static final String NAME = "supersdk_main"
			+ ".db";
	/**
	 * getVersion reports this constant whatever version is passed to the constructor.
	 */
	private static final int VERSION = 2;
	/**
	 * The base class receives the table classes in the order of this array.
	 */
	private static final Class<?>[] tableClasses = new Class<?>[] {
			InstallInfoTable.class, DownloadInfoTable.class,
			SettingsTable.class, ConfigTable.class, WebDataTable.class, TaskInfoTable.class};

	/**
	 * Synchronized so that concurrent first calls build a single instance; later calls return that
	 * instance and ignore their context argument.
	 */
	public static synchronized SuperAppDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new SuperAppDatabase(context, NAME, null, VERSION);
		}
		return instance;
	}

	// the given name and factory are ignored; the database file is always NAME
	public SuperAppDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, NAME, null, version);
	}

	/* (non-Javadoc)
	 * @see com.tencent.assistant.database.DatabaseHelper#getTableClasses()
	 */
	@Override
	public Class<?>[] getTableClasses() {
		return tableClasses;
	}

	/* (non-Javadoc)
	 * @see com.tencent.assistant.database.DatabaseHelper#getVersion()
	 */
	@Override
	public int getVersion() {
		return VERSION;
	}
}
