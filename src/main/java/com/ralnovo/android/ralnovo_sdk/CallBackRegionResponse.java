/*
 * Delivers a regions reply, or a failure code, to the caller.
 */
package com.ralnovo.android.ralnovo_sdk;

/**
 * Result of RalnoVoClient.getRegions.
 */
public interface CallBackRegionResponse {
    public void onRegionChange(ModelRegionsResponse response);
    public void onFailure(int code);
}
