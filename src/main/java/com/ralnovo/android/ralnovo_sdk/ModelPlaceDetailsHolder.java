/*
 * Holds the details of one place offer in static fields, so every part of the process sees the
 * same current offer. setValuesByIntent loads them all at once from an Intent's extras, keyed by
 * the private KEY_ constants. Afterwards, the static setters can overwrite single values and the
 * getters read them back. There is no instance state, and loading a new intent replaces the
 * previous offer entirely, including the redeemed flag.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Intent;

import java.util.Date;

public class ModelPlaceDetailsHolder {

    /**
     * Box type labels; nothing in this class compares mBoxType against them, it only stores
     * whatever string the intent carries.
     */
    public static String BOX_TYPE_CAMPAIGN = "CAMPAIGN";
    public static String BOX_TYPE_OFFER = "OFFER";
    /**
     * These offer fields are public and also reachable through getters and setters; writing them
     * directly skips the class lock that the terms, URI and time-remaining accessors take.
     */
    public static double offer_Latitude, offer_Longitude;
    public static String offer_Title, offer_Message, offer_Terms, offer_URI, place_URI;
    public static int offer_ID;
    public static int offer_TimeRemaining;


    private static int mDeviceEventId;
    private static String  mCurrentRegion;
    private static String  mDisplayText;
    private static String  mOfferDisplayText;
    private static Date mExpirationDate;
    private static String mMerchantName;
    private static int mOfferRating;
    private static int mCampaignId;
    private static String mBoxType;
    /**
     * setValuesByIntent sets this back to false on every load; only setRedeemed can make it true.
     */
    private static boolean mRedeemed = false;
    private static String mUseItURI;


    /**
     * Extra names read by setValuesByIntent. The sender must use these exact strings with matching
     * types (long for the expiration, double for the coordinates, int for IDs, rating and time,
     * String otherwise), or the default is used.
     */
    private final static String KEY_EXPIRATION_DATE_MILLISECONDS=     "com.ralnovo.android.ralnovo_sdk.KEY_EXPIRATION_DATE_MILLISECONDS";
    private final static String KEY_DISPLAY_TEXT=                     "com.ralnovo.android.ralnovo_sdk.KEY_DISPLAY_TEXT";
    private final static String KEY_OFFER_DISPLAY_TEXT=               "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_DISPLAY_TEXT";
    private final static String KEY_CURRENT_REGION=                   "com.ralnovo.android.ralnovo_sdk.KEY_CURRENT_REGION";
    private final static String KEY_OFFER_LATITUDE   =                "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_LATITUDE";
    private final static String KEY_OFFER_LONGITUDE   =               "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_LONGITUDE";
    private final static String KEY_OFFER_HEADER   =                  "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_HEADER";
    private final static String KEY_OFFER_DISPLAY_MESSAGE   =         "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_DISPLAY_MESSAGE";
    private final static String KEY_OFFER_ID   =                      "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_ID";
    private final static String KEY_OFFER_TERMS   =                   "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_TERMS";
    private final static String KEY_OFFER_URI   =                     "com.ralnovo.android.ralnovo_sdk.KEY_OFFER_URI";
    private final static String KEY_URL   =                           "com.ralnovo.android.ralnovo_sdk.KEY_URL";
    private final static String KEY_TIME_REMAINING  =                 "com.ralnovo.android.ralnovo_sdk.KEY_TIME_REMAINING";
    private final static String KEY_MERCHANT_NAME    =                "com.ralnovo.android.ralnovo_sdk.KEY_MERCHANT_NAME";
    private final static String KEY_RATING  =                         "com.ralnovo.android.ralnovo_sdk.KEY_RATING";
    private final static String KEY_CAMPAIGN_ID  =                    "com.ralnovo.android.ralnovo_sdk.KEY_CAMPAIGN_ID";
    private final static String KEY_BOX_TYPE   =                      "com.ralnovo.android.ralnovo_sdk.KEY_BOX_TYPE";
    private final static String KEY_USE_IT_URI   =                    "com.ralnovo.android.ralnovo_sdk.KEY_USE_IT_URI";
    private final static String KEY_DEVICE_EVENT_ID =                 "com.ralnovo.android.ralnovo_sdk.KEY_DEVICE_EVENT_ID";


    /**
     * Overwrites every field from the intent extras; an extra that is absent becomes null for
     * strings and the given default for numbers, so stale values never survive a reload. Each
     * offer loaded starts unredeemed.
     */
    public static void setValuesByIntent(Intent intent){
        offer_Latitude = intent.getDoubleExtra(ModelPlaceDetailsHolder.KEY_OFFER_LATITUDE, 0);
        offer_Longitude = intent.getDoubleExtra(ModelPlaceDetailsHolder.KEY_OFFER_LONGITUDE, 0);
        offer_Title = intent.getStringExtra(ModelPlaceDetailsHolder.KEY_OFFER_HEADER);
        offer_Message = intent.getStringExtra(ModelPlaceDetailsHolder.KEY_OFFER_DISPLAY_MESSAGE);
        // A missing offer ID defaults to 1, while the other int fields default to 0.
        offer_ID = intent.getIntExtra(ModelPlaceDetailsHolder.KEY_OFFER_ID, 1);
        offer_Terms= intent.getStringExtra(ModelPlaceDetailsHolder.KEY_OFFER_TERMS);
        offer_URI = intent.getStringExtra(ModelPlaceDetailsHolder.KEY_OFFER_URI);
        place_URI = intent.getStringExtra(ModelPlaceDetailsHolder.KEY_URL);
        offer_TimeRemaining = intent.getIntExtra(ModelPlaceDetailsHolder.KEY_TIME_REMAINING, 0);
        mMerchantName =       intent.getStringExtra(ModelPlaceDetailsHolder.KEY_MERCHANT_NAME);
        mOfferRating =       intent.getIntExtra(ModelPlaceDetailsHolder.KEY_RATING,0);
        mCampaignId =       intent.getIntExtra(ModelPlaceDetailsHolder.KEY_CAMPAIGN_ID,0);
        mBoxType =            intent.getStringExtra(ModelPlaceDetailsHolder.KEY_BOX_TYPE);
        mUseItURI =           intent.getStringExtra(ModelPlaceDetailsHolder.KEY_USE_IT_URI);
        mOfferDisplayText =   intent.getStringExtra(ModelPlaceDetailsHolder.KEY_OFFER_DISPLAY_TEXT);
        mDisplayText =        intent.getStringExtra(ModelPlaceDetailsHolder.KEY_DISPLAY_TEXT);
        mCurrentRegion = intent.getStringExtra(ModelPlaceDetailsHolder.KEY_CURRENT_REGION);
        mDeviceEventId =  intent.getIntExtra(ModelPlaceDetailsHolder.KEY_DEVICE_EVENT_ID, 0);
        mRedeemed = false;
        // Here 0 means absent: a missing extra and an explicit 0 both give an expiration of the
        // moment of loading, not the epoch.
        long expirationDateMilliseconds = intent.getLongExtra(ModelPlaceDetailsHolder.KEY_EXPIRATION_DATE_MILLISECONDS,0);
        if (expirationDateMilliseconds==0){
            mExpirationDate = new Date();
        }
        else {
            mExpirationDate = new Date(expirationDateMilliseconds);
        }

    }


    /**
     * place_URI comes from the KEY_URL extra, not KEY_OFFER_URI, which feeds getOffer_URI instead.
     */
    public static String getPlace_URI() {
        return ModelPlaceDetailsHolder.place_URI;
    }

    /**
     * Only setValuesByIntent writes this, since there is no setter; it reads 0 when the extra is
     * missing.
     */
    public static int getmDeviceEventId() {
        return mDeviceEventId;
    }


    public static double getOffer_Latitude() {
        return offer_Latitude;
    }

    public static void setOffer_Latitude(double offer_Latitude) {
        ModelPlaceDetailsHolder.offer_Latitude = offer_Latitude;
    }

    public static double getOffer_Longitude() {
        return offer_Longitude;
    }

    public static void setOffer_Longitude(double offer_Longitude) {
        ModelPlaceDetailsHolder.offer_Longitude = offer_Longitude;
    }

    public static String getOffer_Title() {
        return offer_Title;
    }

    public static void setOffer_Title(String offer_Title) {
        ModelPlaceDetailsHolder.offer_Title = offer_Title;
    }

    public static String getOffer_Message() {
        return offer_Message;
    }

    public static void setOffer_Message(String offer_Message) {
        ModelPlaceDetailsHolder.offer_Message = offer_Message;
    }

    public static int getOffer_ID() {
        return offer_ID;
    }

    public static void setOffer_ID(int offer_ID) {
        ModelPlaceDetailsHolder.offer_ID = offer_ID;
    }

    /**
     * This and the next five accessors synchronize on the ModelPlaceDetailsHolder class;
     * setValuesByIntent does not take that lock, so it can interleave with them.
     */
    synchronized public static String getOffer_Terms() {
        return offer_Terms;
    }

    synchronized public static void setOffer_Terms(String offer_Terms) {
        ModelPlaceDetailsHolder.offer_Terms = offer_Terms;
    }

    synchronized public static String getOffer_URI() {
        return offer_URI;
    }

    synchronized public static void setOffer_URI(String offer_URI) {
        ModelPlaceDetailsHolder.offer_URI = offer_URI;
    }

    public synchronized static int getOffer_TimeRemaining() {
        return offer_TimeRemaining;
    }

    synchronized public static void setOffer_TimeRemaining(int offer_TimeRemaining) {
        ModelPlaceDetailsHolder.offer_TimeRemaining = offer_TimeRemaining;
    }

    public static String getmMerchantName() {
        return mMerchantName;
    }

    public static void setmMerchantName(String mMerchantName) {
        ModelPlaceDetailsHolder.mMerchantName = mMerchantName;
    }

    public static String getCurrentRegion() {
        return mCurrentRegion;
    }

    public static void setCurrentRegion(String currentRegion) {
        mCurrentRegion = currentRegion;
    }


    /**
     * The matching setter is named setmOfferRating.
     */
    public static int getOfferRating() {
        return mOfferRating;
    }

    public static void setmOfferRating(int mOfferRating) {
        ModelPlaceDetailsHolder.mOfferRating = mOfferRating;
    }


    public static int getCampaignId() {
        return mCampaignId;
    }

    public static void setCampaignId(int mCampaignId) {
        ModelPlaceDetailsHolder.mCampaignId = mCampaignId;
    }


    public static String getBoxType() {
        return mBoxType;
    }

    public static void setBoxType(String mBoxType) {
        ModelPlaceDetailsHolder.mBoxType = mBoxType;
    }


    public static boolean isRedeemed() {
        return mRedeemed;
    }

    public static void setRedeemed(boolean mRedeemed) {
        ModelPlaceDetailsHolder.mRedeemed = mRedeemed;
    }


    public static String getUseItURI() {
        return mUseItURI;
    }

    public static void setUseItURI(String mUseItURI) {
        ModelPlaceDetailsHolder.mUseItURI = mUseItURI;
    }


    /**
     * setValuesByIntent never leaves this null, because a missing extra yields the current time;
     * before any load, or after setExpirationDate(null), it can be null.
     */
    public static Date getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that object show through
     * getExpirationDate.
     */
    public static void setExpirationDate(Date mExpirationDate) {
        ModelPlaceDetailsHolder.mExpirationDate = mExpirationDate;
    }

    /**
     * Comes from KEY_DISPLAY_TEXT, separate from the offer display text under
     * KEY_OFFER_DISPLAY_TEXT; each is null when its extra is missing.
     */
    public static String getDisplayText() {
        return mDisplayText;
    }

    public static void setDisplayText(String mDisplayText) {
        ModelPlaceDetailsHolder.mDisplayText = mDisplayText;
    }

    public static String getOfferDisplayText() {
        return mOfferDisplayText;
    }

    public static void setOfferDisplayText(String mOfferDisplayText) {
        ModelPlaceDetailsHolder.mOfferDisplayText = mOfferDisplayText;
    }

}
