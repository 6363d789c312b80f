/*
 * Copies an offer's fields into an Intent as extras under package-qualified keys. Several values
 * go in under more than one key. The centroid coordinates also go in as offer latitude and
 * longitude, and the event name also as the offer header. The alert text also goes in as both
 * display message and display text, the ad URI also as the offer URI, and the campaign name also
 * as the merchant name, so a reader using either key set finds them. The keys are private, so a
 * receiver needs the same strings as its own constants.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Intent;

public class UtilIntent {

    private static final String KEY_OFFER_ID = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_ID";
    private static final String KEY_CENTROID_LONG = "com.ralnovo.android.ralnovo_sdk.KEY_CENTROID_LONG";
    private static final String KEY_CENTROID_LAT = "com.ralnovo.android.ralnovo_sdk.KEY_CENTROID_LAT";
    private static final String KEY_CENTROID_RADIUS = "com.ralnovo.android.ralnovo_sdk.KEY_CENTROID_RADIUS";
    private static final String KEY_CAMPAIGN_NAME= "com.ralnovo.android.ralnovo_sdk.KEY_CAMPAIGN_NAME";
    private static final String KEY_EVENT_NAME = "com.ralnovo.android.ralnovo_sdk.KEY_EVENT_NAME";
    private static final String KEY_ALERT_TEXT = "com.ralnovo.android.ralnovo_sdk.KEY_ALERT_TEXT";
    private static final String KEY_URL = "com.ralnovo.android.ralnovo_sdk.KEY_URL";
    private static final String KEY_EVENT_ID = "com.ralnovo.android.ralnovo_sdk.KEY_EVENT_ID";
    // The keys ModelPlaceDetailsHolder.setValuesByIntent reads.
    private static final String KEY_OFFER_LATITUDE = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_LATITUDE";
    private static final String KEY_OFFER_LONGITUDE = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_LONGITUDE";
    private static final String KEY_OFFER_HEADER = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_HEADER";
    private static final String KEY_OFFER_DISPLAY_MESSAGE = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_DISPLAY_MESSAGE";
    private static final String KEY_OFFER_DISPLAY_TEXT = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_DISPLAY_TEXT";
    private static final String KEY_OFFER_URI = "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_URI";
    private static final String KEY_MERCHANT_NAME = "com.ralnovo.android.ralnovo_sdk.KEY_MERCHANT_NAME";
    private static final String KEY_CAMPAIGN_ID = "com.ralnovo.android.ralnovo_sdk.KEY_CAMPAIGN_ID";
    private static final String KEY_USE_IT_URI = "com.ralnovo.android.ralnovo_sdk.KEY_USE_IT_URI";
    private static final String KEY_BOX_TYPE = "com.ralnovo.android.ralnovo_sdk.KEY_BOX_TYPE";
    private static final String KEY_DEVICE_EVENT_ID = "com.ralnovo.android.ralnovo_sdk.KEY_DEVICE_EVENT_ID";
    private static final String KEY_RATING = "com.ralnovo.android.ralnovo_sdk.KEY_RATING";
    private static final String KEY_EXPIRATION_DATE_MILLISECONDS = "com.ralnovo.android.ralnovo_sdk.KEY_EXPIRATION_DATE_MILLISECONDS";

    /**
     * Replaces any extras already on the intent under these keys. The expiration goes in as the
     * long from getTime(), under the milliseconds key. getExpirationDateTime must return a
     * non-null value, or the last line throws after all the earlier extras are already added.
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
        intent.putExtra(KEY_OFFER_LATITUDE,offer.getCentroidLat());
        intent.putExtra(KEY_OFFER_LONGITUDE,offer.getCentroidLong());
        intent.putExtra(KEY_OFFER_HEADER,offer.getEventName());
        intent.putExtra(KEY_OFFER_DISPLAY_MESSAGE,offer.getAlertText());
        intent.putExtra(KEY_OFFER_DISPLAY_TEXT,offer.getAlertText());
        intent.putExtra(KEY_OFFER_URI,offer.getAdURI());
        intent.putExtra(KEY_MERCHANT_NAME,offer.getCampaignName());
        intent.putExtra(KEY_CAMPAIGN_ID,offer.getCampaignId());
        intent.putExtra(KEY_USE_IT_URI,offer.getUseitURI());
        intent.putExtra(KEY_BOX_TYPE,offer.getMediaType());
        intent.putExtra(KEY_DEVICE_EVENT_ID,offer.getDeviceEventId());
        intent.putExtra(KEY_RATING,offer.getCampaignRating());
        intent.putExtra(KEY_EXPIRATION_DATE_MILLISECONDS,offer.getExpirationDateTime().getTime());
    }

}
