/*
 * Persists location stats through DBLocationSQLLiteOpenHelper. The constructor only builds the
 * helper, open() obtains a writable database, and createLocation copies each field of the stat
 * into one row. close() releases the database through the helper.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Writes ModelLocationStat rows to the location_stat table; open() must be called first.
 */
class DAOLocationDataSource {

	private SQLiteDatabase database;
	private DBLocationSQLLiteOpenHelper dbHelper;

	public DAOLocationDataSource(Context context) {
		dbHelper = new DBLocationSQLLiteOpenHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Stores the stat and gives it the database-assigned id.
	 */
	public ModelLocationStat createLocation(ModelLocationStat locationStat) {
		ContentValues values = new ContentValues();
		// The date is stored in whole seconds, truncated: 5,999 ms since the epoch becomes 5.
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_DATE_TIME, locationStat.getDate().getTime() / 1000);
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_LATITUDE, locationStat.getLatitude());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_LONGITUDE, locationStat.getLongitude());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_ALTITUDE, locationStat.getAltitude());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_ACCURACY, locationStat.getAccuracy());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_ACCURACY_DECISION, locationStat.getAccuracyDecision());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_PROVIDER, locationStat.getProvider());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_SPEED, locationStat.getSpeed());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_BEARING, locationStat.getBearing());
		values.put(DBLocationSQLLiteOpenHelper.COLUMN_BATTERY, locationStat.getBattery());

		// The id is written back onto the same object that is returned, so the caller's reference
		// now carries its row id; a failed insert throws before the id is set.
		locationStat.setId(database.insertOrThrow(DBLocationSQLLiteOpenHelper.LOCATION_TABLE_NAME, null, values));
		return locationStat;
	}
}
