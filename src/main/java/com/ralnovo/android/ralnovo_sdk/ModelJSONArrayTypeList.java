/*
 * Groups JSON objects into one JSON array per array type, keeping groups in the order their types
 * first appear.
 */
package com.ralnovo.android.ralnovo_sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelJSONArrayTypeList {
    ModelJSONArrayType mModelJsonAT;
    JSONArray mJSONArray = new JSONArray();
    ArrayList<ModelJSONArrayType> mModelJsonArayTypes = new ArrayList<ModelJSONArrayType>();

    /**
     * Appends to the matching group's array, or starts a new one: adding a of type 3, b of type 2,
     * then c of type 3 yields [a, c] for 3 and [b] for 2.
     */
    public void addJsonObject(JSONObject jsonObject, int arrayType) {

        boolean typeFound = false;
        for (int i = 0; i < mModelJsonArayTypes.size(); i++) {

            if (mModelJsonArayTypes.get(i).getArrayType() == arrayType) {
                typeFound = true;
                mModelJsonArayTypes.get(i).getJSONArray().put(jsonObject);
            }
        }

        if (!typeFound) {
            //create a new type, and add json and type.
            mJSONArray = new JSONArray();
            mJSONArray.put(jsonObject);
            mModelJsonAT = new ModelJSONArrayType(mJSONArray, arrayType);
            mModelJsonArayTypes.add(mModelJsonAT);

        }

    }

    public ArrayList<ModelJSONArrayType> getModelJsonArayTypes() {
        return mModelJsonArayTypes;
    }
}
