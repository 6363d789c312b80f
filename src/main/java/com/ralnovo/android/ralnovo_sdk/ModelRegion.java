/*
 * Holds one region parsed from a JSON object: its name, centroid coordinates and integer ID, with
 * plain getters and setters.
 */
package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelRegion {

    private String mName;
    private double mCentroidLong;
    private double mCentroidLat;
    private int mRegionId;


    /**
     * Reads the keys name, centroidLong, centroidLat and regionID in that order. A missing or
     * mistyped key stops parsing there: earlier fields keep their values, later ones stay null or
     * 0, and the object is still built.
     */
    public ModelRegion(JSONObject jsonObject){

        try {
            this.mName = jsonObject.getString("name");
            this.mCentroidLong = jsonObject.getDouble("centroidLong");
            this.mCentroidLat = jsonObject.getDouble("centroidLat");
            this.mRegionId = jsonObject.getInt("regionID");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public double getCentroidLong() {
        return mCentroidLong;
    }

    public void setCentroidLong(double mCentroidLong) {
        this.mCentroidLong = mCentroidLong;
    }

    public double getCentroidLat() {
        return mCentroidLat;
    }

    public void setCentroidLat(double mCentroidLat) {
        this.mCentroidLat = mCentroidLat;
    }

    public int getRegionId() {
        return mRegionId;
    }

    public void setRegionId(int mRegionId) {
        this.mRegionId = mRegionId;
    }
}
