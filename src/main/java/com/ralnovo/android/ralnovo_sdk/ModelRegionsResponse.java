/*
 * Parses a raw JSON response body into an array of ModelRegion, one per entry of its regionList
 * array.
 */
package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelRegionsResponse extends ModelAPIContract {

    ModelRegion[] mModelRegions;

    public ModelRegion[] getModelRegions() {
        return mModelRegions;
    }

    public void setModelRegions(ModelRegion[] mModelRegions) {
        this.mModelRegions = mModelRegions;
    }

    public ModelRegionsResponse(byte[] data){
        super();
        JSONObject jsonResponse;
        // The bytes are decoded with the platform default charset.
        String jsonString = new String(data);

        try {

            jsonResponse = new JSONObject(jsonString);

            JSONArray jsonRegionsList = jsonResponse.getJSONArray("regionList");

            mModelRegions = new ModelRegion[jsonRegionsList.length()];
            for (int i=0; i<jsonRegionsList.length();i++){
                mModelRegions[i] = new ModelRegion(jsonRegionsList.getJSONObject(i));
            }
        }
         catch (JSONException e) {
            // If the body is not JSON or lacks regionList, the exception is printed and
            // mModelRegions stays null, so callers of getModelRegions must handle null.
            e.printStackTrace();
        }

    }
}
