package com.ralnovo.android.ralnovo_sdk;

/**
 * Tells the location worker whether an offer request returned offers.
 */
interface CallBackOfferResponseStatus {
    /**
     * One callback covers both outcomes. The status says which one happened.
     */
    public void onStatusChanged(ModelOfferResponseStatus status);
}
