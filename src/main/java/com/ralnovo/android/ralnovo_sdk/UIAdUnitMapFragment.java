/*
 * Places one marker, titled with the merchant name and snippeted with the offer title, at the
 * offer's coordinates and centers the camera on it at street zoom. The data comes from static
 * getters of ModelPlaceDetailsHolder, so it must be set before this view is created. The fragment
 * forwards its lifecycle calls to the MapView.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * fragment showing the offer's place on a map
 */
public class UIAdUnitMapFragment extends Fragment {
    private static final int MAP_ZOOM_STREET = 15;

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_offer_map_fragment, container, false);
        // The maps library is initialized before the MapView is used, so that markers and camera
        // updates can be built.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) view.findViewById(R.id.offer_map_view);
        // MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
        // onDestroy below.
        mMapView.onCreate(savedInstanceState);
        GoogleMap map = mMapView.getMap();
        LatLng offerLatLng = new LatLng(ModelPlaceDetailsHolder.getOffer_Latitude(), ModelPlaceDetailsHolder.getOffer_Longitude());
        map.addMarker(new MarkerOptions().position(offerLatLng)
                .title(ModelPlaceDetailsHolder.getmMerchantName())
                .snippet(ModelPlaceDetailsHolder.getOffer_Title()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(offerLatLng, MAP_ZOOM_STREET));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment and destroyed before super, the reverse of the
        // order in which they were started.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
