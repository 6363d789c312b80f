package com.ralnovo.android.ralnovo_sdk;

/**
 * Result of the session request: a session, an SDK key the server refuses, or no answer.
 */
interface CallBackSDKCheck {
    public void onSuccess(ModelAPIContract response);
    /**
     * A refused key and an unreachable server are reported separately.
     */
    public void onSDKFailure();
    public void onNetworkFailure();
}
