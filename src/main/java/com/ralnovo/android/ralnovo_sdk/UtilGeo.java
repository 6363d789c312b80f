/*
 * Location and connectivity helpers for the SDK: distances in metres, checks for an active network
 * or an enabled location provider, and reverse geocoding of last-known fixes into text. The two
 * getCityInfo overloads return a "city, state" string. loadLocationDetails instead writes the
 * coordinates into the shared static gps array and the address parts into the static
 * LocationDetailsHolder, so it must run before the holder's getters return anything. Both
 * geocoding paths that take no coordinates first require isNetworkAvailable, use only last-known
 * fixes without requesting new ones, and prefer the GPS provider's fix over the one
 * possibleLocations finds.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UtilGeo {

    /**
     * Location.distanceBetween writes the ellipsoidal distance in metres into results[0]. Only
     * that slot is read, so the array has length one.
     */
    public static double calculateDistance(double startLat, double startLong, double endLat, double endLong){
        float[] results = new float[1];
        Location.distanceBetween(startLat, startLong, endLat, endLong, results);
        return (double) results[0];
    }

    private static LocationManager getLocationManager(Context mContext) {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location getLocationGPS(Context mContext) {
        // Returns the fix cached by the GPS provider without starting a new request, or null when
        // it has none.
        return getLocationManager(mContext).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns true when any network in getAllNetworkInfo reports CONNECTED, otherwise when a WiMAX
     * network is connected. An exception stops the check and returns the value reached so far.
     */
    public static boolean isNetworkAvailable(Context mContext){
        boolean isInternetAvailable = false;

        try {

            ConnectivityManager connectivityManager=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager!= null) {
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            isInternetAvailable = true;
                        }
                    }
                }
            }
            // When the manager is null, the first block is skipped and this call throws; the catch
            // then leaves the result false.
            if(!isInternetAvailable){
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                if (info != null && info.isConnected()) {
                    isInternetAvailable = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isInternetAvailable;
    }


    /**
     * Checks mobile first and falls back to Wi-Fi only when mobile is not CONNECTED. Other network
     * types are not checked, and any exception returns false.
     */
    public static boolean isDataConnected(Context context) {
        boolean status = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
                    status = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return  false;
        }

        return status;

    }

    /**
     * Reports whether the GPS or network provider is switched on, not whether either one has a
     * fix, so possibleLocations and getLocationGPS may still return null.
     */
    public static boolean isGPSAvailable(Context context){
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Walks the enabled providers from the end of the list to the start and returns the first
     * non-null last-known fix, or null when none has one. Each call queries again, so repeated
     * calls in one method can see different fixes.
     */
    private static Location possibleLocations(Context mContext) {
        LocationManager lm = getLocationManager(mContext);
        Location bestLocation= null;
        List<String> providers = lm.getProviders(true);
        for (int i = providers.size() - 1; i >= 0; i--) {
            bestLocation = lm .getLastKnownLocation(providers.get(i));
            if (bestLocation != null)
                break;
        }
        return bestLocation;
    }

    public static String getCityInfo(Context context,double latitude, double longitude){
        String city = "";
        String state = "";
        Geocoder geocoder = new Geocoder(context,Locale.getDefault());
        List<Address> addressList;
        try {
            // Asks for up to three matches but reads only the first. An IOException returns the
            // empty string.
            addressList = geocoder.getFromLocation(latitude,longitude,3);
        } catch (IOException e) {
            return "";
        }
        if(addressList != null && addressList.size() > 0) {
            city = addressList.get(0).getLocality();
            state = addressList.get(0).getAdminArea();
        }
        String cityInfo = "";
        // Both parts must be non-null and non-empty, otherwise the result is "". E.g. locality
        // "Austin" and admin area "Texas" give "Austin, Texas", while a null admin area gives "".
        if(city != null && state != null && !city.isEmpty() && !state.isEmpty()) {
            cityInfo = city + ", " + state;
        }
        return cityInfo;
    }

    /**
     * Unlike the coordinate overload, this one can return null or the literal text "null, null".
     * With no network it skips the lookup and returns "null, null", and a thrown exception during
     * lookup returns null.
     */
    public static String getCityInfo(Context mContext){
        String currentCity = null;
        String currentState = null;
        String CityInfo = null;
        if (isNetworkAvailable(mContext)) {
            final String NA = "Info-N/A";

            Location locationGPS = getLocationGPS(mContext);
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addressGPS = null;
            List<Address> addressNetwork = null;

            try {
                // When possibleLocations finds no fix, getLatitude throws a NullPointerException,
                // which the catch below turns into a null result.
                addressNetwork = geocoder.getFromLocation(possibleLocations(mContext).getLatitude(), possibleLocations(mContext).getLongitude(), 3);
                if (locationGPS != null) {
                    addressGPS = geocoder.getFromLocation(locationGPS.getLatitude(), locationGPS.getLongitude(), 3);
                }

            } catch (Exception ioException) {
                return CityInfo;
            }
            // The GPS address wins when present, otherwise the network one is used. A missing
            // locality or admin area becomes "Info-N/A". If neither list has an entry, both parts
            // stay null and the result is "null, null".
            if (locationGPS != null && addressGPS != null && addressGPS.size() > 0) {
                currentCity = (addressGPS.get(0).getLocality() != null) ? addressGPS.get(0).getLocality() : NA;
                currentState = (addressGPS.get(0).getAdminArea() != null) ? addressGPS.get(0).getAdminArea() : NA;
            }else if (possibleLocations(mContext) != null && addressNetwork != null && addressNetwork.size() > 0) {
                currentCity = (addressNetwork.get(0).getLocality() != null) ? addressNetwork.get(0).getLocality() : NA;
                currentState = (addressNetwork.get(0).getAdminArea() != null) ? addressNetwork.get(0).getAdminArea() : NA;
            }
        }
        CityInfo = currentCity+", "+currentState;
        return CityInfo;
    }

    /**
     * Static, so every UtilGeo instance shares it. loadLocationDetails replaces it only when the
     * network check passes; otherwise it returns the previous array, or null before any such call.
     */
    private static double[] gps;

    /**
     * Reverse-geocodes the GPS fix, or else the best other provider's fix, and fills
     * LocationDetailsHolder from the first match. Returns {latitude, longitude}. When no address
     * is found, the fresh array stays {0.0, 0.0} and the holder keeps its previous values.
     */
    public double[] loadLocationDetails(Context mContext){

        if (isNetworkAvailable(mContext)) {
            // A new zeroed array is made each time the network is available, so a call that finds
            // no address resets the returned coordinates to 0.
            gps = new double[2];
            final String NA = "Info-N/A";
            String currentZipCode;
            String currentAddressLine ;
            String currentLocality;
            String currentSubAdminArea;
            String currentThroughFare;
            String currentFeatureName;
            String currentState;
            Location locationGPS = getLocationGPS(mContext);
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addressGPS = null;
            List<Address> addressNetwork = null;

            try {
                // No provider may hold a fix yet; then only the GPS fix is looked up.
                if (possibleLocations(mContext) != null) {
                    addressNetwork = geocoder.getFromLocation(possibleLocations(mContext).getLatitude(), possibleLocations(mContext).getLongitude(), 3);
                }
                if (locationGPS != null) {
                    addressGPS = geocoder.getFromLocation(locationGPS.getLatitude(), locationGPS.getLongitude(), 3);
                }

            } catch (IOException e) {
                // This runs when either lookup threw. If the network lookup threw, the GPS lookup
                // in the try never ran; either way the GPS lookup is retried once here, and
                // addressNetwork keeps any result already assigned.
                e.printStackTrace();

                if (locationGPS != null) {
                    try {
                        addressGPS = geocoder.getFromLocation(locationGPS.getLatitude(), locationGPS.getLongitude(), 3);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            if (locationGPS != null && addressGPS != null && addressGPS.size() > 0) {
                // The stored coordinates come from the GPS fix the address was found for. A
                // coordinate of exactly 0.0 leaves its slot at 0.
                if (locationGPS.getLatitude() != 0.0) {
                    gps[0] = locationGPS.getLatitude();
                }
                if (locationGPS.getLongitude() != 0.0) {
                    gps[1] = locationGPS.getLongitude();
                }
                currentZipCode = (addressGPS.get(0).getPostalCode() != null) ? addressGPS.get(0).getPostalCode() : NA;
                currentAddressLine = (addressGPS.get(0).getAddressLine(0) != null) ? addressGPS.get(0).getAddressLine(0) : NA;
                currentLocality = (addressGPS.get(0).getLocality() != null) ? addressGPS.get(0).getLocality() : NA;
                currentSubAdminArea = (addressGPS.get(0).getSubAdminArea() != null) ? addressGPS.get(0).getSubAdminArea() : NA;
                currentThroughFare = (addressGPS.get(0).getThoroughfare() != null) ? addressGPS.get(0).getThoroughfare() : NA;
                currentFeatureName = (addressGPS.get(0).getFeatureName() != null) ? addressGPS.get(0).getFeatureName() : NA;
                currentState = (addressGPS.get(0).getAdminArea() != null) ? addressGPS.get(0).getAdminArea() : NA;
                // The coordinates reach the holder through the shared gps array, so after this
                // branch the holder and the returned array hold the same values.
                LocationDetailsHolder.setCurrentLatitude(UtilGeo.gps[0]);
                LocationDetailsHolder.setCurrentLongitude(UtilGeo.gps[1]);
                LocationDetailsHolder.setCurrentZipCode(currentZipCode);
                LocationDetailsHolder.setCurrentAddressLine(currentAddressLine);
                LocationDetailsHolder.setCurrentLocality(currentLocality);
                LocationDetailsHolder.setCurrentSubAdminArea(currentSubAdminArea);
                LocationDetailsHolder.setCurrentThroughFare(currentThroughFare);
                LocationDetailsHolder.setCurrentFeatureName(currentFeatureName);
                LocationDetailsHolder.setCurrentState(currentState);
            } else if (possibleLocations(mContext) != null && addressNetwork != null && addressNetwork.size() > 0) {

                // Each possibleLocations call queries the providers again, so these coordinates
                // need not come from the same fix that addressNetwork was looked up for.
                if (possibleLocations(mContext).getLatitude() != 0.0) {
                    gps[0] = possibleLocations(mContext).getLatitude();
                }
                if (possibleLocations(mContext).getLongitude() != 0.0) {
                    gps[1] = possibleLocations(mContext).getLongitude();
                }
                currentZipCode = (addressNetwork.get(0).getPostalCode() != null) ? addressNetwork.get(0).getPostalCode() : NA;
                currentAddressLine = (addressNetwork.get(0).getAddressLine(0) != null) ? addressNetwork.get(0).getAddressLine(0) : NA;
                currentLocality = (addressNetwork.get(0).getLocality() != null) ? addressNetwork.get(0).getLocality() : NA;
                currentSubAdminArea = (addressNetwork.get(0).getSubAdminArea() != null) ? addressNetwork.get(0).getSubAdminArea() : NA;
                currentThroughFare = (addressNetwork.get(0).getThoroughfare() != null) ? addressNetwork.get(0).getThoroughfare() : NA;
                currentFeatureName = (addressNetwork.get(0).getFeatureName() != null) ? addressNetwork.get(0).getFeatureName() : NA;
                currentState = (addressNetwork.get(0).getAdminArea() != null) ? addressNetwork.get(0).getAdminArea() : NA;
                LocationDetailsHolder.setCurrentLatitude(UtilGeo.gps[0]);
                LocationDetailsHolder.setCurrentLongitude(UtilGeo.gps[1]);
                LocationDetailsHolder.setCurrentZipCode(currentZipCode);
                LocationDetailsHolder.setCurrentAddressLine(currentAddressLine);
                LocationDetailsHolder.setCurrentLocality(currentLocality);
                LocationDetailsHolder.setCurrentSubAdminArea(currentSubAdminArea);
                LocationDetailsHolder.setCurrentThroughFare(currentThroughFare);
                LocationDetailsHolder.setCurrentFeatureName(currentFeatureName);
                LocationDetailsHolder.setCurrentState(currentState);

            }
        }
        return gps;
    }

    /**
     * Builds a two-button dialog. Settings starts the phone app's network settings screen by
     * explicit class name. Close application casts context to Activity and finishes it, so context
     * must be an Activity for that button to work.
     */
    private void showAlertForNoNetwork(final Context context){
        if(context !=  null ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Internet Connection Failure");
                builder.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
                builder.setMessage("No internet connection available. Please check your data connection. Go to settings.");
                builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.android.phone",
                                "com.android.phone.NetworkSetting");
                        context.startActivity(intent);

                    }
                });

                builder.setNegativeButton("Close application", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
    }

    // Distance in metres from the point to the nearest edge or corner of the box; 0 when inside it
    public static double calculateDistanceToGeoBox(double pLat, double pLng, double geoBoxNorthLat, double geoBoxSouthLat, double geoBoxEastLng, double geoBoxWestLng) {
        // Each branch clamps the point onto the box: onto a side when one coordinate is outside,
        // onto a corner when both are, and onto itself when inside, which gives distance 0. E.g.
        // with north 10, south 0, east 20, west 10, the point (12, 15) is above the top edge, so
        // the closest point is (10, 15), roughly 221 km away.
        LatLng closestPoint;
        // The longitude tests take geoBoxWestLng <= geoBoxEastLng, so the box is read as running
        // from west up to east without wrapping at ±180.
        if (pLat > geoBoxNorthLat && pLng >= geoBoxWestLng && pLng <= geoBoxEastLng) {
            closestPoint = new LatLng(geoBoxNorthLat, pLng);
        } else if (pLat > geoBoxNorthLat && pLng > geoBoxEastLng) {
            closestPoint = new LatLng(geoBoxNorthLat, geoBoxEastLng);
        } else if (pLng > geoBoxEastLng && pLat <= geoBoxNorthLat && pLat >= geoBoxSouthLat) {
            closestPoint = new LatLng(pLat, geoBoxEastLng);
        } else if (pLat < geoBoxSouthLat && pLng > geoBoxEastLng) {
            closestPoint = new LatLng(geoBoxSouthLat, geoBoxEastLng);
        } else if (pLat < geoBoxSouthLat && pLng >= geoBoxWestLng && pLng <= geoBoxEastLng) {
            closestPoint = new LatLng(geoBoxSouthLat, pLng);
        } else if (pLat < geoBoxSouthLat && pLng < geoBoxWestLng) {
            closestPoint = new LatLng(geoBoxSouthLat, geoBoxWestLng);
        } else if (pLng < geoBoxWestLng && pLat >= geoBoxSouthLat && pLat <= geoBoxNorthLat) {
            closestPoint = new LatLng(pLat, geoBoxWestLng);
        } else if (pLat > geoBoxNorthLat && pLng < geoBoxWestLng) {
            closestPoint = new LatLng(geoBoxNorthLat, geoBoxWestLng);
        } else {
            closestPoint = new LatLng(pLat, pLng);
        }
        return calculateDistance(pLat, pLng, closestPoint.latitude, closestPoint.longitude);
    }

    /**
     * Holds process-wide address details in static fields, so every caller reads the same values.
     * loadLocationDetails sets all nine fields together from one address. Until it does, the
     * strings are null and the coordinates are 0.
     */
    public static class LocationDetailsHolder {

        private static String currentZipCode ;
        private static String currentAddressLine ;
        private static String currentLocality;
        private static String currentSubAdminArea;
        private static String currentThroughFare;
        private static String currentFeatureName;
        private static double currentLatitude;
        private static double currentLongitude;
        private static String currentState;

        public static String getCurrentZipCode() {
            return currentZipCode;
        }

        public static void setCurrentZipCode(String currentZipCode) {
            LocationDetailsHolder.currentZipCode = currentZipCode;
        }

        public static String getCurrentAddressLine() {
            return currentAddressLine;
        }

        public static void setCurrentAddressLine(String currentAddressLine) {
            LocationDetailsHolder.currentAddressLine = currentAddressLine;
        }

        public static String getCurrentLocality() {
            return currentLocality;
        }

        public static void setCurrentLocality(String currentLocality) {
            LocationDetailsHolder.currentLocality = currentLocality;
        }

        public static String getCurrentSubAdminArea() {
            return currentSubAdminArea;
        }

        public static void setCurrentSubAdminArea(String currentSubAdminArea) {
            LocationDetailsHolder.currentSubAdminArea = currentSubAdminArea;
        }

        public static String getCurrentThroughFare() {
            return currentThroughFare;
        }

        public static void setCurrentThroughFare(String currentThroughFare) {
            LocationDetailsHolder.currentThroughFare = currentThroughFare;
        }

        public static String getCurrentFeatureName() {
            return currentFeatureName;
        }

        public static void setCurrentFeatureName(String currentFeatureName) {
            LocationDetailsHolder.currentFeatureName = currentFeatureName;
        }

        public static double getCurrentLatitude() {
            return currentLatitude;
        }

        public static void setCurrentLatitude(double currentLatitude) {
            LocationDetailsHolder.currentLatitude = currentLatitude;
        }

        public static double getCurrentLongitude() {
            return currentLongitude;
        }

        public static void setCurrentLongitude(double currentLongitude) {
            LocationDetailsHolder.currentLongitude = currentLongitude;
        }

        public static String getCurrentState() {
            return currentState;
        }

        public static void setCurrentState(String currentState) {
            LocationDetailsHolder.currentState = currentState;
        }
    }
}
