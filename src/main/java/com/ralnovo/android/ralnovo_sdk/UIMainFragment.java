/*
 * Shows places on a map above a list. It inflates a layout with a map frame and a list frame, puts
 * a UIPlaceListFragment in the list frame, and draws markers and optional region outlines on a
 * GoogleMap. Callers set the lists and the current location through the setters, then call
 * refreshView, which redraws the markers, may move the camera, and passes the same lists to the
 * list fragment. On each resume, once the map has loaded, markers are redrawn and the camera is
 * fitted. Clicking a marker records the matching place and expands the map over the list; the
 * arrow image toggles between expanded and normal.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UIMainFragment extends Fragment {
    /**
     * MAP_ZOOM_CITY is a zoom level in newLatLngZoom, but zoomMapToPlaces also passes it to
     * newLatLngBounds, where the int is padding in pixels.
     */
    private static final int MAP_ZOOM_CITY=10;
    private static final int MAP_ZOOM_COUNTRY=5;
    /**
     * Recorded in mSelectedPlaceType by setSelectedPlaceByMarker, alongside mSelectedPlace, to
     * tell which list the clicked place came from.
     */
    private static final int SELECTED_PLACE_TYPE_IVE_BEEN=0;
    private static final int SELECTED_PLACE_TYPE_NEAR_BY=1;
    private RalnoVoBoundingBox mSelectedPlace;
    private int mSelectedPlaceType;
    private GoogleMap mMap;
    private FrameLayout mFrameMap;
    private ImageView mExpandMapImage;
    private LatLng mCurrentLatLng; // User current location
    /**
     * When true, addMapMarkers adds a default marker at mCurrentLatLng, and zoomMapToPlaces
     * centres on it at city zoom, ignoring every place list.
     */
    private boolean mShowCurrentPositionMarker;
    MapEventListener mMapEventListener;
    private static final String PLACE_LIST_FRAGMENT_TAG = "PLACE_LIST_FRAGMENT_TAG";
    /**
     * Toggled only by expandMap and revertMapView; read by the arrow click and by marker clicks.
     */
    private boolean mMapExpanded;
    private int mOriginalMapViewHeight;
    private int mOriginalListViewHeight;
    private MapView mapView;
    /**
     * Starting "shortest" distance in getLatLngOfClosestPlaces; a place only counts as closest if
     * its distance is below this.
     */
    private final double LARGE_ARBITRARY_DISTANCE_FOR_BOUNDINGBOX_CALCULATIONS=999999999;
    private ArrayList<RalnoVoBoundingBox> mPlacesIveBeen;
    /**
     * Rebuilt from scratch on every zoomMapToPlaces call, so bounds never carry over between
     * zooms.
     */
    LatLngBounds.Builder mMapLatLngBuilder;
    private ArrayList<RalnoVoBoundingBox> mPlacesNearByFilteredBySuppressed;
    /**
     * Used only to outline suppressed places in red; these places get no marker.
     */
    private ArrayList<RalnoVoBoundingBox> mPlacesNearByUnFiltered;
    private static final int SINGLE_LIST_ITEM_VIEW_HEIGHT=450;
    private FrameLayout mFrameList;
    private UIPlaceListFragment mUIPlaceListFragment;
    /**
     * Must be set through setEnableMap before onCreateView, because the map is only created there.
     * When false, mapView and mMap stay null and refreshView and onResume skip all map work.
     */
    private boolean mEnableMap=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            View view = inflater.inflate(R.layout.com_ralnovo_android_ralnovo_sdk_fragment_main, container, false);
            mExpandMapImage = (ImageView) view.findViewById(R.id.fragment_main_image_map_expand_arrow);
            mExpandMapImage.setOnClickListener(getMapExpandableImageClickListener());
            mFrameMap=(FrameLayout)view.findViewById(R.id.fragment_main_frame_map);
            mFrameList=(FrameLayout)view.findViewById(R.id.fragment_main_frame_list);
            // The list fragment is created only when this field is null, so a second onCreateView
            // on the same instance reuses it. The lists passed below may still be null if
            // setPlaces has not run yet.
            if (mUIPlaceListFragment==null){ // Add list fragment
                mUIPlaceListFragment=new UIPlaceListFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_main_frame_list,mUIPlaceListFragment,PLACE_LIST_FRAGMENT_TAG).commitAllowingStateLoss();
            }
            mUIPlaceListFragment.setPlacesIveBeen(mPlacesIveBeen);
            mUIPlaceListFragment.setPlacesNearByFilterBySuppressed(mPlacesNearByFilteredBySuppressed);
            // Initialises the Maps library so that BitmapDescriptorFactory and CameraUpdateFactory
            // can be used by the marker and camera code.
            MapsInitializer.initialize(getActivity());

            if (mEnableMap){ // Add mapView fragment
                mapView = (MapView) view.findViewById(R.id.fragment_main_map);
                // MapView needs the host's lifecycle calls forwarded; this starts that, and
                // onResume, onPause, onDestroy and onLowMemory forward the rest.
                mapView.onCreate(savedInstanceState);
                mMap = mapView.getMap();
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.setInfoWindowAdapter(new UIAdapterMapPopup(inflater));
                mMap.setMyLocationEnabled(true);
                mMap.setOnMarkerClickListener(getMapMarkerClickListener());
                mMap.setOnInfoWindowClickListener(getMapOnInfoWindowClickListener());
            }

        return view;
    }

    /**
     * clear removes markers and also the polylines drawn by showRegionForPlace, so a redraw starts
     * from an empty map.
     */
    private void clearMapMarkers(){
        mMap.clear();
    }


    /**
     * Picks one camera move by precedence: the current-position marker, then the nearby places,
     * then the nearest visited place, then the current position alone. mCurrentLatLng is used in
     * every branch, so it must be set first.
     */
    private void zoomMapToPlaces(){
        CameraUpdate cu;
        mMapLatLngBuilder = new LatLngBounds.Builder();
        mMapLatLngBuilder.include(mCurrentLatLng);

        if (mShowCurrentPositionMarker) { // currentPlace
            cu=CameraUpdateFactory.newLatLngZoom(mCurrentLatLng,MAP_ZOOM_CITY);
        }else if (getPlacesNearByFilteredBySuppressedCount()>0){
            for (RalnoVoBoundingBox offer:mPlacesNearByFilteredBySuppressed)
                mMapLatLngBuilder.include(new LatLng(offer.getCentroidLat(),offer.getCentroidLong()));
            // Bounds cover the current location plus every nearby centroid. The second argument is
            // padding (10 px), and bounds-based moves need the map to be laid out, which is why
            // onResume waits for onMapLoaded.
            cu=CameraUpdateFactory.newLatLngBounds(mMapLatLngBuilder.build(),MAP_ZOOM_CITY);
        }else if (getPlacesIveBeenCount()>0){ // User has being to locations before, but not position
            // Reached only when the nearby list is empty, so the closest place in practice comes
            // from the visited list; the bounds span the current location and that one place.
            mMapLatLngBuilder.include(getLatLngOfClosestPlaces());
            cu=CameraUpdateFactory.newLatLngBounds(mMapLatLngBuilder.build(),MAP_ZOOM_CITY);
        }else{// If there are no offers or favourites, show current position at country zoom
            // No places at all: centre on the current location at zoom 5.
            cu=CameraUpdateFactory.newLatLngZoom(mCurrentLatLng,MAP_ZOOM_COUNTRY);
        }
        mMap.moveCamera(cu);
    }

    /**
     * Linear scan of both lists, keeping the smallest distance from mCurrentLatLng. The test is
     * strict, so on a tie the earlier place wins: for distances 3, 1.5 and 1.5, the first 1.5 is
     * kept. Nearby places are scanned first, so they win ties with visited ones. Returns null if
     * both lists are empty.
     */
    private LatLng getLatLngOfClosestPlaces(){
        LatLng returnVal=null;
        double shortestDistance=LARGE_ARBITRARY_DISTANCE_FOR_BOUNDINGBOX_CALCULATIONS;
        double tmpDistance;
        for (int i=0;i<getPlacesNearByFilteredBySuppressedCount();i++){
            tmpDistance= UtilGeo.calculateDistance(mPlacesNearByFilteredBySuppressed.get(i).getCentroidLat(), mPlacesNearByFilteredBySuppressed.get(i).getCentroidLong(),mCurrentLatLng.latitude,mCurrentLatLng.longitude);
            if (tmpDistance<shortestDistance) {
                shortestDistance=tmpDistance;
                returnVal=new LatLng(mPlacesNearByFilteredBySuppressed.get(i).getCentroidLat(), mPlacesNearByFilteredBySuppressed.get(i).getCentroidLong());
            }
        }
        for (int i=0;i<getPlacesIveBeenCount();i++){
            tmpDistance= UtilGeo.calculateDistance(mPlacesIveBeen.get(i).getCentroidLat(), mPlacesIveBeen.get(i).getCentroidLong(),mCurrentLatLng.latitude,mCurrentLatLng.longitude);
            if (tmpDistance<shortestDistance) {
                shortestDistance=tmpDistance;
                returnVal=new LatLng(mPlacesIveBeen.get(i).getCentroidLat(), mPlacesIveBeen.get(i).getCentroidLong());
            }
        }
        return returnVal;
    }

    /**
     * Treats a null list as empty, so callers can compare with zero without null checks.
     */
    private int getPlacesIveBeenCount(){
        return mPlacesIveBeen==null?0:mPlacesIveBeen.size();
    }

    private int getPlacesNearByFilteredBySuppressedCount(){
        return mPlacesNearByFilteredBySuppressed==null?0:mPlacesNearByFilteredBySuppressed.size();
    }

    /**
     * Draws in fixed order: the current-position marker, nearby places, red suppressed regions,
     * then visited places. Both icons are decoded once per call and shared by every marker.
     */
    private void addMapMarkers(){
        Marker marker;
        LatLng pinLocations;
        LatLng pinOfferLocation;
        List<Marker> markers = new ArrayList<Marker>();
        Bitmap placeSeenIconBitMap=BitmapFactory.decodeResource(getResources(),R.drawable.com_ralnovo_android_ralnovo_sdk_place_ive_been);
        Bitmap placeNearByIconBitMap=BitmapFactory.decodeResource(getResources(), R.drawable.com_ralnovo_android_ralnovo_sdk_place_nearby_icon);
        // Snippet distances are measured from the SDK client's device position, not from
        // mCurrentLatLng, so the two can differ when the caller sets another location.
        LatLng deviceLatLng=new LatLng(ManagerGeneral.getRalnoVoClient().getDeviceLatitude(),ManagerGeneral.getRalnoVoClient().getDeviceLongitude());
        double distanceToBox;
        if (mShowCurrentPositionMarker) {
            marker = mMap.addMarker(new MarkerOptions().position(mCurrentLatLng));
        }

        if (mPlacesNearByFilteredBySuppressed!=null){ // Default view
            for (int i=0;i<mPlacesNearByFilteredBySuppressed.size();i++){ // Add all nearby places to map
                pinLocations= new LatLng(mPlacesNearByFilteredBySuppressed.get(i).getCentroidLat(),mPlacesNearByFilteredBySuppressed.get(i).getCentroidLong());
                // The distance becomes the info-window snippet as text from
                // UIAdapterMapPopup.getFriendlyDistanceText.
                distanceToBox= UtilGeo.calculateDistance(deviceLatLng.latitude, deviceLatLng.longitude, mPlacesNearByFilteredBySuppressed.get(i).getCentroidLat(), mPlacesNearByFilteredBySuppressed.get(i).getCentroidLong());
                marker = mMap.addMarker(new MarkerOptions()
                        .position(pinLocations)
                        .title(mPlacesNearByFilteredBySuppressed.get(i).getMerchantName())
                        .icon(BitmapDescriptorFactory.fromBitmap(placeNearByIconBitMap))
                        .snippet(UIAdapterMapPopup.getFriendlyDistanceText(distanceToBox)));
                markers.add(marker);
                // Green outline of the place's bounding box, drawn only when the SDK map
                // configuration enables regions.
                if (ConfigurationSDK.Map.showBoundingBoxRegions()) {
                    showRegionForPlace(mPlacesNearByFilteredBySuppressed.get(i), mMap, Color.GREEN);
                }
            }
        }

        // Only places whose getSuppressMessage is 1 are outlined, in red, to show regions left out
        // of the filtered list.
        if (ConfigurationSDK.Map.showBoundingBoxRegions() && mPlacesNearByUnFiltered!=null){ // Show regions for places that have suppressed, just as required
            for (int i=0;i<mPlacesNearByUnFiltered.size();i++){
                if (mPlacesNearByUnFiltered.get(i).getSuppressMessage()==1)
                    showRegionForPlace(mPlacesNearByUnFiltered.get(i),mMap,Color.RED);
            }

        }

        // A place in both lists gets two markers at the same position, one per icon.
        if (mPlacesIveBeen!=null){ // Unique places already visited
            for (int i=0;i<mPlacesIveBeen.size();i++){
                pinOfferLocation = new LatLng(mPlacesIveBeen.get(i).getCentroidLat(),mPlacesIveBeen.get(i).getCentroidLong());
                distanceToBox= UtilGeo.calculateDistance(deviceLatLng.latitude, deviceLatLng.longitude, mPlacesIveBeen.get(i).getCentroidLat(), mPlacesIveBeen.get(i).getCentroidLong());
                marker = mMap.addMarker(new MarkerOptions()
                        .position(pinOfferLocation)
                        .title(mPlacesIveBeen.get(i).getMerchantName())
                        .icon(BitmapDescriptorFactory.fromBitmap(placeSeenIconBitMap))
                        .snippet(UIAdapterMapPopup.getFriendlyDistanceText(distanceToBox)));
                markers.add(marker);
                if (ConfigurationSDK.Map.showBoundingBoxRegions()) {
                    showRegionForPlace(mPlacesIveBeen.get(i), mMap, Color.GREEN);
                }
            }
        }
    }


    /**
     * Draws the box as four two-point polylines, one per side: east, south, west, then north. A
     * box whose north is not above its south, or whose east is not greater than its west, is only
     * logged and draws nothing.
     */
    private void showRegionForPlace(RalnoVoBoundingBox offer,GoogleMap map, int color){
        double latNorth =offer.getLatNorth();
        double latSouth =offer.getLatSouth();
        double lngEast=offer.getLongEast();
        double lngWest=offer.getLongWest();
        if (latNorth<=latSouth || lngEast<=lngWest){
            UtilLogger.i("Invalid bounding box for offer : "+offer.getCampaignName());
        }else{
            map.addPolyline (new PolylineOptions()
                    .add(new LatLng(latNorth, lngEast), new LatLng(latSouth, lngEast))
                    .width(2)
                    .color(color));
            map.addPolyline(new PolylineOptions()
                    .add(new LatLng(latSouth, lngEast), new LatLng(latSouth, lngWest))
                    .width(2)
                    .color(color));
            map.addPolyline(new PolylineOptions()
                    .add(new LatLng(latSouth, lngWest), new LatLng(latNorth, lngWest))
                    .width(2)
                    .color(color));
            map.addPolyline(new PolylineOptions()
                    .add(new LatLng(latNorth, lngWest), new LatLng(latNorth, lngEast))
                    .width(2)
                    .color(color));
        }

    }

    private GoogleMap.OnInfoWindowClickListener getMapOnInfoWindowClickListener(){
        return new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) { // Fire event to go to destination page
                // Forwards to the hosting activity, which onAttach made sure implements
                // MapEventListener.
                mMapEventListener.onMapMarkerInfoWindowClick(marker);
            }
        };
    }

    private GoogleMap.OnMarkerClickListener getMapMarkerClickListener(){
        return new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mapMarkerClicked(marker);
                // Returning false keeps the map's default behaviour, so the marker's info window
                // opens and the camera moves to it as usual.
                return false;
            }
        };
    }

    /**
     * A marker click only ever expands the map; collapsing is done through the arrow image.
     */
    private void mapMarkerClicked(Marker marker){
        setSelectedPlaceByMarker(marker); // Based on marker, set selected place for further reference
        if (!mMapExpanded)
            expandMap();
    }

    /**
     * Matches by exact equality of the marker position with each place's centroid, which works
     * because the markers were placed at those centroids. Visited places are checked first, so a
     * place in both lists is recorded as visited. If nothing matches, the previous selection
     * stays.
     */
    private void setSelectedPlaceByMarker(Marker marker){
        if (mPlacesIveBeen!=null)
        for (RalnoVoBoundingBox offer:mPlacesIveBeen){
            if (offer.getCentroidLong()==marker.getPosition().longitude && offer.getCentroidLat()==marker.getPosition().latitude){
               mSelectedPlace=offer;
                mSelectedPlaceType =SELECTED_PLACE_TYPE_IVE_BEEN;
                return;
            }
        }

        if (mPlacesNearByFilteredBySuppressed!=null)
        for (RalnoVoBoundingBox offer:mPlacesNearByFilteredBySuppressed){
            if (offer.getCentroidLong()==marker.getPosition().longitude && offer.getCentroidLat()==marker.getPosition().latitude){
                mSelectedPlace=offer;
                mSelectedPlaceType =SELECTED_PLACE_TYPE_NEAR_BY;
                return;
            }
        }
    }


    /**
     * Hides the list frame with GONE so the map can use its space. The map gets the same layout
     * params as in revertMapView, so the two states differ only in list visibility and arrow.
     */
    private void expandMap(){
        mMapExpanded=true;
        FrameLayout.LayoutParams mapsParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mFrameList.setVisibility(View.GONE);
        mFrameList.invalidate();
        mapView.setLayoutParams(mapsParams);
        mapView.invalidate();
        showMapUpArrow();
    }

    /**
     * Restores the list frame and shows the down arrow, the opposite of expandMap.
     */
    private void revertMapView(){
        mMapExpanded=false;
        FrameLayout.LayoutParams mapsParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mFrameList.setVisibility(View.VISIBLE);
        mFrameList.invalidate();
        mapView.setLayoutParams(mapsParams);
        mapView.invalidate();
        showMapDownArrow();
    }

    /**
     * Reuses the fragment already in the list frame, such as one restored after rotation, and
     * creates one only if none is found. It then pushes both lists, switches off single-item mode
     * and refreshes.
     */
    private void showListView(){
        mUIPlaceListFragment=(UIPlaceListFragment)getFragmentManager().findFragmentById(R.id.fragment_main_frame_list);
        if (mUIPlaceListFragment==null) { // Check if already instantiated (after rotation) or create new
            mUIPlaceListFragment = new UIPlaceListFragment();
            getFragmentManager().beginTransaction().replace(R.id.fragment_main_frame_list, mUIPlaceListFragment,PLACE_LIST_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        mUIPlaceListFragment.setPlacesNearByFilterBySuppressed(mPlacesNearByFilteredBySuppressed);
        mUIPlaceListFragment.setPlacesIveBeen(mPlacesIveBeen);
        mUIPlaceListFragment.setSingleListItemView(false);
        mUIPlaceListFragment.refreshList();
    }

    /**
     * Each click flips between expanded and normal, based on mMapExpanded.
     */
    public View.OnClickListener getMapExpandableImageClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
               if (mMapExpanded)
                    revertMapView();
                else
                    expandMap();
            }

        };
    }

    private void showMapDownArrow(){
        mExpandMapImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.com_ralnovo_android_hangitsdk_map_arrow_down_black));
    }

    private void showMapUpArrow(){
        mExpandMapImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.com_ralnovo_android_hangitsdk_map_arrow_up_black));
    }

    /**
     * Fails at attach time with a ClassCastException if the activity does not implement
     * MapEventListener, rather than later at the first info-window click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mMapEventListener = (MapEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMapEventListener");
        }

    }

    public interface MapEventListener{
        public void onMapMarkerInfoWindowClick(Marker marker);
    }


    public LatLng getCurrentLatLng() {
        return mCurrentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        mCurrentLatLng = currentLatLng;
    }

    /**
     * Redraws without moving the camera.
     */
    public void refreshView(){
        refreshView(false);
    }

    /**
     * Needs onCreateView to have run, since the list fragment is used without a null check, and so
     * is mMap while the map is enabled.
     */
    public void refreshView(boolean zoomMap){ // Ensure map is updated whenever new caches list passed to this object
        if (mEnableMap){
            updateMapMarkers();
            if (zoomMap)
                zoomMapToPlaces();
        }
        mUIPlaceListFragment.setPlacesIveBeen(mPlacesIveBeen);
        mUIPlaceListFragment.setPlacesNearByFilterBySuppressed(mPlacesNearByFilteredBySuppressed);
        mUIPlaceListFragment.refreshList();
    }

    private void updateMapMarkers(){
        clearMapMarkers();
        addMapMarkers();
    }

    /**
     * Stores the list references only and redraws nothing; call refreshView afterwards to show
     * them.
     */
    public void setPlaces(ArrayList<RalnoVoBoundingBox> placesNearByFilterBySuppressed, ArrayList<RalnoVoBoundingBox> placesIveBeen) {
        mPlacesNearByFilteredBySuppressed = placesNearByFilterBySuppressed;
        mPlacesIveBeen = placesIveBeen;
    }


    public boolean isShowCurrentPositionMarker() {
        return mShowCurrentPositionMarker;
    }

    public void setShowCurrentPositionMarker(boolean showCurrentPositionMarker) {
        mShowCurrentPositionMarker = showCurrentPositionMarker;
    }

    /**
     * Only takes effect if called before onCreateView.
     */
    public void setEnableMap(boolean enableMap) {
        mEnableMap = enableMap;
    }

    public ArrayList<RalnoVoBoundingBox> getPlacesNearByUnFiltered() {
        return mPlacesNearByUnFiltered;
    }

    public void setPlacesNearByUnFiltered(ArrayList<RalnoVoBoundingBox> placesNearByUnFiltered) {
        mPlacesNearByUnFiltered = placesNearByUnFiltered;
    }

    public GoogleMap getMap(){
        return mMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new load callback is set on every resume, so each resume redraws and re-fits the map
        // once loading finishes.
        if (mEnableMap) {
            if (mapView != null)
                mapView.onResume();
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() { // Need to wait until map is loaded, to centre map correctly
                    // Clears before adding, as refreshView does, so a resume does not stack a
                    // second set of markers.
                    updateMapMarkers();
                    zoomMapToPlaces();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Forwards the pause to the MapView only when it was created, matching onResume.
        super.onPause();
        if (mEnableMap) {
            if (mapView != null)
                mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Forwarded whenever a MapView exists, even if the map was later disabled.
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory forwarding is skipped when running on an emulator.
        if (!UtilAndroidApplication.isEmulator() && mapView != null){
            mapView.onLowMemory();
        }
    }


}
