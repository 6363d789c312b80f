/*
 * Persists bounding boxes through a SQLite helper. The constructor only builds the helper, open()
 * obtains a writable database, and createBoundingBox inserts one row per call using the helper's
 * column names; close() releases the database through the helper.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Date;

/**
 * Writes received bounding boxes to the bounding_box table; open() must be called first.
 */
class DAOBoundingBoxDataSource {

	private SQLiteDatabase database;
	private DBBoundingBoxSQLLiteOpenHelper dbHelper;

	public DAOBoundingBoxDataSource(Context context) {
		dbHelper = new DBBoundingBoxSQLLiteOpenHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Stores the box with the time it was received and returns its row id.
	 */
	public long createBoundingBox(RalnoVoBoundingBox boundingBox) {
		ContentValues values = new ContentValues();
		// Stored in whole seconds, truncated: 5,999 ms since the epoch becomes 5.
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_DATE_TIME, new Date().getTime() / 1000);
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_LAT_NORTH, boundingBox.getLatNorth());
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_LAT_SOUTH, boundingBox.getLatSouth());
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_LNG_EAST, boundingBox.getLongEast());
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_LNG_WEST, boundingBox.getLongWest());
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_BOUNDING_BOX_ID, boundingBox.getPlaceId());
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_BOUNDING_BOX_TYPE, boundingBox.getPlaceType());
		values.put(DBBoundingBoxSQLLiteOpenHelper.COLUMN_SUPPRESS, boundingBox.getSuppressMessage());

		// insertOrThrow throws on a failed insert instead of returning -1; calling this before
		// open() leaves the database field null.
		return database.insertOrThrow(DBBoundingBoxSQLLiteOpenHelper.BOUNDING_BOX_TABLE_NAME, null, values);
	}
}
