/*
 * Requests periodic activity recognition updates from Google Play services and delivers them to
 * ServiceActivityRecognition. startScanning builds and connects a GoogleApiClient; only once
 * onConnected runs does it create the PendingIntent and request updates every two minutes.
 * stopScanning removes the updates using that same PendingIntent, so it has an effect only after a
 * connection has completed.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionApi;

/**
 * This class requests activity recognition updates from the google play services API, delivered to the
 * activity recognition service.
 * It also removes the activity recognition updates when scanning is stopped
 * 
 *
 */
public class ServiceActivityRecognitionScanner implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient mGoogleApiClient;
	private Context mContext;
	private ActivityRecognitionApi mActivityRecognitionAPI;
	/**
	 * Static, so it is shared by every scanner instance and holds whichever PendingIntent the most
	 * recent onConnected created.
	 */
	private static PendingIntent mCallbackIntent;
	// Set the request to scan every 2 minutes
	private static final long ACTIVITY_RECOGNITION_UPDATE_REQUEST_INTERVAL_MILLIS = 120000;

	public ServiceActivityRecognitionScanner(Context pContext) {

		mContext = pContext;

	}

	public void startScanning() {
		// Each call builds a new client and replaces the previous reference without disconnecting
		// it.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
		.addApi(ActivityRecognition.API).addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();

	}

	public void stopScanning() {

		// If the client was never built or is not connected yet, nothing is removed and the call
		// does nothing.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

			ActivityRecognitionApi activityRecognitionAPI = ActivityRecognition.ActivityRecognitionApi;

			activityRecognitionAPI.removeActivityUpdates(mGoogleApiClient,
					mCallbackIntent);
		}

	}

	@Override
	public void onConnected(Bundle arg0) {

		UtilLogger.d("Activity recognition scanner connected.");

		Intent serviceIntent = new Intent(this.mContext, ServiceActivityRecognition.class);

		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for the same
		// service intent, which lets removeActivityUpdates match the earlier request.
		mCallbackIntent = PendingIntent.getService(this.mContext, 0, serviceIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		ActivityRecognitionApi activityRecognitionAPI = ActivityRecognition.ActivityRecognitionApi;

		// 120000 ms is the requested interval, meaning one update about every 2 minutes.
		activityRecognitionAPI.requestActivityUpdates(mGoogleApiClient,
				ACTIVITY_RECOGNITION_UPDATE_REQUEST_INTERVAL_MILLIS,
				mCallbackIntent);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		UtilLogger.d("Activity recogntion connection suspended");
	}

	public void onDisconnected() {
		UtilLogger.d("Activity recognition scanner disconnected.");
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		UtilLogger.d("Activity recogntion connection failed.");
	}

}
