/*
 * Lists offer statuses, each paired with a numeric code.
 */
package com.ralnovo.android.ralnovo_sdk;

public enum ModelOfferStatus {
    Seen(1),
    Declined(5),
    Saved(7),
    Redeemed(6);

    private final int value;

    ModelOfferStatus(int value) {
        this.value = value;
    }

    /**
     * Maps each constant to the same code given in its constructor, e.g. Declined to 5; every
     * constant has a case, so the -1 start is never returned, and a null argument throws
     * NullPointerException.
     */
    public static int getOfferStatusValue(ModelOfferStatus value) {
        int returnVal = -1;
        switch (value) {
            case Seen: {
                returnVal = 1;
            }
            break;
            case Declined: {
                returnVal = 5;
            }
            break;
            case Saved: {
                returnVal = 7;
            }
            break;
            case Redeemed: {
                returnVal = 6;
            }
            break;
        }
        return returnVal;
    }
}
