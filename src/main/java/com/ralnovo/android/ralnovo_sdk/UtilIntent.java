package com.ralnovo.android.ralnovo_sdk;

import android.content.Intent;

/**
 * Copies offer fields into intent extras under package-qualified keys.
 */
public class UtilIntent {

    /**
     * The same key strings must be used when reading the extras back.
     */
    private static final String KEY_OFFER_ID = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_ID";
    private static final String KEY_CENTROID_LONG = "com.ralnovo.android.ralnovo_sdk.KEY_CENTROID_LONG";
    private static final String KEY_CENTROID_LAT = "com.ralnovo.android.ralnovo_sdk.KEY_CENTROID_LAT";
    private static final String KEY_CENTROID_RADIUS = "com.ralnovo.android.ralnovo_sdk.KEY_CENTROID_RADIUS";
    private static final String KEY_CAMPAIGN_NAME= "com.ralnovo.android.ralnovo_sdk.KEY_CAMPAIGN_NAME";
    private static final String KEY_EVENT_NAME = "com.ralnovo.android.ralnovo_sdk.KEY_EVENT_NAME";
    private static final String KEY_ALERT_TEXT = "com.ralnovo.android.ralnovo_sdk.KEY_ALERT_TEXT";
    private static final String KEY_URL = "com.ralnovo.android.ralnovo_sdk.KEY_URL";
    private static final String KEY_EVENT_ID = "com.ralnovo.android.ralnovo_sdk.KEY_EVENT_ID";

    /**
     * The offer must be non-null. Each extra's type is the return type of its getter, so readers
     * must use matching getters.
     */
    public static void addOfferExtrasToIntent(RalnoVoBoundingBox offer, Intent intent){
        intent.putExtra(KEY_OFFER_ID,offer.getPlaceId());
        intent.putExtra(KEY_CENTROID_LAT,offer.getCentroidLat());
        intent.putExtra(KEY_CENTROID_LONG,offer.getCentroidLong());
        intent.putExtra(KEY_CAMPAIGN_NAME,offer.getCampaignName());
        intent.putExtra(KEY_EVENT_NAME,offer.getEventName());
        intent.putExtra(KEY_EVENT_ID,offer.getEventId());
        intent.putExtra(KEY_CENTROID_RADIUS,offer.getCentroidRadius());
        intent.putExtra(KEY_ALERT_TEXT,offer.getAlertText());
        intent.putExtra(KEY_URL,offer.getAdURI());
    }

}
