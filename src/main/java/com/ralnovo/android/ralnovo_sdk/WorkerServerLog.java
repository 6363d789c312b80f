package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes a batch of logs at the local device, sends them to server
 * and deletes them locally once the server has them.
 *
 */

class WorkerServerLog {
	
	private Context mContext;
	private ServerLogWorkerEventListener mServerLogWorkerEventListener;
	private ModelDeviceProfile mModelDeviceProfile;
	// Maximum number of logs to send
	private static int MAX_NUMBER_OF_LOGS_TO_SEND = 1000;
	// Number of logs read from the database per send
	private static int LOG_BATCH_SIZE = 100;
	
	/**
	 * The listener is stored but never called in this class, and callers may pass null.
	 */
	public WorkerServerLog(Context context, ModelDeviceProfile modelDeviceProfile, ServerLogWorkerEventListener eventListener) {
		mContext = context;
		mServerLogWorkerEventListener = eventListener;
		mModelDeviceProfile = modelDeviceProfile; 
		
	}

	public void sendAllLogs() {
		DAOLogDataSource dataSource = new DAOLogDataSource(mContext);
		ArrayList<ModelServerLog> serverLogs = new ArrayList<ModelServerLog>();
		// The rows of this batch, deleted once the post has reached the server
		final ArrayList<Integer> sentLogIds = new ArrayList<Integer>();
		int logCount;
		Date start;
		ModelServerLog modelServerLog;  
		ModelJSONArrayTypeList jsonArrayTypeList = new ModelJSONArrayTypeList();
		JSONObject jsonHeader = new JSONObject();
		start = new Date();
		try {
			dataSource.open();
			// logCount is the total stored before this batch, not the number sent.
			logCount = dataSource.getServerLogCount();
			serverLogs = dataSource.getServerLogs(WorkerServerLog.LOG_BATCH_SIZE);
			for(Iterator<ModelServerLog> itr = serverLogs.iterator(); itr.hasNext();) {
				modelServerLog = itr.next();
				jsonArrayTypeList.addJsonObject(getJsonServerObject(modelServerLog), modelServerLog.getServerLogType());
				// A failed post keeps the row for the next send.
				sentLogIds.add(modelServerLog.getLogId());
			}
			try {
				// jsonHeader is built here but never posted.
				jsonHeader.put("header", getJsonHeaderObject(logCount, start, new Date()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dataSource.close();
		}
		// Runs even after a SQLException, in which case it posts whatever was collected, possibly
		// nothing.
		HangITAPIClient.postLog(mContext, jsonArrayTypeList.getModelJsonArayTypes(), mModelDeviceProfile, new CallBackGeneric() {
			@Override
			public void onSuccess() {
				DAOLogDataSource sentDataSource = new DAOLogDataSource(mContext);
				try {
					sentDataSource.open();
					for (int logId : sentLogIds) {
						sentDataSource.deleteLog(logId);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					sentDataSource.close();
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}
	
	private JSONObject getJsonHeaderObject(int logCount, Date start, Date end)
	{
		// Example: "01-02-2020 13:04:05.006", a month-first format unlike the one UtilLogger uses.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
		JSONObject j = null;
		try {
			j = new JSONObject();
			j.put("logcount", logCount);
			j.put("start", df.format(start));
			j.put("end", df.format(end));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	private JSONObject getJsonServerObject(ModelServerLog input)
	{
		JSONObject j = null;
		try {
			// The stored message must itself be JSON text; if it cannot be parsed, null is
			// returned and passed to addJsonObject.
			j = new JSONObject(input.getLogMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}
	
	public interface ServerLogWorkerEventListener {
		public void onSendAllLogsComplete(ServerLogWorkerReport serverLogWorkerReport);
	}
	
	public class ServerLogWorkerReport {
		
		// These indicate the number of log records and the amount of time it took to send them. (Number of records sent
		// per second is easy to compute).
		private int mSendCount;
		/**
		 * Stored as an int in milliseconds, which is enough for about 24 days.
		 */
		private int mSendDurationInMilliseconds;
		
		public int getSendCount() {
			return mSendCount;
		}
		
		public void setSendCount(int mSendCount) {
			this.mSendCount = mSendCount;
		}
		
		public int getSendDurationInMilliseconds() {
			return mSendDurationInMilliseconds;
		}
		
		public void setSendDurationInMilliseconds(int mSendDurationInMilliseconds) {
			this.mSendDurationInMilliseconds = mSendDurationInMilliseconds;
		}
		
		
	}
}
