package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class received as the API response for the bounding box API
 *
 */
public class ModelBoundingBoxResponse extends ModelAPIContract {

    /**
     * Array of offers fetched from JSON
     */
    private RalnoVoBoundingBox[] mPlaces;

    /**
     * Constructor that parses the JSON and creates the {@link RalnoVoBoundingBox} array
     *
     * @param json JSON data to be parsed
     */
    public ModelBoundingBoxResponse(byte[] json) {
        try {
            JSONObject jsonResponse = new JSONObject(new String(json));
            // isNull is true for an absent key and for JSON null. In both cases mPlaces stays null
            // rather than empty, so callers must check getPlaces for null.
            if (!jsonResponse.isNull("places")) {
                JSONArray jsonPlacesList = jsonResponse.getJSONArray("places");

                // The array is allocated before parsing. If an element fails, the array keeps its
                // full length with nulls from that element on.
                mPlaces = new RalnoVoBoundingBox[jsonPlacesList.length()];
                for (int i = 0; i < jsonPlacesList.length(); i++) {
                    mPlaces[i] = new RalnoVoBoundingBox(jsonPlacesList.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            // Valid and message are never set by this parser, so getValid stays null.
            e.printStackTrace();
        }
    }

    /**
     * Overloaded constructor taking an already built array
     *
     * @param places array of offers to be returned instead
     */
    public ModelBoundingBoxResponse(RalnoVoBoundingBox[] places) {
        mPlaces = places;
    }

    /**
     * Public getter for returning the array of {@link RalnoVoBoundingBox}
     *
     * @return array of {@link RalnoVoBoundingBox}
     */
    public RalnoVoBoundingBox[] getPlaces() {
        return mPlaces;
    }
}
