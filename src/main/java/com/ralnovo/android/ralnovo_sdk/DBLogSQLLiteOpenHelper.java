/*
 * Declares the server_log table used by DAOLogDataSource and creates it the first time a database
 * file, also named server_log, is opened. Besides the four columns the DAO reads back, each row
 * holds date_in_seconds, which the DAO writes on insert.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBLogSQLLiteOpenHelper extends SQLiteOpenHelper {

	public static final String LOG_TABLE_NAME = "server_log";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_LOG_TYPE = "log_type";
	public static final String COLUMN_LOG_MESSAGE = "log_messgae";
	public static final String COLUMN_DATE_TIME = "date_time";
	public final static String COLUMN_DATE_IN_SECONDS = "date_in_seconds";

	/**
	 * At version 4, a device holding version 3 gets onUpgrade(3, 4), which drops the table and
	 * rebuilds it, losing every stored log.
	 */
	private static final int DATABASE_VERSION = 4;
	// Database creation sql statement
	private static String DATABASE_CREATE = "create table "
			+ LOG_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_DATE_TIME
			+ " string not null, " + COLUMN_LOG_TYPE + " integer not null, "
			+ COLUMN_LOG_MESSAGE + " string not null,"+COLUMN_DATE_IN_SECONDS+" int not null);";

	public DBLogSQLLiteOpenHelper(Context context) {
		super(context, LOG_TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UtilLogger.w("Upgrading log database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE_NAME);
		onCreate(db);

	}

}
