package com.ralnovo.android.ralnovo_sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;

/**
 * Simple implementation for the adapter that draws a view for the map popup to show merchant names and distance
 */
class UIAdapterMapPopup implements GoogleMap.InfoWindowAdapter {
    /** Inflater for the popup view */
    LayoutInflater inflater = null;
    
    /** Default meters to miles conversion factor */
    private static final double METERS_TO_MILES_CONVERSION = 0.000621371;

    /** 
     * Constructor method that takes in our inflater
     */
    public UIAdapterMapPopup(LayoutInflater inflator) {
        // Used for every popup, so it should come from a context that outlives the map.
        this.inflater = inflator;
    }

    /** 
     * Not implemented
     * @param marker The marker in this map view
     * @return <code>null</code> Null 
     */
    @Override
    public View getInfoContents(Marker marker){
        // Returning null here while getInfoWindow supplies a whole view means the map draws no
        // default frame.
        return null;
    }

    /** 
     * Inflates the popup view for the marker
     * @param marker The marker in this map view
     * @return <code>View</code> The inflated view window
     */        
    @Override
    public View getInfoWindow(Marker marker){
        // Inflated fresh each time the popup is shown; the marker snippet is expected to hold
        // preformatted distance text.
        View popup = inflater.inflate(R.layout.custom_info_popup_window, null);
        TextView merchantNameTextView = (TextView) popup.findViewById(R.id.custom_info_pop_up_merchant_name);
        TextView distanceTextView = (TextView) popup.findViewById(R.id.custom_info_pop_up_distance);
        
        merchantNameTextView.setText(marker.getTitle());
        distanceTextView.setText(marker.getSnippet());
        return popup;
    }

    /**
     * Helper method to create a proper distance snippet
     * @return <code>String</code> The double converted as miles
     **/
    public static String getFriendlyDistanceText(double distanceInMeters){
        double distanceInMiles = distanceInMeters * METERS_TO_MILES_CONVERSION;      
        
        // less than 1 mile, we want to make it a little nicer by saying "0"
        DecimalFormat df = null;
        // Under 0.5 miles one decimal is kept, e.g. 400 m is about 0.25 miles and shows as "0.2m".
        if(Math.round(distanceInMiles) < 1){
            df = new DecimalFormat("####0.0");                
        }
        else if(distanceInMiles >= 1.0 && distanceInMiles < 2.0){
            df = new DecimalFormat("####0.0");
        }
        else{
            df = new DecimalFormat("####0");
        }
        
        // a distance formatted as "1" is shown as "1.0"
        String distanceFriendlyString = null;
        if(df.format(distanceInMiles).equalsIgnoreCase("1")){
            distanceFriendlyString = "1.0m";
        }
        else{
            distanceFriendlyString = df.format(distanceInMiles) + "m";
        }
        
        return distanceFriendlyString;
    }
}
