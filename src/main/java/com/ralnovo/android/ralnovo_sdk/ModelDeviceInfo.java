package com.ralnovo.android.ralnovo_sdk;

/**
 * Process-wide static state. Every caller shares one SDK key and one device id, and each setter
 * replaces the value for all of them.
 */
public class ModelDeviceInfo {

    private static Boolean mHasCoordinates = false;
    /**
     * The coordinates are public static fields written directly rather than through setters. They
     * read 0 until first assigned.
     */
    public static double deviceLatitude;
    public static double deviceLongitude;
    public static double deviceAltitude;
    public static float deviceSpeed, deviceBearing;
    public static long deviceTime;
    private static Double mDeviceLatitudeOverride;
    private static Double mDeviceLongitudeOverride;
    private static String mSDKKey;
    private static String mDeviceId;


    /**
     * Using this to get the same permissions as the SDK to be able to access the bounding boxes.
     *
     * @return SDK Key
     */
    public static String getSDKKey() {
        return mSDKKey;
    }

    /**
     * Sets the SDK Key
     *
     * @param sDKKey Use the SDK Key
     */
    public static void setSDKKey(String sDKKey) {
        mSDKKey = sDKKey;
    }

    /**
     * Gets the device ID
     *
     * @return device ID
     */
    public static String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Sets the device ID
     *
     * @param deviceId unique identifier for the particular device
     */
    public static void setDeviceId(String deviceId) {
        ModelDeviceInfo.mDeviceId = deviceId;
    }

}
