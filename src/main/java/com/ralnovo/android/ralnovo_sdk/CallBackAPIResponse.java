package com.ralnovo.android.ralnovo_sdk;

/**
 * Result of an API call whose answer is parsed into a model.
 */
interface CallBackAPIResponse {
    /**
     * Gets the parsed model. onFailure carries no reason.
     */
    public void onSuccess(ModelAPIContract response);
    public void onFailure();
}
