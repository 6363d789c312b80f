package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelDeviceEventLink extends ModelAPIContract {

    /**
     * Array of boxes fetched from JSON
     */
    private RalnoVoBoundingBox[] mPlaces;
    private int mDeviceEventId;

    /**
     * Constructor that parses the JSON and creates the {@link RalnoVoBoundingBox} array
     *
     * @param json JSON data to be parsed
     */
    public ModelDeviceEventLink(byte[] json) {
        try {
            JSONObject jsonResponse = new JSONObject(new String(json));
            // Unlike ModelBoundingBoxResponse, a missing "places" key throws here and leaves
            // mPlaces null.
            JSONArray jsonPlacesList = jsonResponse.getJSONArray("places");

            mPlaces = new RalnoVoBoundingBox[jsonPlacesList.length()];
            for (int i = 0; i < jsonPlacesList.length(); i++) {
                mPlaces[i] = new RalnoVoBoundingBox(jsonPlacesList.getJSONObject(i));
                // This is overwritten for each element, so the last place's deviceEventId wins. It
                // stays 0 for an empty list. Every element must carry the key, or parsing stops at
                // that element.
                mDeviceEventId = jsonPlacesList.getJSONObject(i).getInt("deviceEventId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The whole raw response body is written to the log.
            UtilLogger.e("Error parsing APIOfferResponse : " + e.toString() + " JSON : " + new String(json));
        }
    }

    /**
     * Gets the list of bounding boxes
     *
     * @return the list of bounding boxes
     */
    public RalnoVoBoundingBox[] getPlaces() {
        return mPlaces;
    }

    /**
     * Explicitly sets the return value of the bounding box API
     *
     * @hide
     */
    public void setPlaces(RalnoVoBoundingBox[] places) {
        mPlaces = places;
    }

    public int getDeviceEventId() {
        return mDeviceEventId;
    }
}
