package com.ralnovo.android.ralnovo_sdk;

/**
 * Device details reported to the server. Every field is null until set, except the client type,
 * which is a constant.
 */
class ModelDeviceProfile {
    private String mDeviceId; // Device ID
    private String mEnvironment; // Environment e.g. development, sandbox, production
    private String mModel; //The model of the device
    private String mVersion; // Version of the RalnoVo SDK used

    /**
     * sets the device id
     *
     * @param deviceId The unique object ID for the device
     */
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    /**
     * sets the environment
     *
     * @param environment The environment for the device
     */
    public void setEnvironment(String environment) {
        this.mEnvironment = environment;
    }

    /**
     * sets the version of the lib for easy separation from API tracking
     *
     * @param version The version of the SDK
     */
    public void setVersion(String version) {
        this.mVersion = version;
    }

    /**
     * returns the device id
     *
     * @return the device id
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * returns the environment
     *
     * @return the environment
     */
    public String getEnvironment() {
        return mEnvironment;
    }

    /**
     * returns the clientType
     *
     * @return always "android"
     */
    public String getClientType() {
        // This value is not stored and has no setter, so every profile reports the same client
        // type.
        return "android";
    }

    /**
     * returns the version
     *
     * @return the SDK version
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * returns the model of the device
     *
     * @return the device model
     */
    public String getModel() {
        return mModel;
    }

    /**
     * sets the model
     *
     */
    public void setModel(String model) {
        this.mModel = model;
    }
}
