package com.ralnovo.android.ralnovo_sdk;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Holds two place sets, the current one and a quick-view one; a flag decides which of them
 * getCurrentPlacesManager returns.
 */
public class ManagerBoundingBox {

    public static final int MODEL_TYPE_CURRENT = 0;
    public static final int MODEL_TYPE_QUICK_VIEW = 1;

    private ManagerPlaces mManagerPlaces;
    private ManagerPlaces mQuickViewManagerPlaces;
    private boolean mIsQuickView = false;
    private LatLng mCurrentViewLatLng;

    public ManagerBoundingBox() {

    }

    /**
     * Each call builds a fresh ManagerPlaces for the chosen slot and replaces the old one. A linked
     * box is a place I've been, any other is nearby; a type other than 0 or 1 changes nothing.
     */
    public void refreshModelWithBoundingBoxResopnse(ModelBoundingBoxResponse pBoundingBoxResponse, final int MODEL_TYPE){
        ArrayList<RalnoVoBoundingBox> placesIveBeen = new ArrayList<RalnoVoBoundingBox>();
        ArrayList<RalnoVoBoundingBox> placesNearBy = new ArrayList<RalnoVoBoundingBox>();

        //This converts each class into a collection with its applicable boxes. This collection is ready to be used to update information.
        if(pBoundingBoxResponse != null && pBoundingBoxResponse.getPlaces() != null){
            for (RalnoVoBoundingBox box : pBoundingBoxResponse.getPlaces()) {
                (box.getIsLinked() == 0 ? placesNearBy : placesIveBeen).add(box);
            }
        }

        // if model is MODEL_TYPE_CURRENT, then update mManagerPlaces
        if(MODEL_TYPE == MODEL_TYPE_CURRENT) {
            mManagerPlaces = new ManagerPlaces();
            mManagerPlaces.setPlaces(placesIveBeen);
            mManagerPlaces.setPlacesNearBy(placesNearBy);
        }
        // else model is MODEL_TYPE_QUICK_VIEW, do the same with quick view
        else if(MODEL_TYPE == MODEL_TYPE_QUICK_VIEW) {
            mQuickViewManagerPlaces = new ManagerPlaces();
            mQuickViewManagerPlaces.setPlaces(placesIveBeen);
            mQuickViewManagerPlaces.setPlacesNearBy(placesNearBy);
        }
    }

    public void setQuickView(boolean pIsQuickView) {
        mIsQuickView = pIsQuickView;
    }

    public boolean isQuickView() {
        return mIsQuickView;
    }

    // Returns the currently viewed places, either default or quick view
    public ManagerPlaces getCurrentPlacesManager() {
        // Either slot is null until its first refresh, so callers such as setCampaignRating need
        // that refresh to have happened.
        return mIsQuickView ? mQuickViewManagerPlaces: mManagerPlaces;
    }

    public ManagerPlaces getManagerPlaces(){
        return mManagerPlaces;
    }

    public ManagerPlaces getQuickViewManagerPlaces() {
        return mQuickViewManagerPlaces;
    }

    public void setCampaignRating(int pCampaignId, int pRating) {
        RalnoVoBoundingBox offer = getCurrentPlacesManager().getByCampaignId(pCampaignId);
        if (offer != null) {
            offer.setCampaignRating(pRating);
        }
    }

    public LatLng getCurrentViewLatLng() {
        LatLng latLng;

        // Outside quick view this reads the client's last device location; there is no position
        // until the first location update arrives.
        if (isQuickView()) {
            latLng = mCurrentViewLatLng;
        } else {
            Location loc = ManagerGeneral.getRalnoVoClient().getCurrentLocation();
            latLng = loc == null ? null : new LatLng(loc.getLatitude(), loc.getLongitude());
        }

        return latLng;
    }

    public void setCurrentViewLatLng(LatLng pLatLng) {
        mCurrentViewLatLng = pLatLng;
    }
}
