/*
 * Delivers a bounding box reply, or a failure code, to the caller.
 */
package com.ralnovo.android.ralnovo_sdk;

/**
 * Result of RalnoVoClient.getBoundingBoxResponse.
 */
public interface CallBackBoundingBox {
    public void onBoundingBoxChange(ModelBoundingBoxResponse response);
    public void onFailure(int code);
}
