/*
 * Declares the bounding_box table and its column names, and creates the table when Android first
 * opens the database file, which is also named bounding_box. Every column is not null, so an
 * insert must supply all of them apart from the autoincrement id. When the stored schema version
 * is older than DATABASE_VERSION, onUpgrade drops the table and recreates it empty.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBBoundingBoxSQLLiteOpenHelper extends SQLiteOpenHelper  {
	 
	public static final String BOUNDING_BOX_TABLE_NAME = "bounding_box";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_DATE_TIME = "date_time";
	public static final String COLUMN_LAT_NORTH = "lat_north";
	public static final String COLUMN_LAT_SOUTH = "lat_south";
	public static final String COLUMN_LNG_EAST = "lng_east";
	public static final String COLUMN_LNG_WEST = "lng_west";
	public static final String COLUMN_BOUNDING_BOX_ID = "bounding_box_id";
	public static final String COLUMN_BOUNDING_BOX_TYPE = "bounding_box_type";
	public static final String COLUMN_SUPPRESS = "suppress";

 
	/**
	 * Raising this makes existing installs run onUpgrade, which discards every stored bounding
	 * box.
	 */
	private static final int DATABASE_VERSION = 1;
	// Database creation sql statement
	private static String DATABASE_CREATE = "create table "
			+ BOUNDING_BOX_TABLE_NAME + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_DATE_TIME + " int not null, " 
			+ COLUMN_LAT_NORTH + " real not null, "
			+ COLUMN_LAT_SOUTH + " real not null, "
			+ COLUMN_LNG_EAST + " real not null, "
			+ COLUMN_LNG_WEST + " real not null, "
			+ COLUMN_BOUNDING_BOX_ID + " int not null, "
			+ COLUMN_BOUNDING_BOX_TYPE + " text not null, "
			+ COLUMN_SUPPRESS + " int not null "
			+ ")";	
 
	public DBBoundingBoxSQLLiteOpenHelper(Context context) {
		super(context, BOUNDING_BOX_TABLE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UtilLogger.w("Upgrading bounding box database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS lets the drop succeed even when the table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + BOUNDING_BOX_TABLE_NAME);
		onCreate(db);

	}

}
