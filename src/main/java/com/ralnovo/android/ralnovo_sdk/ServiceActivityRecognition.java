/*
 * Receives activity recognition results through the PendingIntent that
 * ServiceActivityRecognitionScanner registers, logs the most probable activity, and re-broadcasts
 * its type and confidence under a fixed action with the extras ACTIVITY_TAG and CONFIDENCE_TAG.
 * Each intent is handled on the IntentService worker thread. The binder exposes this instance to
 * bound clients, while the Google API connection callbacks only write log lines.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * The activity recognition service.
 * This service intercepts and broadcasts information about the activity recognition result, which is a current summary
 * of the most probable type and associated confidence.
 * 
 *
 */
public class ServiceActivityRecognition extends IntentService implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Bound clients use this binder to get a direct reference to the running service.
	 */
	private final IBinder mBinder = new ActivityRecognitionServiceBinder();

	public class ActivityRecognitionServiceBinder extends Binder {
		public ServiceActivityRecognition getService() {
			return ServiceActivityRecognition.this;
		}
	}

	public ServiceActivityRecognition() {

		// The name is given to IntentService as the name of its worker thread.
		super("ActivityRecognitionService");
	}

	@Override
	protected void onHandleIntent(Intent pIntent) {
		// Intents that carry no recognition result are ignored and produce no broadcast.
		if (ActivityRecognitionResult.hasResult(pIntent) == true) {
			
			ActivityRecognitionResult activityRecognitionResult = ActivityRecognitionResult
					.extractResult(pIntent);
			
			
			
			UtilLogger.d("Activity recognition : "
					+ getRecognitionResultFriendlyString(activityRecognitionResult
							.getMostProbableActivity().getType()) + "; confidence : " + activityRecognitionResult.getMostProbableActivity().getConfidence());
			
			// The broadcast carries the raw integer type code; the readable name is used only in
			// the log line above.
			Intent recognitionIntent = new Intent();
			recognitionIntent.setAction("com.test.intent.action.ACTIVITY_RECOGNITION");
			recognitionIntent.putExtra("ACTIVITY_TAG", activityRecognitionResult.getMostProbableActivity().getType());
			recognitionIntent.putExtra("CONFIDENCE_TAG", activityRecognitionResult.getMostProbableActivity().getConfidence());
			sendBroadcast(recognitionIntent);
		}

	}

	/**
	 * Maps a DetectedActivity type code to its constant name for logging; any code not listed in
	 * the switch yields an empty string.
	 */
	private String getRecognitionResultFriendlyString(int pId) {

		String strFriendlyValue = "";

		switch (pId) {
		case DetectedActivity.IN_VEHICLE:
			strFriendlyValue = "IN_VEHICLE";
			break;
		case DetectedActivity.ON_BICYCLE:
			strFriendlyValue = "ON_BICYCLE";
			break;
		case DetectedActivity.ON_FOOT:
			strFriendlyValue = "ON_FOOT";
			break;
		case DetectedActivity.STILL:
			strFriendlyValue = "STILL";
			break;
		case DetectedActivity.TILTING:
			strFriendlyValue = "TILTING";
			break;
		case DetectedActivity.UNKNOWN:
			strFriendlyValue = "UNKNOWN";
			break;
		default:
			break;
		}

		return strFriendlyValue;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onConnected(Bundle arg0) {
		UtilLogger.d("ActivityRecognitionService connected.");
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	public void onDisconnected() {
		UtilLogger.d("ActivityRecognitionService disconnected.");
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		UtilLogger.d("ActivityRecognitionService connection failed.");
	}
}
