/*
 * Stand-in for the Google Maps Android API (a map renderer fed by Google Play services, which
 * these machines cannot run). It only keeps what the SDK gives it so its screens run and can be read.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private boolean mLoaded;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private Marker mInfoWindowMarker;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    // Nothing is drawn here: the my-location layer, shapes and the camera have no effect.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    // Runs at once when the map has already loaded, else when it does.
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    void loaded() {
        mLoaded = true;
        // The Maps API runs this callback only once; here it runs again on every loaded() call, so
        // on every onResume.
        if (mOnMapLoadedCallback != null) {
            mOnMapLoadedCallback.onMapLoaded();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * The Maps API returns the added Polyline (and addCircle a Circle); here both return nothing
     * and keep nothing.
     */
    public void addPolyline(PolylineOptions options) {
    }

    public void addCircle(CircleOptions options) {
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    // The info window is the adapter's view for the marker (its window, else its contents).
    public void showInfoWindow(Marker marker) {
        mInfoWindowMarker = marker;
        if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
            mInfoWindowAdapter.getInfoContents(marker);
        }
    }

    // A tap on a marker: the listener may consume it, else the marker's info window opens.
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    // A tap on the open info window.
    public void clickInfoWindow() {
        if (mInfoWindowMarker != null && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }
}
