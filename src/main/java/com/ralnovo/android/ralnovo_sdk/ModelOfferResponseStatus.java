/*
 * Wraps a single flag saying whether a response held offers, set at construction and changeable
 * afterwards.
 */
package com.ralnovo.android.ralnovo_sdk;

public class ModelOfferResponseStatus {

    boolean mHasOffers;

    public ModelOfferResponseStatus(boolean hasOffers) {
        mHasOffers = hasOffers;
    }

    public boolean hasOffers() {
        return mHasOffers;
    }

    public void setHasOffers(boolean hasOffers) {
        this.mHasOffers = hasOffers;
    }
}
