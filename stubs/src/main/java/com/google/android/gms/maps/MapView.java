/*
 * Stand-in for the Google Maps Android API (a map renderer fed by Google Play services, which
 * these machines cannot run). It only keeps what the SDK gives it so its screens run and can be read.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap mMap;
    private boolean mResumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        mMap = new GoogleMap();
    }

    // Null until onCreate, as with the real view.
    public GoogleMap getMap() {
        return mMap;
    }

    // A resumed map has loaded its tiles: the map-loaded callback runs then.
    public void onResume() {
        mResumed = true;
        if (mMap != null) {
            mMap.loaded();
        }
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mMap = null;
    }

    public void onLowMemory() {
    }

}
