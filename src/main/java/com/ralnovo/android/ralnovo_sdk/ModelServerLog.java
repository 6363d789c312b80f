/*
 * Builds one log record for the server: a numeric type, a timestamp and a JSON message string.
 * Each set...Log method sets the type to its constant, stamps mLogDate with the current time and
 * replaces mLogMessage with a newly built JSON object. A record therefore carries only the last
 * event written into it. The mTypeCodeValue table links each numeric type to a code name and a
 * JSON name, and three methods scan it to convert between them.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ModelServerLog {
    public static final int SERVER_LOG_TYPE_UNKNOWN =        -1;
    public static final int SERVER_LOG_TYPE_EXCEPTION =      1;
    public static final int SERVER_LOG_TYPE_SESSION_START =  2;
    public static final int SERVER_LOG_TYPE_LOCATION_UPDATE =3;
    public static final int SERVER_LOG_TYPE_SESSION_STOP =4;
    public static final int SERVER_LOG_TYPE_NOTIFICATION =5;

    /**
     * Comma-separated entries of the form NAME:number:jsonName. The lookups split on ',' and ':'
     * and parse field 1 as an int, so every entry needs all three parts with an integer in the
     * middle.
     */
    static String mTypeCodeValue="EXCEPTION:1:app_exception_errors,SESSION_START:2:session_starts,LOCATION_UPDATE:3:location_updates,SESSION_STOP:4:session_stops,UNKNOWN:-1:unknown";


    private int mLogId;
    private int mServerLogType;
    private String mLogMessage;
    private Date mLogDate;

    private String mTypeBasedOnTypeCode;

    private String mTimeBasedOnStandardTimeString;

    public String getTypeCode(){
        return getTypeCodeFromCodeValueList();
    }

    /**
     * Returns field 2 of the entry whose number matches, e.g. 3 gives location_updates; an
     * unlisted number yields UNKNOWN. The loop does not stop at a match, so a later duplicate
     * would win.
     */
    static String getJSONNameBasedOnServerLogType(int codeValue){

        String results = "UNKNOWN";
        String[] codeValuePairs =mTypeCodeValue.split(",");


        for (String codeValuePair:codeValuePairs) {
            int temp = Integer.parseInt(codeValuePair.split(":")[1]);
            if (temp==codeValue){
                results=codeValuePair.split(":")[2];
            }
        }



        return results;
    }

    /**
     * The same scan keyed on mServerLogType, returning field 0; for example, type 2 gives
     * SESSION_START and an unlisted type gives UNKNOWN.
     */
    private String getTypeCodeFromCodeValueList(){
        String results = "UNKNOWN";
        String[] codeValuePairs =mTypeCodeValue.split(",");


        for (String codeValuePair:codeValuePairs) {
            int temp = Integer.parseInt(codeValuePair.split(":")[1]);
            if (temp==mServerLogType){
                results=codeValuePair.split(":")[0];
            }
        }


        return results;

    }

    /**
     * Reverse lookup ignoring case: session_stop gives 4, while an unlisted code or null leaves
     * SERVER_LOG_TYPE_UNKNOWN (-1).
     */
    public void setTypeBasedOnTypeCode(String typeCode){

        int results = SERVER_LOG_TYPE_UNKNOWN;
        String[] codeValuePairs =mTypeCodeValue.split(",");


        for (String codeValuePair:codeValuePairs){
            if(codeValuePair.split(":")[0].equalsIgnoreCase(typeCode)){
                results = Integer.parseInt(codeValuePair.split(":")[1]);

            }
        }

        mServerLogType=results;
    }

    public String getLogMessge(){
        return mLogMessage;
    }

    public String getLogDateStandardString(){
        // Formats as MM-dd-yyyy HH:mm:ss.SSS in the default time zone; mLogDate must be set first,
        // or format throws.
        return getSimpleDateFormatter().format(mLogDate);
    }
    private DateFormat getSimpleDateFormatter(){
        // A new formatter is built on every call, so no formatter instance is shared between
        // callers or threads.
        return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");
    }
    public void setLogMessage(String logMessage){
        mLogMessage =logMessage;
    }
    public String getLogMessage(){
        return mLogMessage;
    }


    public void setDateTimeBasedOnStandardTimeString(String pattern){
        mTimeBasedOnStandardTimeString= pattern;
    }

    public String getDateTimeBasedOnStandardTimeString(String pattern){
        return mTimeBasedOnStandardTimeString;
    }

    public int getServerLogType(){
        return mServerLogType;
    }
    public void setServerLogType(int SERVER_LOG_TYPE){
        mServerLogType = SERVER_LOG_TYPE;
    }

    public Date getLogDate(){
        return mLogDate;

    }
    public void setLogDate(Date logDate){
        mLogDate=logDate;
    }

    /**
     * Any failure inside put is printed, and whatever was added so far is still serialized and
     * stored as the message.
     */
    public void setExceptionLogMessage (String className, int line, String errorMessage){
        JSONObject jsonObject = new JSONObject();

        mServerLogType =SERVER_LOG_TYPE_EXCEPTION;
        mLogDate=new Date();

        try {

            jsonObject.put("classname", className);
            jsonObject.put("line", line);
            jsonObject.put("error_message", errorMessage);
            Date d = new Date();
            // timestamp in seconds
            jsonObject.put("timestamp", d.getTime()/1000);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogMessage = jsonObject.toString();
    }


 public void setLogId(int logId){
     mLogId =logId;
 }
    public int getLogId(){
        return mLogId;

    }


    /**
     * TelephonyManager supplies the device ID and carrier name, UtilDeviceData the session key and
     * API key, and deviceProfile the version, client type and model. Timestamps here are in
     * milliseconds, unlike the seconds in the exception log.
     */
    public void setSessionStartLog( Context context, ModelDeviceProfile deviceProfile){
        JSONObject jsonObject = new JSONObject();
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        UtilDeviceData utilDeviceData = new UtilDeviceData (context);

        mServerLogType =SERVER_LOG_TYPE_SESSION_START;
        mLogDate=new Date();


        try {
            jsonObject.put("deviceid", tMgr.getDeviceId());
            Date d = new Date();
            jsonObject.put("timestamp", d.getTime());
            jsonObject.put("sessionkey", utilDeviceData.getSDKSessionKey());
            jsonObject.put("application", "com.ralnovo.android.ralnovo_sdk");
            jsonObject.put("sdkversion", deviceProfile.getVersion());
            jsonObject.put("apikey", utilDeviceData.getAPIKey());
            jsonObject.put("client", deviceProfile.getClientType());
            jsonObject.put("clientos", Build.VERSION.SDK_INT);
            jsonObject.put("model", deviceProfile.getModel());
            jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
            jsonObject.put("carrier", tMgr.getNetworkOperatorName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogMessage = jsonObject.toString();
    }

    /**
     * Carries only the device ID, a millisecond timestamp and the session key.
     */
    public void setSessionStopLog(Context context, ModelDeviceProfile deviceProfile){
        JSONObject jsonObject = new JSONObject();
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        UtilDeviceData utilDeviceData = new UtilDeviceData (context);

        mServerLogType =SERVER_LOG_TYPE_SESSION_STOP;
        mLogDate=new Date();


        try {
            jsonObject.put("deviceid", tMgr.getDeviceId());
            Date d = new Date();
            jsonObject.put("timestamp", d.getTime());
            jsonObject.put("sessionkey", utilDeviceData.getSDKSessionKey());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogMessage = jsonObject.toString();
    }

    /**
     * Records the fix's coordinates, accuracy, bearing and speed, along with the location
     * service's displacement and time-interval filter settings.
     */
    public void setLocationUpdateLog(Context context, Location location ,ConfigurationLocationService locationService){
        JSONObject jsonObject = new JSONObject();
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        UtilDeviceData utilDeviceData = new UtilDeviceData (context);

        mServerLogType =SERVER_LOG_TYPE_LOCATION_UPDATE;
        mLogDate=new Date();


        try {
            jsonObject.put("deviceid", tMgr.getDeviceId());
            jsonObject.put("sessionkey", utilDeviceData.getSDKSessionKey());
            jsonObject.put("distancefilter", locationService.getSmallestDisplacementInMeters());
            jsonObject.put("timefilter", locationService.getMinTimeIntervalInMilliseconds());
            jsonObject.put("lat", location.getLatitude());
            jsonObject.put("lng", location.getLongitude());
            jsonObject.put("accuracy", location.getAccuracy());
            Date d = new Date();
            jsonObject.put("timestamp", d.getTime());
            jsonObject.put("bearing", location.getBearing());
            jsonObject.put("speed", location.getSpeed());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogMessage = jsonObject.toString();
    }

    /**
     * Ties a device event ID and place ID to the device ID; no session key is included.
     */
    public void setNotificationLog(Context context, int deviceEventId, int placeId){
        JSONObject jsonObject = new JSONObject();
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        mServerLogType =SERVER_LOG_TYPE_NOTIFICATION;
        mLogDate=new Date();


        try {
            jsonObject.put("deviceid", tMgr.getDeviceId());
            Date d = new Date();
            jsonObject.put("timestamp", d.getTime());
            jsonObject.put("eventid", deviceEventId);
            jsonObject.put("placeid", placeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLogMessage = jsonObject.toString();


    }



}
