package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONArray;

/**
 * Pairs one JSON array with the log type it holds. The type is one of the constants below, and -1
 * means unknown.
 */
class ModelJSONArrayType {

    public static final int ARRAY_TYPE_UNKNOWN = -1;
    public static final int ARRAY_TYPE_EXCEPTION = 1;
    public static final int ARRAY_TYPE_SESSION_START = 2;
    public static final int ARRAY_TYPE_LOCATION_UPDATE = 3;

    private int mArrayType;
    private JSONArray mJSONArray;

    /**
     * JSON Array Type - used to split the server logovers e.g
     * - Exceptions
     * - Session Start
     * - Location Updates
     *
     * @param jsonArray The associated JSON Array
     * @param ARRAY_TYPE The type must be specified
     */
    public ModelJSONArrayType(JSONArray jsonArray, int ARRAY_TYPE) {
        mArrayType = ARRAY_TYPE;
        mJSONArray = jsonArray;
    }

    public int getArrayType() {
        return mArrayType;
    }

    public void setArrayType(int arrayType) {
        mArrayType = arrayType;
    }

    /**
     * Returns the live array rather than a copy. ModelJSONArrayTypeList relies on this to append
     * in place.
     */
    public JSONArray getJSONArray() {
        return mJSONArray;
    }

    /**
     * A null array counts as empty.
     */
    public boolean isEmpty() {
        return (mJSONArray == null || mJSONArray.length() == 0);
    }

    public void setJSONArray(JSONArray JSONArray) {
        this.mJSONArray = JSONArray;
    }

    /**
     * The JSON key for this type is looked up through ModelServerLog.
     */
    public String getArrayTypeJsonCode() {
        return ModelServerLog.getJSONNameBasedOnServerLogType(mArrayType);
    }
}
