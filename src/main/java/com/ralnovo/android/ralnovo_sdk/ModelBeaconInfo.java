package com.ralnovo.android.ralnovo_sdk;

/**
 * BeaconInfo info to send to location stream
 *
 */
public class ModelBeaconInfo {

    /**
     * Every string field is null until set, and no format is checked for the MAC, UUID, major or
     * minor.
     */
    private String mBeaconName;
    private String mMac; //MAC address of the beacon that it was picked up on
    /**
     * Minor and major are stored as strings, unlike the int parent ID.
     */
    private String mMinor;
    private String mMajor;
    private double mDistance;
    private int mParentID; //ID of the offer that it might be part of
    private String mBeaconUUID;

    /**
     * Generic getter for mBeaconName
     *
     * @return the mBeaconName
     */
    public String getBeaconName() {
        return mBeaconName;
    }

    /**
     * Generic setter for mBeaconName
     *
     * @param beaconName the mBeaconName to set
     */
    public void setBeaconName(String beaconName) {
        this.mBeaconName = beaconName;
    }

    /**
     * Generic getter for mMac
     *
     * @return the mMac
     */
    public String getMac() {
        return mMac;
    }

    /**
     * Generic setter for mMac
     *
     * @param mac the mMac to set
     */
    public void setMac(String mac) {
        this.mMac = mac;
    }


    /**
     * Generic getter for mMinor
     *
     * @return the mMinor
     */
    public String getMinor() {
        return mMinor;
    }

    /**
     * Generic setter for mMinor
     *
     * @param minor the mMinor to set
     */
    public void setMinor(String minor) {
        this.mMinor = minor;
    }

    /**
     * Generic getter for mMajor
     *
     * @return the mMajor
     */
    public String getMajor() {
        return mMajor;
    }

    /**
     * Generic setter for mMajor
     *
     * @param major the mMajor to set
     */
    public void setMajor(String major) {
        this.mMajor = major;
    }

    /**
     * Generic getter for mDistance
     *
     * @return the mDistance
     */
    public double getDistance() {
        // Returns 0.0 until set, so an unset distance cannot be told apart from a measured zero.
        return mDistance;
    }

    /**
     * Generic setter for mDistance
     *
     * @param distance the mDistance to set
     */
    public void setDistance(double distance) {
        this.mDistance = distance;
    }

    /**
     * Generic getter for mParentID
     *
     * @return the mParentID
     */
    public int getParentID() {
        // Returns 0 until set, so an unset parent ID reads as 0.
        return mParentID;
    }

    /**
     * Generic setter for mParentID
     *
     * @param parentID the mParentID to set
     */
    public void setParentID(int parentID) {
        this.mParentID = parentID;
    }

    /**
     * Generic getter for mBeaconUUID
     *
     * @return the mBeaconUUID
     */
    public String getBeaconUUID() {
        return mBeaconUUID;
    }

    /**
     * Generic setter for mBeaconUUID
     *
     * @param beaconUUID the mBeaconUUID to set
     */
    public void setBeaconUUID(String beaconUUID) {
        this.mBeaconUUID = beaconUUID;
    }

}
