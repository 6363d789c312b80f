/*
 * Holds one place or campaign event as sent by the server, with its centroid, media, campaign,
 * beacon and timing data. The JSON constructor copies the keys it finds into fields. A field it
 * skips keeps its Java default, or the current-time text for the three date strings. Dates stay as
 * text until getBroadcastDate or getExpirationDateTime parse them in UTC through parseDate. Dwell
 * tracking needs setDwellStartTime before dwellEndTime, which adds the dwell minutes to that
 * start. Many offer-style accessors reuse other fields, such as the place id or the alert text, or
 * return fixed values.
 */
package com.ralnovo.android.ralnovo_sdk;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RalnoVoBoundingBox {
	
    /**
     * Because this is a long, dwellEndTime multiplies the int dwell minutes in long arithmetic; 5
     * minutes gives 300000 ms.
     */
    static final long ONE_MINUTE_IN_MILLIS=60000;//millisecs

	private int mEventId;
	private int mPlaceId;
	private int mTargetExitTimeInterval;
	private int mDwellTime;
	private int mIsLinked;
	private int mSuppressMessage;
	private int mDeviceEventId;
	private String mAlertText;
	private String mTags;
	/**
	 * These default to the current time as text; getBroadcastDate and getExpirationDateTime can't
	 * parse that form and fall back to the current Date.
	 */
	private String mBroadcastDate = new Date().toString();
	private String mStartDate = new Date().toString();
	private String mEndDate = new Date().toString();
	private double mAdRevenueRate;
	private String mAdRevenueType;
	private String mCampaignName;
	private int mCampaignId;
	private int mCampaignRating;
	private String mEventName;
	private String mMediaType;
	private String mAdURI;
	private String mAdImgURI;
	private String mAdTitle;
	private String mAdDesc;
	private int mEventTypeId;
	private String mPlaceType;
	private double mCentroidRadius;
	private double mCentroidLong;
	private double mCentroidLat;
    /**
     * Null until setDwellStartTime is called; it is not read from JSON.
     */
    private Date mDwellStartTime;
    private int mParentID;
    
    private String mBeaconUUID;
    private String mBeaconMajor;
    private String mBeaconMinor;

    
    private String mAppNextBannerId;
	private JSONObject mAppNextData;
	private String mAppURL;
	private String mImageURL;
	private String mVideoURL;
	private String mDescription;
	private String mTitle;
	private String mDownloads;
	private String mRating;



	/**
	 * Leaves every field at its default until setters are called.
	 */
	public RalnoVoBoundingBox( ){
		
	}

	public RalnoVoBoundingBox(JSONObject json) 
	{


		try 
		{
			// A guarded key is read only when it is present and not JSON null, so an absent key
			// leaves the field at its earlier value.
			if (json.has("eventId") && !json.isNull("eventId")) {
				mEventId = json.getInt("eventId");
			}
			if (json.has("placeId") && !json.isNull("placeId")) {
				mPlaceId = json.getInt("placeId");
			}
			if (json.has("alertText") && !json.isNull("alertText")) {
				mAlertText = json.getString("alertText");
			}
			if (json.has("centroidLat") && !json.isNull("centroidLat")) {
				mCentroidLat = json.getDouble("centroidLat");
			}
			if (json.has("centroidLon") && !json.isNull("centroidLon")) {
				mCentroidLong = json.getDouble("centroidLon");
			}
			if (json.has("centroidRadius") && !json.isNull("centroidRadius")) {
				mCentroidRadius = json.getDouble("centroidRadius");
			}
			if( json.has("eventName") && !json.isNull("eventName") ){
				mEventName = json.getString("eventName");
			}
			if( json.has("mediaType") && !json.isNull("mediaType") ){
				mMediaType = json.getString("mediaType");
			}
			if( json.has("mediaUrl") && !json.isNull("mediaUrl") ){
				mAdURI = json.getString("mediaUrl");
			}
			if( json.has("mediaImgUrl") && !json.isNull("mediaImgUrl") ){
				mAdImgURI = json.getString("mediaImgUrl");
			}
			if( json.has("mediaTitle") && !json.isNull("mediaTitle") ){
				mAdTitle = json.getString("mediaTitle");
			}
			if( json.has("mediaDesc") && !json.isNull("mediaDesc") ){
				mAdDesc = json.getString("mediaDesc");
			}
			// Read as a double; getRevenueRate returns it, and 0.0 when the key is absent.
			if( json.has("mediaRevenueRate") && !json.isNull("mediaRevenueRate") ){
				mAdRevenueRate = json.getDouble("mediaRevenueRate");
			}
			if( json.has("mediaRevenueType") && !json.isNull("mediaRevenueType") ){
				mAdRevenueType = json.getString("mediaRevenueType");
			}
			if( json.has("campaignName") && !json.isNull("campaignName") ){
				mCampaignName = json.getString("campaignName");
			}
			if( json.has("campaignId") && !json.isNull("campaignId") ){
				mCampaignId = json.getInt("campaignId");
			}
			if( json.has("tags") && !json.isNull("tags") ){
				mTags = json.getString("tags");
			}
			if( json.has("startDate") && !json.isNull("startDate") ){
				mStartDate = json.getString("startDate");
			}
			if( json.has("endDate") && !json.isNull("endDate") ){
				mEndDate = json.getString("endDate");
			}
			if( json.has("isLinked") && !json.isNull("isLinked") ){
				mIsLinked = json.getInt("isLinked");
			}
			if( json.has("dwellTime") && !json.isNull("dwellTime") ){
				mDwellTime = json.getInt("dwellTime");
			}
			if( json.has("eventTypeId") && !json.isNull("eventTypeId") ){
				mEventTypeId = json.getInt("eventTypeId");
			}
			if( json.has("broadcastDatetime") && !json.isNull("broadcastDatetime") ){
				mBroadcastDate = json.getString("broadcastDatetime");
			}
			if( json.has("placeType") && !json.isNull("placeType") ){
				mPlaceType = json.getString("placeType");
			}
			if( json.has("deviceEventId") && !json.isNull("deviceEventId") ){
				mDeviceEventId = json.getInt("deviceEventId");
			}
			if( json.has("targetExitTimeInterval") && !json.isNull("targetExitTimeInterval") ){
				mTargetExitTimeInterval = json.getInt("targetExitTimeInterval");
			}
			// An absent key or an explicit null gives 0.
			if( json.has("suppressMessage" ) && !json.isNull("suppressMessage") ){
				mSuppressMessage = json.getInt("suppressMessage");
			}else{
				mSuppressMessage = 0;
			}
			if (json.has("parentId") && !json.isNull("parentId")) {
				mParentID = json.getInt("parentId");
			}
			// Unlike most keys above, these beacon keys are checked only for presence, not for
			// JSON null.
			if (json.has("beaconUUID")) {
				mBeaconUUID = json.getString("beaconUUID");
			}
			if (json.has("beaconMajor")) {
				mBeaconMajor = json.getString("beaconMajor");
			}
			if (json.has("beaconMinor")) {
				mBeaconMinor = json.getString("beaconMinor");
			}
			if (json.has("parentId") && !json.isNull("parentId")) {
				mParentID = json.getInt("parentId");
			}
			if (json.has("appNextId")  ) {
				mAppNextBannerId = json.getString("appNextId");
			}
			if (json.has("appNextData")) {
				// getJSONObject throws when the value is not a JSON object, and the catch below
				// then ends parsing at this key.
				mAppNextData = json.getJSONObject("appNextData");
			}
			if (json.has("deviceEventId")) {
				mDeviceEventId = json.getInt("deviceEventId");
			}
			
			// Reached only when no read above threw; the whole input is printed to standard
			// output.
			System.out.println("Place: " + json);


		} catch (JSONException e) {
			// A JSONException from any read stops parsing at that key. Fields after it keep their
			// defaults and the object is still built, so callers get a partly filled place rather
			// than an error.
			e.printStackTrace();
		}
	}


	/**
	 * Expects UTC text like "2015-06-01T12:30:00.000Z", whatever the device's time zone;
	 * unparsable text returns the current time.
	 */
	public Date getBroadcastDate() {
		return parseDate(mBroadcastDate);
	}

	/**
	 * A new formatter is built on each call. The quoted 'Z' in the pattern is matched as a literal
	 * letter, not as a zone, which is why UTC is set on the formatter. On a ParseException, the
	 * Date made at the start, which holds the time of the call, is returned.
	 */
	private static Date parseDate(String text) {
		Date date = new Date();
		String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; 
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = sdf.parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getDescription(){
		return mDescription;
	}
	
	public String getDownloads(){
		return mDownloads;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public String getAppURL(){
		return mAppURL;
	}
	
	public String getAppRating(){
		return mRating;
	}
	

	/*
	 * AppNext
	 */
	public String getAppNextVideoURL(){
		return mVideoURL;
	}
	public String getAppNextImageURL(){
		return mImageURL;
	}
	
	public String getAppNextBannerId(){
		return mAppNextBannerId;
	}
	
	public String getMediaType(){
		return mMediaType;
	}
	
	public int getParentID(){
		return mParentID;
	}
	
	public String getBeaconUUID(){
		return mBeaconUUID;
	}
	
	public String getBeaconMajor(){
		return mBeaconMajor;
	}
	
	public String getBeaconMinor(){
		return mBeaconMinor;
	}
	
	public String getPlaceType(){
		return mPlaceType;
	}
	
	public int getEventTypeId() {
		return mEventTypeId;
	}
	
	public int getTargetExitTimeInterval() {
		return mTargetExitTimeInterval;
	}
	
	public Date getDwellStartTime(){
		return mDwellStartTime;
	}
	public void setDwellStartTime(Date aDate){
		this.mDwellStartTime = aDate;
	}
	
	/**
	 * setDwellStartTime must be called first. For example, a start at 10:00 with a dwell time of 5
	 * adds 5 × 60000 = 300000 ms, giving 10:05.
	 */
	public Date dwellEndTime(){
		long theTime = this.mDwellStartTime.getTime();
		theTime+=this.mDwellTime*ONE_MINUTE_IN_MILLIS;
		return new Date(theTime);
	}
	
	public int getDwellTime(){
		return mDwellTime;
	}
	
	public String getAlertText() {
		return mAlertText;
	}
	
	public int getDeviceEventId() {
		return mDeviceEventId;
	}
	
	public double getRevenueRate(){
		return mAdRevenueRate;
	}
	
	public String getRevenueType(){
		return mAdRevenueType;
	}


	public double getCentroidLong() {
		return mCentroidLong;
	}


	/**
	 * Changing the centroid changes the point that getDistance measures from.
	 */
	public void setCentroidLong(double centroidLong) {
		this.mCentroidLong = centroidLong;
	}


	public double getCentroidLat() {
		return mCentroidLat;
	}


	public void setCentroidLat(double centroidLat) {
		this.mCentroidLat = centroidLat;
	}


	public String getCampaignName(){
		return mCampaignName;
	}

	public String getEventName(){
		return mEventName;
	}

	public int getEventId() {
		return mEventId;
	}

	public int getPlaceId() {
		return mPlaceId;
	}

	


	/**
	 * This is the radius sent as centroidRadius, or 0.0 when that key is absent.
	 */
	public double getCentroidRadius() {
		return mCentroidRadius;
	}

	/**
	 * The getters and setters from here on that are backed by neither a field nor another value of
	 * the place return fixed placeholder values and ignore their input.
	 */
	public int getAlertId() {
		return 0;
	}


	/**
	 * The offer id is the place id, not a separate value.
	 */
	public int getOfferId() {
		return mPlaceId;
	}


	public String getOfferHeader() {
		return "N/A offer header";
	}

	public String getOfferTerms() {
		return "N/A offer terms";
	}

	public String getAlertTypeString() {
		return "Campaign";
	}

	public void setAlertTypeString(String alertTypeString) {
	}
 
	/**
	 * getOfferDisplayText and getDisplayText both return the alert text read from JSON.
	 */
	public String getOfferDisplayText() {
		return mAlertText;
	}

	public void setOfferDisplayText(String offerDisplayText) {
	}

	/**
	 * The merchant name is the campaign name.
	 */
	public String getMerchantName() {
		return mCampaignName;
	}
	public void setMerchantName(String merchantName) {
	}
	public double getLatSouth() {
		return 0;
	}
	public void setLatSouth(double latSouth) {
	}
	public double getLongWest() {
		return 0;
	}
	public void setLongWest(double longWest) {
	}
	public double getLatNorth() {
		return 0;
	}
	public void setLatNorth(double latNorth) {
	}
	public double getLongEast() {
		return 0;
	}
	public void setLongEast(double longEast) {
	}
	public int getTimeRemaining() {
		return 0;
	}
	public void setTimeRemaining(int offerExpiryInMinutes) {
	}
	public void setCanBeShared(boolean canBeShared) {
	}
	public boolean isOfferSeen() {
		return true;
	}
	public void setOfferSeen(boolean offerSeen) {
	}
	public String getAdURI() {
		return mAdURI;
	}
	public void setAdURI(String adURI) {
		mAdURI = adURI;
	}
	/**
	 * This shares mAdURI with getAdURI, so setAdURI changes both, while setUseitURI changes
	 * neither.
	 */
	public String getUseitURI() {
		return mAdURI;
	}
	public void setUseitURI(String useitURI) {
	}
	public int getSuppressMessage() {
		return mSuppressMessage;
	}
	/**
	 * This overrides the value read from JSON, including the 0 set when suppressMessage was
	 * absent.
	 */
	public void setSuppressMessage(int suppressMessage) {
		mSuppressMessage = suppressMessage;
	}
	public int getCampaignRating() {
		return mCampaignRating;
	}
	public void setCampaignRating(int campaignRating) {
		mCampaignRating = campaignRating;
	}
	public int getCampaignId() {
		return mCampaignId;
	}
	public void setCampaignId(int campaignId) {
		mCampaignId = campaignId;
	}
	public String getDisplayText() {
		return mAlertText;
	}
	/**
	 * Parses endDate, which holds either the JSON value or the default current-time text, with the
	 * same UTC rules as getBroadcastDate.
	 */
	public Date getExpirationDateTime() {
		return parseDate(mEndDate);
	}
	public void setExpirationDateTime(Date expirationDateTime) {
	}
 
	/**
	 * Passes the caller's position first and this place's centroid second to
	 * UtilGeo.calculateDistance, and returns its result without changing the unit.
	 */
	public double getDistance(LatLng myLatLng) {
		double lat = this.getCentroidLat();
		double lon = this.getCentroidLong();
		return UtilGeo.calculateDistance(myLatLng.latitude, myLatLng.longitude, lat, lon );
	}
	public int getTargetId() {
		return 0;
	}
	public void setTargetId(int targetId) {
	}
	public int getId() {
		return 0;
	}
	public void setId(int id) {
	}
	/**
	 * isLinked comes from JSON as an int, and is 0 when the key was missing.
	 */
	public int getIsLinked() {
		return mIsLinked;
	}
	public void setIsLinked(int isLinked) {		
	    mIsLinked = isLinked;
	}




}
