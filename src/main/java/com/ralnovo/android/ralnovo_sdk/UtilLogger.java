package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  Wrapper class for Android logging that writes to an error log and general debug log.
 */
public class UtilLogger {
	
	// Debugging tag for logging purposes.
	private static final String TAG = "HangITSDK";
	/**
	 * Selects the error log file in appendLog; any other value, including unknown ones, goes to
	 * the non-error file.
	 */
	public static final int LOG_TYPE_ERROR = 0;
	public static final int LOG_TYPE_NON_ERROR = 1;
	private static final long MAX_LOG_INTERVAL_PLUGGED = 1800000L;
	private static final long MAX_LOG_INTERVAL_UNPLUGGED = 3600000L;
	
	// Interval (ms) at which the SDK sends its logs to server when it is plugged in
	public static long getMaxLogIntervalPlugged() {
		return MAX_LOG_INTERVAL_PLUGGED;
	}
	
	// Interval (ms) at which the SDK sends its logs to server when it is not plugged in
	public static long getMaxLogIntervalUnplugged() {
		return MAX_LOG_INTERVAL_UNPLUGGED;
	}
	
	// The last time a send logs attempt was made (regardless of whether the log was successfully
	// received by the cloud server)
	private static Date mLastLogSentDateTime = null;
	
	/**
	 * Stores one log row in the local database so sendServerLogs can pick it up later.
	 */
	public static void logToDB(Context context, ModelServerLog log) {
		// Add the log to the database
		DAOLogDataSource dataSource = new DAOLogDataSource(context);
		try {
			dataSource.open();
			dataSource.insertLog(log);
		} catch(SQLException e) {
			// This error line is written only to logcat and the text file, never back to the
			// database, so a failing insert does not recurse.
			UtilLogger.e("Log failed to insert");
			e.printStackTrace();
		} finally {
			dataSource.close();
		}
	}
	
	public static void d(String message)
	{
		d(message, LOG_TYPE_NON_ERROR);
	}
	
	/**
	 * Both logcat and the file get a timestamped message, built separately for each, so the two
	 * stamps can differ if the second changes between calls.
	 */
	public static void d(String message, int LOG_TYPE)
	{
		// Debug is only displayed when message logging is enabled.
		if (ConfigurationSDK.Release.logMessages()) {
			Log.d(TAG, getTimestampedMessage(message));
			appendLog(getTimestampedMessage(message), LOG_TYPE);
		}
	}
	
	public static void i(String message)
	{
		// Info is only displayed when message logging is enabled.
		if (ConfigurationSDK.Release.logMessages()) {
			Log.i(TAG, getTimestampedMessage(message));
			appendLog(getTimestampedMessage(message), LOG_TYPE_NON_ERROR);
		}	
	}
	
	public static void e(String message)
	{
		// Error is only displayed when message logging is enabled.
		if (ConfigurationSDK.Release.logMessages()) {
			Log.e(TAG, getTimestampedMessage(message));
			appendLog(getTimestampedMessage(message), LOG_TYPE_ERROR);
		}	
	}
	
	public static void w(String message)
	{
		// Warnings are only displayed when message logging is enabled.
		if (ConfigurationSDK.Release.logMessages()) {
			Log.w(TAG, getTimestampedMessage(message));
			appendLog(getTimestampedMessage(message), LOG_TYPE_NON_ERROR);
		}	
	}
	
	public static void v(String message)
	{
		// Verbose is only displayed when message logging is enabled.
		if (ConfigurationSDK.Release.logMessages()) {
			Log.v(TAG, getTimestampedMessage(message));
			appendLog(getTimestampedMessage(message), LOG_TYPE_NON_ERROR);
		}	
	}
	
	/**
	 * Appends the specified text to the end of a file. WARNING - SPAMS THE SDCARD. This method should only be used for
	 * debugging purposes, and should not be exposed to developers.
	 */
	private static void appendLog(String text, int LOG_TYPE)
	{			
		// LOG_TYPE picks between the two files; only LOG_TYPE_ERROR reaches the error file.
		String file_name;
		if (LOG_TYPE == LOG_TYPE_ERROR)
		{
			file_name = ConfigurationSDK.Logging.ERROR_LOG_FILE;
		}
		else
		{
			file_name = ConfigurationSDK.Logging.NON_ERROR_LOG_FILE;
		}
		appendLog(text, file_name);
	}
	
	private static void appendLog(String text, String file_name)
	{
		// Only append if we're logging to a text file
		if (ConfigurationSDK.Logging.LOG_TYPE_FILE)
		{
			File logFile = new File(file_name);
			// A failed create is only printed; the FileWriter below tries to open the file anyway.
			if (!logFile.exists())
			{
				try
				{
					logFile.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				//BufferedWriter for performance, true to set append to file flag; closed even when a write fails
				try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
					buf.append(text);
					buf.newLine();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Example output: "2020-01-02 13:04:05|message", using the device's default time zone.
	 */
	private static String getTimestampedMessage(String message)
	{
		Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String friendlyDateString = formatter.format(new Date());
		return(friendlyDateString + "|" + message);
	}
	
	/**
	 * Only the device id is set on the profile before it is handed to the worker.
	 */
	public static void sendServerLogs(Context context) {
		// Sends the locally stored logs to server.
		
		// Grab DeviceID and the deviceProfile for this device
		UtilDeviceData ddu = new UtilDeviceData(context);
		ModelDeviceProfile dp = new ModelDeviceProfile();
		dp.setDeviceId(ddu.getDeviceId());
		
		WorkerServerLog worker = new WorkerServerLog(context, dp, null);
		
		// The timestamp is recorded before sending, so it marks the attempt whether or not the
		// send succeeds.
		mLastLogSentDateTime = new Date();
		
		d("bbb Log Sent at " + mLastLogSentDateTime);
		
		// Each call sends at most one batch of stored logs, not the whole backlog.
		worker.sendAllLogs();
		
	}

	/**
	 * Returns null until sendServerLogs has run at least once in this process.
	 */
	public static Date getLastLogSentDateTime() {
		return(mLastLogSentDateTime);
	}
}
