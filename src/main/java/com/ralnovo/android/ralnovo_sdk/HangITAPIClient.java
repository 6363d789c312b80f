/*
 * Static helpers that send the SDK's requests to its server. Each call builds a JSON body from its
 * arguments, from device data and from the session key read through UtilDeviceData at call time.
 * It wraps the body in a StringEntity and POSTs it asynchronously on a new AsyncHttpClient, using
 * the timeout and URL getters in ConfigurationSDK. The logging methods all post to the same log
 * URL and tell their messages apart by one top-level key, and they accept a null callback. The
 * lookup calls, such as bounding boxes, offers, regions and device links, parse the response bytes
 * into model objects for a callback they require.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so nothing carries over between calls: each method reads configuration, stored
 * device data and logger state afresh. Callers must not expect a request to have finished when its
 * method returns.
 */
class HangITAPIClient {

	/**
	 * Sends buffered log rows: each non-empty ModelJSONArrayType adds its JSON array under its own
	 * code inside "message", next to the profile's device id. For example, with three types of
	 * which only two have rows, "message" holds two keys. If every type is empty, or the list
	 * itself is empty, the method returns without posting and the callback is not invoked at all.
	 */
	public static void postLog(Context context, ArrayList<ModelJSONArrayType> modelJSONArrayTypes, ModelDeviceProfile deviceProfile, final CallBackGeneric callBack){
		
		// A new client per call means the timeout and other settings apply to this request alone;
		// the other methods do the same.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
				
		// The URL is read from configuration on every call, so a change there affects the next
		// post without rebuilding anything.
		String absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		// Becomes true as soon as one type contributes rows; it alone decides whether the request
		// is sent further down.
		boolean hasItems = false;
		try {
			for(ModelJSONArrayType mjat : modelJSONArrayTypes){
				if(!mjat.isEmpty()){
					// JSONObject.put replaces an existing key, so if two types return the same
					// code, the later one in the list wins and the earlier rows are not sent.
					messageJSON.put(mjat.getArrayTypeJsonCode(), mjat.getJSONArray());
					hasItems = true;
				}
			}
			
			
			// The device id here comes from the passed profile, while the session start, stop and
			// other log posts ask TelephonyManager directly.
			jsonParams.put("deviceid", deviceProfile.getDeviceId());
			jsonParams.put("message", messageJSON);
			
				
			entity = new StringEntity(jsonParams.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Nothing is sent when no type has rows.
		if(!hasItems)
			return;
		// The content type goes on the entity as well as in the post call, so the JSON type is set
		// whichever of the two the library uses.
		entity.setContentType(new BasicHeader("Content-Type","application/json"));

		// The post returns at once. The handler below runs once the server answers, times out or
		// fails, which happens after postLog has returned. A 2xx status reaches onSuccess and
		// anything else reaches onFailure.
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	// The raw response body is logged only while the log_json flag is set; otherwise a
		    	// successful post leaves no trace in the log.
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));

		    	// The callback is optional for log posts, so a caller can send and forget by
		    	// passing null.
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	// Only the status code is logged; the error body and the Throwable are dropped, so
		    	// the cause of a failure is not recorded.
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);

		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Posts a "session_start" message describing this device and SDK instance. Unlike postLog
	 * there is no emptiness check, so a request is always attempted. The device id, session key,
	 * API key, client type, OS level, model, locale and carrier are gathered at call time.
	 */
	public static void postSessionStartLog(Context context, ModelDeviceProfile deviceProfile, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		
		// The system TelephonyManager supplies the device id and carrier name; on Android, reading
		// the device id needs the phone-state permission in the host app.
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
			
		try {
			jsonParams.put("deviceid", tManager.getDeviceId());
			// Epoch milliseconds are divided by 1000 with integer division, so the server gets
			// whole seconds and the remainder is dropped: 12,999 ms becomes 12.
			jsonParams.put("timestamp", new Date().getTime()/1000);
			jsonParams.put("sessionkey", deviceUtility.getSDKSessionKey());
			// This is the SDK's own package string as a constant, not the package name of the app
			// hosting the SDK.
			jsonParams.put("application", "com.ralnovo.android.ralnovo_sdk");
			jsonParams.put("sdkversion", deviceProfile.getVersion());
			jsonParams.put("apikey", deviceUtility.getAPIKey());
			jsonParams.put("client", deviceProfile.getClientType());
			// SDK_INT is the numeric API level of the running Android version, sent as a number
			// rather than a release name.
			jsonParams.put("clientos", Build.VERSION.SDK_INT);
			jsonParams.put("model", deviceProfile.getModel());
			// Locale.toString gives forms like "en_US", taken from the current resource
			// configuration, so it follows the device language in effect at call time.
			jsonParams.put("locale", context.getResources().getConfiguration().locale.toString());
			jsonParams.put("carrier", tManager.getNetworkOperatorName());
			
			// All log posts share one URL, so this wrapper key is what tells the server which kind
			// of message the body carries.
			messageJSON.put("session_start", jsonParams);
			
			entity = new StringEntity(messageJSON.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Posts a "session_stop" message with only the device id, the time in seconds and the current
	 * session key. Pairing it with a start message depends on both reading the same stored session
	 * key.
	 */
	public static void postSessionStopLog(Context context, ModelDeviceProfile deviceProfile, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		
		// As in the start message, the device id comes from TelephonyManager rather than from the
		// profile the caller passes in.
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
			
		try {
			jsonParams.put("deviceid", tManager.getDeviceId());
			jsonParams.put("timestamp", new Date().getTime()/1000);
			jsonParams.put("sessionkey", deviceUtility.getSDKSessionKey());

			messageJSON.put("session_stop", jsonParams);
			
			entity = new StringEntity(messageJSON.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Posts a "location_update" message for one fix. It includes the distance and time filters
	 * from the location configuration, so the server can see under which settings the fix was
	 * delivered.
	 */
	public static void postLocationUpdateLog(Context context, Location loc, ConfigurationLocationService optionsLocation, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
			
		try {
			jsonParams.put("deviceid", tManager.getDeviceId());
			jsonParams.put("sessionkey", deviceUtility.getSDKSessionKey());
			// The smallest displacement in meters and the minimum interval in milliseconds are
			// copied straight from the location service options passed in.
			jsonParams.put("distancefilter", optionsLocation.getSmallestDisplacementInMeters());
			jsonParams.put("timefilter", optionsLocation.getMinTimeIntervalInMilliseconds());
			// Latitude and longitude are degrees as doubles. Accuracy is the Location's radius in
			// meters, bearing is in degrees and speed is in meters per second.
			jsonParams.put("lat", loc.getLatitude());
			jsonParams.put("lng", loc.getLongitude());
			jsonParams.put("accuracy", loc.getAccuracy());
			// This is the time of posting in seconds, taken from the clock now, not the time the
			// fix was recorded by the Location.
			jsonParams.put("timestamp", new Date().getTime()/1000);
			jsonParams.put("bearing", loc.getBearing());
			jsonParams.put("speed", loc.getSpeed());

			messageJSON.put("location_update", jsonParams);
			
			entity = new StringEntity(messageJSON.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Posts a "notification_sent" message tying an event id and a place id to this device. No
	 * session key is included, only the device id and the time in seconds.
	 */
	public static void postNotificationLog(Context context, int eventid, int placeid, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		new UtilDeviceData(context);
		
			
		try {
			jsonParams.put("deviceid", tManager.getDeviceId());
			jsonParams.put("timestamp", new Date().getTime()/1000);
			jsonParams.put("eventid", eventid);
			jsonParams.put("placeid", placeid);
			
			messageJSON.put("notification_sent", jsonParams);
			
			entity = new StringEntity(messageJSON.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Posts a "deal" message for an event with its device event id and revenue data. Unlike the
	 * other log messages, these keys are camelCase, which the server side must match.
	 */
	public static void postDealLog(Context context, int eventid, int deviceEventId, double revenueRate, String revenueType, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		new UtilDeviceData(context);
		
			
		try {
			jsonParams.put("deviceid", tManager.getDeviceId());
			jsonParams.put("timestamp", new Date().getTime()/1000);
			jsonParams.put("eventid", eventid);
			jsonParams.put("deviceEventId", deviceEventId);
			jsonParams.put("revenueRate", revenueRate);
			// JSONObject.put with a null value removes the key, so a null revenueType leaves
			// "revenueType" out of the body instead of sending a null.
			jsonParams.put("revenueType", revenueType);
			
			messageJSON.put("deal", jsonParams);
			
			entity = new StringEntity(messageJSON.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Posts a "get_targets" message with the device id, session key, time in seconds and the given
	 * coordinates, keyed "lat" and "lng".
	 */
	public static void postGetTargetsLog(Context context, Location loc, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_post_log_url();
				
		
		JSONObject messageJSON = new JSONObject();
		
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
			
		try {
			jsonParams.put("deviceid", tManager.getDeviceId());
			jsonParams.put("sessionkey", deviceUtility.getSDKSessionKey());
			jsonParams.put("timestamp", new Date().getTime()/1000);
			jsonParams.put("lat", loc.getLatitude());
			jsonParams.put("lng", loc.getLongitude());
			
			messageJSON.put("get_targets", jsonParams);
			
			entity = new StringEntity(messageJSON.toString());
							
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Post log failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Requests a session key from the authentication URL using the SDK key and device details in
	 * an unwrapped JSON body. The callback is not null-checked and must be supplied. There are
	 * three outcomes: a valid response goes to onSuccess, a reply judged invalid goes to
	 * onSDKFailure, and a transport or HTTP error goes to onNetworkFailure.
	 */
	public static void createSessionKey(Context context, ModelAPIAuthentication connectionProperties, final CallBackSDKCheck callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_authenticate_and_create_url();
				
		try {
			jsonParams.put("sdkkey", connectionProperties.getSDKKey());
			jsonParams.put("deviceId", connectionProperties.getDeviceId());
			// The device type is the literal "Android" with a capital letter here; deviceLink
			// sends lowercase "android".
			jsonParams.put("deviceType", "Android");
			jsonParams.put("deviceModel", connectionProperties.getDeviceModel());
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Create session key server response: " + new String(responseBytes));
		    	
		    	// The response is parsed before anything is decided, so a 2xx reply whose body the
		    	// model rejects is reported as an SDK failure, not a network failure.
		    	ModelAuthenticationResponse response = new ModelAuthenticationResponse(responseBytes);
		    	if(response.getValid()){
		    		callBack.onSuccess(response);
		    	}else{
		    		callBack.onSDKFailure();
		    		UtilLogger.w("Session creation failed - likely invalid key");
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Create session key failure.  Status Code : " + statusCode);
		    	callBack.onNetworkFailure();
		    }
		});
	}
	
	
	/**
	 * Asks for the bounding boxes around one location, sending the session key and a one-element
	 * "coordinatesList". The parsed ModelBoundingBoxResponse goes to the callback, which is
	 * required. After starting the request it also checks whether buffered SDK logs are due to be
	 * sent.
	 */
	public static void getBoundingBoxes(Context context, Location location, final CallBackAPIResponse callBack){
		// The tracker's interval messages carry the label getBoundingBoxes, and they are logged on
		// both the success and the failure path.
		final UtilTimeTracker timeTracking = new UtilTimeTracker("getBoundingBoxes");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_get_bounding_boxes_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());
			
			JSONArray geoArray = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("lat", location.getLatitude());
			// Coordinates use the key "lon" here, while the log messages above use "lng" for the
			// same value.
			jsonObj.put("lon", location.getLongitude());
			
			geoArray.put(jsonObj);
			jsonParams.put("coordinatesList", geoArray);
			
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			UtilLogger.d("Encountered JSON exception while attempting to get bounding boxes.");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			UtilLogger.d("Encountered UnsupportedEncodingException exception while attempting to get bounding boxes.");
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		// Timing starts only after the body is built, so the logged interval covers the network
		// round trip rather than the JSON assembly.
		timeTracking.startTracking();
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Bounding box server response: " + new String(responseBytes));
		    	
		    	callBack.onSuccess(new ModelBoundingBoxResponse(responseBytes));
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	UtilLogger.d("Failure -- " + timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get bounding box failure.  Status Code : " + statusCode);
		    	callBack.onFailure();
		    }
		});
		UtilLogger.d("bbb BB Call A, pointing towards PROD");
		// This runs straight after post returns, not after the response arrives, so a log flush
		// may overlap the bounding box request.
		flushLogsOnCall(context);
	}
	
	/**
	 * Same request as the Location variant, but it takes raw coordinates and also sends
	 * "distanceThreshold". Callers without a Location object can use this form.
	 */
	public static void getBoundingBoxes(Context context, double lat, double lng, final CallBackAPIResponse callBack){
		final UtilTimeTracker timeTracking = new UtilTimeTracker("getBoundingBoxes");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_get_bounding_boxes_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());
			
			JSONArray geoArray = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("lat", lat);
			jsonObj.put("lon", lng);
			
			geoArray.put(jsonObj);
			jsonParams.put("coordinatesList", geoArray);
			// The threshold is sent as a JSON string, not a number, so the server receives it
			// quoted.
			jsonParams.put("distanceThreshold", "160930");
			
			
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			UtilLogger.d("Encountered JSON exception while attempting to get bounding boxes.");
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			UtilLogger.d("Encountered UnsupportedEncodingException exception while attempting to get bounding boxes.");
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		timeTracking.startTracking();
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Bounding box server response: " + new String(responseBytes));
		    	
		    	callBack.onSuccess(new ModelBoundingBoxResponse(responseBytes));
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	UtilLogger.d("Failure -- " + timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get bounding box failure.  Status Code : " + statusCode);
		    	callBack.onFailure();
		    }
		});
		UtilLogger.d("bbb BB Call B");
		flushLogsOnCall(context);
	}
	
	/**
	 * Asks for offers for the bounding boxes the device has hit. Each box becomes one entry that
	 * carries the same current location. The parsed ModelOffersResponse goes to the required
	 * callback.
	 */
	public static void getOffers(Context context, Location geoLoc, ArrayList<RalnoVoBoundingBox> boundingBoxesHit, final CallBackAPIResponse callBack){
		final UtilTimeTracker timeTracking = new UtilTimeTracker("getOffers");
		
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonParams = new JSONObject();
		
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		StringEntity entity = null;
		String absoluteURL;
		
		absoluteURL = ConfigurationSDK.method.get_get_offers_url();
		
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {	
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());

			// With a null or empty list no "offers" key is added, and the body carries only the
			// session key.
			if(boundingBoxesHit != null && boundingBoxesHit.size() > 0){			
				JSONArray placesArray = new JSONArray();
				for(RalnoVoBoundingBox box : boundingBoxesHit){
													
					JSONObject jsonObjPlaceHit = new JSONObject();
					// The reference id joins the alert type string and the target id with an
					// underscore: an alert type "place" with target id 42 gives "place_42".
					jsonObjPlaceHit.put("refId", box.getAlertTypeString() + "_" + box.getTargetId());
					jsonObjPlaceHit.put("id", box.getId());
					jsonObjPlaceHit.put("idType", box.getAlertTypeString());
					jsonObjPlaceHit.put("targetID", box.getTargetId());
							
					JSONObject locObj = new JSONObject();
					locObj.put("lat", geoLoc.getLatitude());
					locObj.put("lon", geoLoc.getLongitude());
							
					jsonObjPlaceHit.put("location", locObj);
					placesArray.put(jsonObjPlaceHit);

					// The same array object is put again on each pass, so the body ends with one
					// "offers" key holding every entry added by the loop.
					jsonParams.put("offers", placesArray);
				}
			}
			
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException ex){
			ex.printStackTrace();
		}
		

		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		timeTracking.startTracking();
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get offers server response: " + new String(responseBytes));
		    	
		    	callBack.onSuccess(new ModelOffersResponse(responseBytes));
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get offers failure.  Status Code : " + statusCode);
		    	callBack.onFailure();
		    }
		});
	}
	
	/**
	 * Fetches regions for the current session. The body holds only the session key, and the parsed
	 * ModelRegionsResponse goes to the required callback.
	 */
	public static void getRegions(Context context, final CallBackAPIResponse callBack){
		final UtilTimeTracker timeTracking = new UtilTimeTracker("getRegions");
		
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonParams = new JSONObject();
		
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		StringEntity entity = null;
		String absoluteURL;
		
		absoluteURL = ConfigurationSDK.method.get_regions_url();
		
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {	
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());

			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException ex){
			ex.printStackTrace();
		}
		

		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		timeTracking.startTracking();
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get regions server response: " + new String(responseBytes));
		    	
		    	callBack.onSuccess(new ModelRegionsResponse(responseBytes));
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get regions failure.  Status Code : " + statusCode);
		    	callBack.onFailure();
		    }
		});
	}
	
	/**
	 * Reports a new status for one offer. The ModelOfferStatus value is turned into the integer
	 * code the server expects before the body is built.
	 */
	public static void setOfferStatus(Context context, int offer_id, ModelOfferStatus offerStatus, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_set_offer_status_url();
				
		// The mapping from status to integer lives in ModelOfferStatus, so a new status needs a
		// code there before it can be sent here.
		int offerStatusCode = ModelOfferStatus.getOfferStatusValue(offerStatus);
		
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());
			jsonParams.put("offerId", offer_id);
			jsonParams.put("statusCD", offerStatusCode);		
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set offer status server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set offer status failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Resets the user behind an explicit session key that the caller passes in, rather than the
	 * stored one. This allows a reset for a key other than the current one. Its log lines use the
	 * "Clear user" wording shared with clearUser.
	 */
	public static void resetUser(Context context, String sessionKey, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_reset_device_url();
		
		
		try {
			// A null sessionKey is dropped by JSONObject.put, leaving an empty JSON object as the
			// body.
			jsonParams.put("sessionKey", sessionKey);		
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Clear user server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Clear user failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Asks the delete-device URL to remove the user tied to the stored session key; the callback
	 * is optional.
	 */
	public static void clearUser(Context context, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_delete_device_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Clear user server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Clear user failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Updates the status of one device event, sending the status string under "statusCode".
	 */
	public static void deviceEventUpdate(Context context, int deviceEventId, String status, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_get_device_event_update_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("deviceEventId", deviceEventId);		
			jsonParams.put("statusCode", status);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		// The parameters are logged on every call, whatever the log_json flag says, but without
		// the session key, through paramsForLog.
		UtilLogger.d("Device Event Update - " + paramsForLog(jsonParams));
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged date failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	

	/**
	 * Sets a tag with an integer value. It shares its URL with tagDeviceWithStringValue, so the
	 * only difference the server sees is whether "tagValue" is a JSON number or a string.
	 */
	public static void tagDevice(Context context, String tag, String groupTag, int tagValue, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_device_tag_update_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("tag", tag);		
			jsonParams.put("tagValue", tagValue);
			// A null groupTag is removed by put instead of being sent as null, so the server
			// receives the tag without a group.
			jsonParams.put("groupTag", groupTag);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged date failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}	
	
	/**
	 * The string-valued twin of tagDevice. A null tagValue here omits "tagValue" entirely, because
	 * JSONObject.put drops null values.
	 */
	public static void tagDeviceWithStringValue(Context context, String tag, String groupTag, String tagValue, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_device_tag_update_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("tag", tag);		
			jsonParams.put("tagValue", tagValue);
			jsonParams.put("groupTag", groupTag);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged date failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}	
	
	/**
	 * Deletes a tag, identified by name and group, from the device through the tag-delete URL. The
	 * log messages reuse the wording of the alert acknowledgement call.
	 */
	public static void removeDeviceTag(Context context, String tag, String groupTag, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_device_tag_delete_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("tag", tag);		
			jsonParams.put("groupTag", groupTag);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged date failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}	
	
	/**
	 * Sends the id of the last alert received as "lastReceivedAlertID" for the current session.
	 */
	public static void setAlertAcknolwedgeDate(Context context, int alertId, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_set_alert_acknowledge_date_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("lastReceivedAlertID", alertId);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set alert acknolwedged date failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Sends the maximum number of daily alerts for this session as an integer, passed through
	 * without any range check here.
	 */
	public static void setMaxDailyAlerts(Context context, int maxAlerts, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_set_max_alerts_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("maxDailyAlerts", maxAlerts);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set max alerts server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set max alert failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}
	
	/**
	 * Sends a rating for a campaign as integers. No bounds are applied to offerRating before it is
	 * posted.
	 */
	public static void rateCampaign(Context context, int campaignId, int offerRating, final CallBackGeneric callBack){
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_set_campaign_rating_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("rating", offerRating);
			jsonParams.put("campaignID", campaignId);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set campaign rating server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Set campaign rating failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
	}

	/**
	 * Decides whether buffered SDK logs should be sent now by comparing the time since the last
	 * send with the unplugged interval from UtilLogger. It runs synchronously and calls
	 * sendServerLogs only when the threshold is reached.
	 */
	public static void flushLogsOnCall(Context context){
		Date currentDate = new Date();
		long timeSinceLastLog = 	0;
		
		// If logs have never been sent, the elapsed time becomes the current epoch milliseconds
		// minus the plugged interval. That is a huge number, so the first call sends the logs:
		// with a plugged interval of 60,000 ms the result is still close to the epoch time.
		if(UtilLogger.getLastLogSentDateTime() == null){
			timeSinceLastLog = currentDate.getTime() - UtilLogger.getMaxLogIntervalPlugged();
		}else{
			// Otherwise the elapsed time is measured from the last send. With an unplugged
			// interval of 15 minutes, a send 10 minutes ago means nothing happens, and one 20
			// minutes ago triggers a send.
			timeSinceLastLog = currentDate.getTime() - UtilLogger.getLastLogSentDateTime().getTime();
		}
		
		// Only the unplugged interval is used as the threshold here, whether or not the device is
		// charging.
		if(timeSinceLastLog >= UtilLogger.getMaxLogIntervalUnplugged()){
			UtilLogger.sendServerLogs(context);
		}
	}
	
	/**
	 * Links a device event to the event and place of a bounding box the device hit. The parsed
	 * ModelDeviceEventLink goes to the required callback. With a null box the body carries only
	 * the session key.
	 */
	public static void deviceLink(Context context, RalnoVoBoundingBox ralnoVoBoundingBox, final CallBackAPIResponse callBack){
		// The tracker is labelled getOffers, so this call's timing lines read like offer requests
		// in the log.
		final UtilTimeTracker timeTracking = new UtilTimeTracker("getOffers");
		
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonParams = new JSONObject();
		
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		StringEntity entity = null;
		String absoluteURL;
		
		absoluteURL = ConfigurationSDK.method.get_device_event_url();
		
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		UtilLogger.d("bbb deviceLink called");
		try {	
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());

			if(ralnoVoBoundingBox != null){			
															
					jsonParams.put("eventId",ralnoVoBoundingBox.getEventId());
					jsonParams.put("placeId",ralnoVoBoundingBox.getPlaceId());
					// The device type is the lowercase literal "android" here, unlike the
					// capitalised value sent by createSessionKey.
					jsonParams.put("deviceType", "android");
							
			}
			
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException ex){
			ex.printStackTrace();
		}
		

		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		// The logged parameters leave out the session key but show the event and place ids.
		UtilLogger.d("Device Event Link -  " + paramsForLog(jsonParams));
		
		timeTracking.startTracking();
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

			@Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get offers server response: " + new String(responseBytes));
		    	
		    	callBack.onSuccess(new ModelDeviceEventLink(responseBytes));
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	UtilLogger.d(timeTracking.getFriendlyIntervalMessage());
		    	// A failure can arrive without a body, for example on a timeout. The null check
		    	// stops new String from being handed null and falls back to an empty message.
		    	String responseMessage = "";
		    	if(errorResponseBytes == null){
		    		responseMessage = "";
		    	}else{
		    		responseMessage = new String(errorResponseBytes);
		    	}
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("Get offers failure.  Status Code : " + statusCode + ". Response: " + responseMessage);
		    	callBack.onFailure();
		    }
		});
	}
	
	/**
	 * Records an ad status for a banner under the current session, sending "bannerId" and
	 * "adStatus". Null values are left out of the body by JSONObject.put.
	 */
	public static void insertAppNextStatus(Context context, String bannerId, String appNextStatus, final CallBackGeneric callBack){

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(ConfigurationSDK.url.URL_TIMEOUT_IN_MILLISECONDS);
		JSONObject jsonParams = new JSONObject();
		StringEntity entity = null;
		String absoluteURL;
				
		absoluteURL = ConfigurationSDK.method.get_appnext_status_url();
				
		UtilDeviceData deviceUtility = new UtilDeviceData(context);
		
		try {
			jsonParams.put("sessionKey", deviceUtility.getSDKSessionKey());		
			jsonParams.put("bannerId", bannerId);
			jsonParams.put("adStatus", appNextStatus);
			
			entity = new StringEntity(jsonParams.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.setContentType(new BasicHeader("Content-Type","application/json"));
		
		client.post(context, absoluteURL, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("bbb - Insert AppNext Status server response: " + new String(responseBytes));
		    	
		    	if(callBack != null){
		    		callBack.onSuccess();
		    	}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable e) {
		    	if(ConfigurationSDK.Logging.log_json) UtilLogger.d("bbb - Update AppNext Status failure.  Status Code : " + statusCode);
		    	
		    	if(callBack != null){
		    		callBack.onFailure();
		    	}
		    }
		});
		
	}

	// Request parameters as logged, without the session key.
	private static String paramsForLog(JSONObject params){
		try {
			// Parsing the serialised text gives an independent copy, so removing the key does not
			// change the caller's object, which is still used after logging.
			JSONObject copy = new JSONObject(params.toString());
			copy.remove("sessionKey");
			return copy.toString();
		} catch (JSONException e) {
			// If the text cannot be parsed, the log gets an empty string instead of the
			// parameters, and the request itself goes ahead.
			return "";
		}
	}
}
