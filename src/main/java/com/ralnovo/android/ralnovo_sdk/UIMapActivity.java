/*
 * Shows the SDK's places on a Google map and keeps the markers in step with the client's events.
 * onCreate registers the activity as a client listener. The client's onBoundingBoxChange and
 * onPlaceEncountered callbacks update mPlaces and redraw through loadMarkersOnMap, and onResume
 * reloads the current places once the map has loaded. Clicking a marker's info window looks up its
 * place in mMarkerPlaces and opens a dialog. Its buttons either launch a web view with the offer
 * or save the offer for later through the API client. Each activity lifecycle callback forwards
 * the matching call to the MapView.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class UIMapActivity extends Activity implements
		RalnoVoClient.RalnoVoClientEventListener {
	
	
	private static final String TAG = "UIMapActivity";
	private GoogleMap mGoogleMap;
	private MapView mapView;
	
	private ToggleButton mButton;
	private Button mButtonClear;
	private Button mWalletButton;
	
	/**
	 * Places currently drawn. It stays null until onBoundingBoxChange, the map-loaded callback or
	 * the reset button sets it. onPlaceEncountered flags its items as linked in place.
	 */
	private ArrayList<RalnoVoBoundingBox> mPlaces;
	// The place and event each marker on the map was drawn for.
	private final HashMap<Marker, RalnoVoBoundingBox> mMarkerPlaces = new HashMap<Marker, RalnoVoBoundingBox>();
	private ModelBoundingBoxResponse mResponse;
	
    // Offer dialog state
    private Context mOfferDialogContext;
    /**
     * Offers queued by showOfferViaDialog while no dialog context is set; the list is created
     * lazily and pruned by setOfferStatus.
     */
    private ArrayList<RalnoVoBoundingBox> mOffersReadyToBeShown;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_map_fragment);

		// This only logs; restarting dormant services happens in onResume.
		if (ManagerGeneral.getRalnoVoClient().getIsDormant(this)) {
			UtilLogger.d("Services OFF - UIMapActivity.onCreate Called");
		}
		
		// Add listener
		ManagerGeneral.getRalnoVoClient().addEventListener(UIMapActivity.this);
		
		// Unpack offer data if the user got here from a launched by offer receipt
		Intent intent = getIntent();
		ModelPlaceDetailsHolder.setValuesByIntent(intent);

		MapsInitializer.initialize(this);
		
	    // Gets the MapView from the XML layout and creates it
	    mapView = (MapView) findViewById(R.id.sdk_map_view);
	    // MapView needs its lifecycle calls forwarded from the activity; onResume, onPause and
	    // onDestroy do the same below.
	    mapView.onCreate(savedInstanceState);
	    mGoogleMap = mapView.getMap();
		
		// Enable the my-location layer and button
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
		mGoogleMap.setMyLocationEnabled(true);
		
		// Set before any marker can be clicked, so showOfferViaDialog builds dialogs on this
		// activity instead of queueing offers.
		mOfferDialogContext = UIMapActivity.this;
		
		mButton = (ToggleButton) findViewById(R.id.toggle_button);
		final Activity a = this;
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unchecked stops all client services. Checked clears the dormant flag first, then
				// re-initializes the client with its stored SDK and secret keys.
				if (!mButton.isChecked()) {
					ManagerGeneral.getRalnoVoClient().stopAllServices(a);	
				}
				else {
    	    		UtilDeviceData deviceData = new UtilDeviceData(a);
    	    		deviceData.setIsDormant(false);
    	    		ManagerGeneral.getRalnoVoClient().initialize(a, ManagerGeneral.getRalnoVoClient().getSDKKey(), ManagerGeneral.getRalnoVoClient().getSecretKey());
				}
			}
		});
		
		mButtonClear = (Button) findViewById(R.id.reset_button);
		final Intent buttonIntent = new Intent(this, UIMapActivity.class);
		mButtonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Wipes device state, starts a fresh copy of this activity, then redraws whatever
				// places the manager still holds, zooming to fit them.
				ManagerGeneral.clearDevice(a);
				startActivity(buttonIntent);
				if (ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager() != null && ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlaces() != null) {
					// A new list, so adding the unfiltered nearby places leaves the manager's own
					// list unchanged.
					mPlaces = new ArrayList<RalnoVoBoundingBox>(ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlaces());
					mPlaces.addAll(ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlacesNearByUnfiltered());
					loadMarkersOnMap(mPlaces, true, ConfigurationSDK.showMarkerHalo());
				}
			}
		});
		
		mWalletButton = (Button) findViewById(R.id.wallet_button);
		final Intent walletIntent = new Intent(this, UIWalletActivity.class);
		mWalletButton.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View view) {
			    startActivity(walletIntent);
			  }	
		});
		
		// Don't show on/off toggle on the map
		mButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only when services are dormant: restart them with the stored keys and centre the camera
		// on the last known location.
		if (ManagerGeneral.getRalnoVoClient().getIsDormant(this)) {
			// In case the app was closed and map re-opened, restart services.
			UtilLogger.d("bbb Services OFF - UIMapActivity.onResume Called");
			ManagerGeneral.getRalnoVoClient().initialize(this, ManagerGeneral.getRalnoVoClient().getSDKKey(), ManagerGeneral.getRalnoVoClient().getSecretKey());
			
			// Zoom based on the user's last known location
    	    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	    Criteria criteria = new Criteria();
    	    String provider = lm.getBestProvider(criteria, false);
    	    Location realLocation = lm.getLastKnownLocation(provider);
    	    
    	    // getLastKnownLocation returns null when the provider has no cached fix, and then the
    	    // camera is left where it is.
    	    if (realLocation != null) {
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(realLocation.getLatitude(), realLocation.getLongitude()), 13));
				CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(realLocation.getLatitude(), realLocation.getLongitude())) // Sets the center of the map to the last known location
					.zoom(17) // Sets the zoom
					.bearing(0) // Sets the orientation of the camera to north
					.tilt(0) // Sets the tilt of the camera
				    .build(); // Creates a CameraPosition from the builder
				mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    	    }
		}
	    
		if (mapView!=null) {
			mapView.onResume();
		}
		// Load the current places once the map has loaded
		mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// Same merge as the reset button, the filtered places followed by the unfiltered
				// nearby ones, with zoom on so the camera fits them.
				if (ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager() != null && ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlaces() != null) {
					mPlaces = new ArrayList<RalnoVoBoundingBox>(ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlaces());
					mPlaces.addAll(ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlacesNearByUnfiltered());
					loadMarkersOnMap(mPlaces, true, ConfigurationSDK.showMarkerHalo());
				}
			}
		});
	}
	
	@Override
	public void onPause() {
	        super.onPause();
    		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client would otherwise keep this activity and go on redrawing its map.
		ManagerGeneral.getRalnoVoClient().clean(UIMapActivity.this);
		mapView.onDestroy();
	}
	
	
	/**
	 * Network failures are ignored; the markers already drawn stay on the map.
	 */
	@Override
	public void onBoundingBoxNetworkFailure(String errorMessage) {
		
	}

	
	@Override
	public void onBoundingBoxChange(ModelBoundingBoxResponse results) {
		// Called after a venue change
		ArrayList<RalnoVoBoundingBox> places = new ArrayList<RalnoVoBoundingBox>();
		// The response replaces the old list entirely, and the camera is not moved.
		places.addAll(Arrays.asList(results.getPlaces()));
		loadMarkersOnMap(places, false, ConfigurationSDK.showMarkerHalo());
		mPlaces = places;
	}

	
	@Override
	public void onRalnoVoClientFailureEvent(int failure, int errorNum) {
		// Called to pass an error
	}


	@Override
	public void onPlaceEncountered(RalnoVoBoundingBox[] results) {
		// Called to notify the app that the user has entered a new location (geofence detected) and some data about the geofence
		// Mark a place "linked"
	    for (RalnoVoBoundingBox result : results) {
			// Matching needs place id and event id both equal, so the same place under another
			// event stays unlinked.
			RalnoVoBoundingBox linkedBB = findBoundingBox(result, mPlaces);
			if (linkedBB != null) {
				// A non-zero link flag makes loadMarkersOnMap draw the been-there icon instead of
				// the nearby one.
				linkedBB.setIsLinked(1); // Place we have been
			}
		}
		// Redrawn without zoom; if mPlaces is still null nothing matches and the map is only
		// cleared.
		loadMarkersOnMap(mPlaces, false, ConfigurationSDK.showMarkerHalo());
	}
	
	
	/**
	 * Returns the first entry of places with the same place id and event id, or null when places
	 * is null or nothing matches.
	 */
	private RalnoVoBoundingBox findBoundingBox(RalnoVoBoundingBox thisBB,
			ArrayList<RalnoVoBoundingBox> places) {
		// Find the place in the current places list that matches the given place and event.
		if (places != null) {
			for (RalnoVoBoundingBox bb : places) {
				if (bb.getPlaceId() == thisBB.getPlaceId() && bb.getEventId() == thisBB.getEventId()) { 
					return bb;
				}
			}
		}
		return null;
	}


	/**
	 * Redraws the whole map from places. Each place gets a marker whose info window shows name,
	 * alert text and distance from the device, plus an optional circle of the place's radius. With
	 * zoom set, the camera is moved to fit every marker and the device position.
	 */
	public void loadMarkersOnMap(ArrayList<RalnoVoBoundingBox> places, boolean zoom, boolean halos) {
		Bitmap placeIveBeenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_ralnovo_android_ralnovo_sdk_place_ive_been);
		Bitmap placeNearByBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_ralnovo_android_ralnovo_sdk_place_nearby_icon);
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int lineColor = Color.BLUE;
		int blueFillColor = 0x55A3E0FF;
		int redLineColor = Color.RED;
		int redFillColor = 0x55FF6C6C;
			
		// Clearing both together keeps mMarkerPlaces holding only markers that are now on the map.
		mGoogleMap.clear();
		mMarkerPlaces.clear();
			
	    LatLng currentLatLng = new LatLng(ManagerGeneral.getRalnoVoClient().getDeviceLatitude(), ManagerGeneral.getRalnoVoClient().getDeviceLongitude());
	    // The device position is always included, so builder.build() has at least one point even
	    // when places is null or empty. Without it, building the bounds for the zoom below would
	    // throw.
	    builder.include(currentLatLng);

			
		if (places != null) {
			for (int i=0; i<places.size(); i++) {
				int type = places.get(i).getEventTypeId();
				LatLng latLngTemp = new LatLng(places.get(i).getCentroidLat(), places.get(i).getCentroidLong());
				double distance = UtilGeo.calculateDistance(ManagerGeneral.getRalnoVoClient().getDeviceLatitude(), ManagerGeneral.getRalnoVoClient().getDeviceLongitude(), places.get(i).getCentroidLat(), places.get(i).getCentroidLong());
				// Inflate the layout for infowindow, title and snippet.
		        LayoutInflater mLayoutInflater = (LayoutInflater) UIMapActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		        Bitmap iconBitmap;
		        
		        // Link flag 0 draws the nearby icon; any other value, such as the 1 set by
		        // onPlaceEncountered, draws the been-there icon.
		        if(places.get(i).getIsLinked() == 0) {
		        	iconBitmap = placeNearByBitmap;
				}
		        else {
		        	iconBitmap = placeIveBeenBitmap;
		        }
		        
		        // The adapter is map-wide, so the one set on the last pass serves every marker.
		        mGoogleMap.setInfoWindowAdapter(new UIAdapterMapPopup(mLayoutInflater));
		        
		        
				// The title puts name and alert text on two lines; the snippet is the distance
				// computed above, formatted by the popup adapter.
				Marker areaMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLngTemp).title(places.get(i).getEventName() + "\n" + places.get(i).getAlertText()).snippet(UIAdapterMapPopup.getFriendlyDistanceText(distance))
						.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))); 
				// Lets the info-window click listener find the place for whichever marker was
				// clicked.
				mMarkerPlaces.put(areaMarker, places.get(i));
			
				if (halos) {
					CircleOptions circleOptions;
					circleOptions = new CircleOptions().center(latLngTemp).radius(places.get(i).getCentroidRadius());
					// Event type 2 gets a red halo and every other type a blue one. The radius is
					// the place's centroid radius, in metres as CircleOptions takes it.
					if (type == 2) { // Red circle
						circleOptions.fillColor(redFillColor).strokeColor(redLineColor).strokeWidth(1);
					} else { // Blue circle
						circleOptions.fillColor(blueFillColor).strokeColor(lineColor).strokeWidth(1);
					}
					mGoogleMap.addCircle(circleOptions);
				}	
				// The listener is map-wide, so it opens the place and event the clicked marker was
				// drawn for.
				mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker infoWin) {
						showOfferViaDialog(mMarkerPlaces.get(infoWin), UIWebViewActivity.class);
						
					}
				});
				
				// The map keeps only one info window open, so after the loop only the last place's
				// window is showing.
				areaMarker.showInfoWindow();
				
				builder.include(latLngTemp);
							
			}
		}
 
		if(zoom) {
			// Changes the camera to show all the markers
			CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
			
			mGoogleMap.moveCamera(mCameraUpdate);
		}
	    
		UtilLogger.d("bbb Map markers loaded");
	}
	
	
    /**
     * Shows a dialog for the offer. View opens ActivityClass with the offer's extras, and Later
     * marks the offer Saved through setOfferStatus. Without a dialog context the offer is only
     * queued.
     */
    public void showOfferViaDialog(final RalnoVoBoundingBox offer, final Class<?> ActivityClass) {
        if (mOfferDialogContext == null) {
            addToOffersReadyToBeShown(offer);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mOfferDialogContext);
            builder.setTitle(offer.getEventName());
            builder.setMessage(offer.getAlertText());
            builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(mOfferDialogContext, ActivityClass);
                    UtilIntent.addOfferExtrasToIntent(offer, intent);
                    mOfferDialogContext.startActivity(intent);
                }
            });
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	setOfferStatus(mOfferDialogContext, offer.getOfferId(), ModelOfferStatus.Saved, null);
                }
            });

            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    
    private void addToOffersReadyToBeShown(RalnoVoBoundingBox offerReadyToBeShown) {
        if (mOffersReadyToBeShown == null)
        	mOffersReadyToBeShown = new ArrayList<RalnoVoBoundingBox>();
        mOffersReadyToBeShown.add(offerReadyToBeShown);
    }
    
    
    /**
     * Drops the offer from the local queue before sending the new status; callBack goes to the API
     * client unchanged.
     */
    public void setOfferStatus(final Context context, int offerID, ModelOfferStatus newStatus, final CallBackGeneric callBack) {
        removeOfferFromReadyToBeShownList(offerID); 
        HangITAPIClient.setOfferStatus(context, offerID, newStatus, callBack);
    }
    
    
    private void removeOfferFromReadyToBeShownList(int offerId) {
        if (mOffersReadyToBeShown != null) {
	        for (RalnoVoBoundingBox item : mOffersReadyToBeShown) {
	        	if (item.getOfferId() == offerId) {
	                mOffersReadyToBeShown.remove(item);
	                // Stopping right after the removal keeps the for-each loop from advancing over
	                // the changed list, and means only the first matching offer is removed.
	                break;
	        	}
	        }
        }
    }
    
}
