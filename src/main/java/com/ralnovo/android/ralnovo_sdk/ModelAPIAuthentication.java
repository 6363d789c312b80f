package com.ralnovo.android.ralnovo_sdk;

/**
 * Credentials sent with API calls. The device model is fixed at construction, while the device id
 * can be replaced later.
 */
class ModelAPIAuthentication {

    private final String mDeviceModel;
    private String mSDKKey;
    private String mDeviceId;

    /**
     * API Authentication info - With e.g. API key
     * @param sdkKey Use the SDK Key
     * @param deviceId unique id for the device
     * @param deviceModel the model of the device
     */
    public ModelAPIAuthentication(String sdkKey, String deviceId, String deviceModel) {
        mDeviceModel = deviceModel;
        mSDKKey = sdkKey;
        mDeviceId = deviceId;
    }

    public String getSDKKey() {
        return mSDKKey;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceModel() { return mDeviceModel; }

}
