package com.ralnovo.android.ralnovo_sdk;

/**
 * Tells the location worker that a bounding box request has ended.
 */
interface CallBackBoundingBoxResponseStatus {
    public void onStatusChange();
    /**
     * Success carries no data. A failure passes its own int status.
     */
    public void onFailure(int statusCallFailure);
}
