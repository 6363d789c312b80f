/*
 * Stores the SDK's per-install state (a dormant flag, an API key, a session key and a device id)
 * in one private SharedPreferences file, and picks a device identifier. Every accessor opens that
 * file through getCurrentSharedPreferences. Each setter writes with commit, which returns only
 * after the write, so a get right after a set reads the new value. getDeviceId reads the stored id
 * first and falls back to hardware, platform and random ids, but it never stores what it picks, so
 * setDeviceId is the only method here that writes the id.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

class UtilDeviceData {

    private String mDeviceId , mAndroidId, mRandomId;
    private Context mContext;

    public String SESSION_KEY;
    private boolean mIsDormant = false;

    private static final String PREFERENCE_NAME = "RALNOVO_SDK_PREFS" ;
    private static final String IS_DORMANT  = "IS_DORMANT";
    private static final String API_KEY  = "API_KEY";
    private static final String SDK_KEY_NAME = "SDK_KEY";
    private static final String SDK_DEVICE_KEY_NAME = "com.ralnovo.android.DEVICE_KEY_NAME";


    public UtilDeviceData(Context context){
        mContext = context;
    }
    /**
     * Returns false until setIsDormant has written the flag, because false is the default for an
     * absent key.
     */
    public boolean isDormant(){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        return  sharedPreferences.getBoolean(IS_DORMANT, false);
    }

    public void setIsDormant(boolean IsDormant){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_DORMANT, IsDormant);
        editor.commit();
    }

    /**
     * Returns the string "0" when no key has been stored.
     */
    public String getAPIKey(){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        return sharedPreferences.getString(API_KEY, "0");
    }

    public void setAPIKey(String Key){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(API_KEY,Key);
        editor.commit();
    }

    public String getSDKSessionKey(){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        return sharedPreferences.getString(SDK_KEY_NAME, "0");
    }

    /**
     * Returns false for "0", which is the default for an absent key, and for the text "null" in
     * any letter case, e.g. a stored "NULL". Any other stored value counts as present.
     */
    public boolean sDKSessionKeyExists(){
        if(getSDKSessionKey().equals("0") || getSDKSessionKey().equalsIgnoreCase("null")){
            return false;
        }
        return true;
    }

    /**
     * After removal, getSDKSessionKey falls back to "0", so sDKSessionKeyExists returns false.
     */
    public void clearSDKSessionKey(){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SDK_KEY_NAME);
        editor.commit();
    }

    public void setSDKSessionKey(String sDKSessionKey){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDK_KEY_NAME,sDKSessionKey);
        editor.commit();
    }

    private SharedPreferences getCurrentSharedPreferences() {
        // The file name is PREFERENCE_NAME with "PROD" appended, giving "RALNOVO_SDK_PREFSPROD".
        return mContext.getSharedPreferences(PREFERENCE_NAME+"PROD",Context.MODE_PRIVATE);
    }

    public void setDeviceId(String deviceId){
        SharedPreferences sharedPreferences = getCurrentSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SDK_DEVICE_KEY_NAME, deviceId);
        editor.commit();
    }

    public String getDeviceId(){
        String finalID;

        // This is null when setDeviceId has never run. The lookups below still run when a stored
        // id exists.
        String currentID = getCurrentSharedPreferences().getString(SDK_DEVICE_KEY_NAME, null);

        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // This can throw, e.g. without the phone-state permission. The catch then leaves
            // mDeviceId holding an earlier call's value, or null on the first call.
            mDeviceId = telephonyManager.getDeviceId();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            mAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            e.printStackTrace();
        }

        // A fresh UUID is drawn on every call and returned only when the other three sources are
        // all null, so in that case each call yields a different id.
        mRandomId = UUID.randomUUID().toString();

        // Prefer the stored id, then the device id, then ANDROID_ID, then a random one
        if(currentID != null){
            finalID = currentID;
        }else{
            if(mDeviceId != null){
                finalID = mDeviceId;
            }else{
                if(mAndroidId != null){
                    finalID = mAndroidId;
                }else{
                    finalID = mRandomId;
                }
            }
        }

        return finalID;
    }
}
