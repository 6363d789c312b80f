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

    public MapView(Context context) {
        this(context, null);
    }

    // Shown as one plain area, so a screen's map stands apart from the page.
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFCFE3C8);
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
        if (mMap != null) {
            mMap.loaded();
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap = null;
    }

    public void onLowMemory() {
    }

}
