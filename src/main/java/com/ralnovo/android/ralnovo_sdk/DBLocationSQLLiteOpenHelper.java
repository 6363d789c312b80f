/*
 * Defines the location_stat table and lets SQLiteOpenHelper create it when the database is first
 * opened and rebuild it when the version changes.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema for stored location stats; the table name is also the database file name.
 */
class DBLocationSQLLiteOpenHelper extends SQLiteOpenHelper {

	public static final String LOCATION_TABLE_NAME = "location_stat";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_DATE_TIME = "date_time";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_ALTITUDE = "altitude";
	public static final String COLUMN_ACCURACY = "accuracy";
	public static final String COLUMN_ACCURACY_DECISION = "accuracy_decision";
	public static final String COLUMN_PROVIDER = "provider";
	public static final String COLUMN_SPEED = "speed";
	public static final String COLUMN_BEARING = "bearing";
	public static final String COLUMN_BATTERY = "battery";

	/**
	 * Raising this makes onUpgrade run on existing databases, which drops the table together with
	 * every stored stat.
	 */
	private static final int DATABASE_VERSION = 1;
	// Database creation sql statement
	private static String DATABASE_CREATE = "create table "
			+ LOCATION_TABLE_NAME + "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_DATE_TIME + " int not null, "
			+ COLUMN_LATITUDE + " real not null, "
			+ COLUMN_LONGITUDE + " real not null, "
			+ COLUMN_ALTITUDE + " real not null, "
			+ COLUMN_ACCURACY + " real not null, "
			+ COLUMN_ACCURACY_DECISION + " int not null, "
			+ COLUMN_PROVIDER + " text, "
			+ COLUMN_SPEED + " real not null, "
			+ COLUMN_BEARING + " real not null, "
			+ COLUMN_BATTERY + " real not null"
			+ ")";

	public DBLocationSQLLiteOpenHelper(Context context) {
		super(context, LOCATION_TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only when the database does not exist yet. Only the provider column may be null;
		// any insert that lacks one of the other columns fails.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UtilLogger.w("Upgrading location database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The table is dropped and created again, with no migration, so all rows stored under the
		// old version are lost.
		db.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE_NAME);
		onCreate(db);
	}

}
