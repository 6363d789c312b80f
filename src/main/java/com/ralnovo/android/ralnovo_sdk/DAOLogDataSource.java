/*
 * Reads and writes rows of the server_log SQLite table through DBLogSQLLiteOpenHelper, turning
 * each row into a ModelServerLog. Callers must call open before any insert, query, count or
 * delete, since those use the database handle it sets, and call close afterwards to release it.
 * Both list queries select id, log type, message and date text in that order, and
 * cursorToServerLog maps them by position.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;

class DAOLogDataSource {

	// Database fields
	private SQLiteDatabase database;
	private DBLogSQLLiteOpenHelper dbHelper;
	/**
	 * This column order is what cursorToServerLog reads by index: 0 is the id, 1 the type, 2 the
	 * message and 3 the date text.
	 */
	private String[] allColumns = { DBLogSQLLiteOpenHelper.COLUMN_ID,
			DBLogSQLLiteOpenHelper.COLUMN_LOG_TYPE,
			DBLogSQLLiteOpenHelper.COLUMN_LOG_MESSAGE,
			DBLogSQLLiteOpenHelper.COLUMN_DATE_TIME};

	public DAOLogDataSource(Context context) {
		dbHelper = new DBLogSQLLiteOpenHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public ModelServerLog insertLog(ModelServerLog newLog) {
		ContentValues values = new ContentValues();

		values.put(DBLogSQLLiteOpenHelper.COLUMN_LOG_TYPE,
				newLog.getServerLogType());
		values.put(DBLogSQLLiteOpenHelper.COLUMN_LOG_MESSAGE,
				newLog.getLogMessge());
		values.put(DBLogSQLLiteOpenHelper.COLUMN_DATE_TIME,
				newLog.getLogDateStandardString());
		// Milliseconds are cut to whole seconds, so 1433161800123 ms is stored as 1433161800.
		values.put(DBLogSQLLiteOpenHelper.COLUMN_DATE_IN_SECONDS,
				(newLog.getLogDate().getTime()) / 1000);

		// insertOrThrow raises on a failed insert instead of returning -1. The row is then read
		// back by its generated id, so the returned log carries that id and the stored values.
		long insertId = database.insertOrThrow(
				DBLogSQLLiteOpenHelper.LOG_TABLE_NAME, null, values);
		Cursor cursor = database.query(
				DBLogSQLLiteOpenHelper.LOG_TABLE_NAME, allColumns,
				DBLogSQLLiteOpenHelper.COLUMN_ID + " = " + insertId, null,
				null, null, null);

		cursor.moveToFirst();
		ModelServerLog serverlog = cursorToServerLog(cursor);
		cursor.close();

		return serverlog;
	}

	public ArrayList<ModelServerLog> getServerLogs() {
		ArrayList<ModelServerLog> logs = new ArrayList<ModelServerLog>();

		Cursor cursor = database.query(
				DBLogSQLLiteOpenHelper.LOG_TABLE_NAME, allColumns, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ModelServerLog log = cursorToServerLog(cursor);
			logs.add(log);
			cursor.moveToNext();
		}
		cursor.close();

		return logs;
	}

	public ArrayList<ModelServerLog> getServerLogs(int maxNumberOfLogs) {

		ArrayList<ModelServerLog> logs = new ArrayList<ModelServerLog>();

		// The query names the same four columns in the same order as allColumns, so
		// cursorToServerLog can read its rows; at most maxNumberOfLogs rows come back.
		Cursor cursor = database.rawQuery( "select " + DBLogSQLLiteOpenHelper.COLUMN_ID + 
				"," + DBLogSQLLiteOpenHelper.COLUMN_LOG_TYPE + "," + DBLogSQLLiteOpenHelper.COLUMN_LOG_MESSAGE + 
				"," + DBLogSQLLiteOpenHelper.COLUMN_DATE_TIME + 
				" from " + DBLogSQLLiteOpenHelper.LOG_TABLE_NAME + " limit " + maxNumberOfLogs + ";",null); 

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ModelServerLog log = cursorToServerLog(cursor);
			logs.add(log);
			cursor.moveToNext();
		}
		cursor.close();
		return logs;
	}
	

	public void deleteLogs() {
		database.delete(DBLogSQLLiteOpenHelper.LOG_TABLE_NAME, null, null);
	}

	public void deleteLog(int logId) {
		database.delete(DBLogSQLLiteOpenHelper.LOG_TABLE_NAME,
				DBLogSQLLiteOpenHelper.COLUMN_ID + "=" + logId, null);
	}

	public int getServerLogCount() {
		int serverLogCount = 0;

		Cursor cursor = database.rawQuery("select count(*) from "
				+ DBLogSQLLiteOpenHelper.LOG_TABLE_NAME + ";", null);

		// count(*) always yields exactly one row, so moveToFirst lands on it even for an empty
		// table, which gives 0.
		cursor.moveToFirst();

		serverLogCount = cursor.getInt(0);

		cursor.close();

		return serverLogCount;
	}

	private ModelServerLog cursorToServerLog(Cursor cursor) {
		ModelServerLog newLog = new ModelServerLog();

		newLog.setLogId(cursor.getInt(0));
		newLog.setServerLogType(cursor.getInt(1));
		newLog.setLogMessage(cursor.getString(2));
		newLog.setDateTimeBasedOnStandardTimeString(cursor.getString(3));

		return newLog;
	}
}
