/*
 * Holds one location sample, either copied from an Android Location or filled field by field
 * through setters, along with an id, a battery value and an accuracy decision that only the
 * setters provide. toString joins the position data in a compact pipe-separated form.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.location.Location;

import java.util.Date;

public class ModelLocationStat {

    /**
     * Public as well as settable, so other code may assign the id directly.
     */
    public long mId;
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private double mBattery;
    private int mAccuracyDecision;
    private String mProvider;
    private float mSpeed;
    private Date mDate;
    private float mAccuracy;
    private float mBearing;

    /**
     * Location Manager Stat
     * This is how we will store the state of location that will then eventually be sent back to the server again.
     */
    public ModelLocationStat(Location location) {
        // Copies the fix values at construction; id, battery and accuracy decision stay 0 until
        // set.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mProvider = location.getProvider();
        mSpeed = location.getSpeed();
        // Records when this object was made, not the Location's own fix time.
        mDate = new Date();
        mAccuracy = location.getAccuracy();
        mBearing = location.getBearing();
        mAltitude = location.getAltitude();
    }

    /**
     * Default ModelLocationStat constructor Object is created and we add the locations step by step in preperation for a json array
     */
    public ModelLocationStat() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getProvider() {
        return mProvider;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public Date getDate() {
        return mDate;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public float getBearing() {
        return mBearing;
    }

    public double getAltitude() {
        return mAltitude;
    }


    @Override
    public String toString() {
        // Latitude 51.5, longitude -0.12, provider gps, speed 1.5, accuracy 10.0, bearing 90.0 and
        // altitude 35.0 print as 51.5,-0.12|gps|1.5|10.0|90.0|35.0; date, id, battery and accuracy
        // decision are left out.
        return mLatitude + "," + mLongitude + "|" + mProvider + "|" + mSpeed + "|" + mAccuracy + "|"
                + mBearing + "|" + mAltitude;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public double getBattery() {
        return mBattery;
    }

    public void setBattery(double battery) {
        this.mBattery = battery;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setProvider(String provider) {
        this.mProvider = provider;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public void setAccuracy(float accuracy) {
        this.mAccuracy = accuracy;
    }

    public void setBearing(float bearing) {
        this.mBearing = bearing;
    }

    public void setAltitude(double altitude) {
        this.mAltitude = altitude;
    }

    public int getAccuracyDecision() {
        return mAccuracyDecision;
    }

    public void setAccuracyDecision(int mAccuracyDecision) {
        this.mAccuracyDecision = mAccuracyDecision;
    }

}
