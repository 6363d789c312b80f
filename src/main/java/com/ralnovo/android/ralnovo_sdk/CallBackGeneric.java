package com.ralnovo.android.ralnovo_sdk;

/**
 * Result of an API call that returns nothing to read.
 */
public interface CallBackGeneric {
    /**
     * Neither outcome carries data, only whether the call succeeded.
     */
    public void onSuccess();
    public void onFailure();
}
