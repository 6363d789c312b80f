/*
 * Stand-in for the Google Maps Android API (a map renderer fed by Google Play services, which
 * these machines cannot run). It only keeps what the SDK gives it so its screens run and can be read.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
