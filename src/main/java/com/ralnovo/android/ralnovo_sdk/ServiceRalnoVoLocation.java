/*
 * Runs the SDK's location pipeline. onCreate builds a WorkerLocation, sets it up, and registers
 * three broadcast receivers that forward beacon, activity and battery data to it, then requests
 * fine updates. Each fix is logged to the database, queued on the worker and then passed to the
 * service's own listeners. The worker calls back with a recommended setting, which replaces the
 * current request. onDestroy mirrors onCreate by removing updates and unregistering all three
 * receivers.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

/**
 * The SDK's location service. It takes fixes from the platform LocationManager with the location
 * setting the worker recommends, hands each fix to its WorkerLocation and its listeners, and
 * joins the beacon, activity-recognition and battery broadcasts to the worker.
 */
public class ServiceRalnoVoLocation extends Service implements WorkerLocation.RalnoVoLocationWorkerRecommendationEventListener {

    /**
     * Clients that bind receive this binder and reach the service through getService().
     */
    private final IBinder mBinder = new RalnoVoLocationServiceBinder();
    /**
     * Called in the order they were added, after the worker has queued each fix.
     */
    private final ArrayList<RalnoVoLocationServiceEventListener> mListeners = new ArrayList<RalnoVoLocationServiceEventListener>();

    private WorkerLocation mWorkerLocation;
    private LocationManager mLocationManager;
    /**
     * The setting behind the current request; it is logged with each fix, and its provider is used
     * when a queued location is asked for.
     */
    private ConfigurationLocationService mLocationConfiguration;
    private ReceiverBeacon mReceiverBeacon;
    private ReceiverActivityInfo mReceiverActivityInfo;
    private ReceiverBatteryInfo mReceiverBatteryInfo;

    /**
     * A single listener object is kept so that removeUpdates cancels exactly the request made
     * earlier.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public class RalnoVoLocationServiceBinder extends Binder {
        public ServiceRalnoVoLocation getService() {
            return ServiceRalnoVoLocation.this;
        }
    }

    public interface RalnoVoLocationServiceEventListener {
        public void onLocationUpdate(Location location);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mWorkerLocation = new WorkerLocation(this);
        // Runs before the receivers and the first request exist, so the worker has its listener
        // and notification setup before any fix or broadcast reaches it.
        setUpWorker();

        // Each receiver gets its listener before it is registered.
        mReceiverBeacon = new ReceiverBeacon();
        mReceiverBeacon.setBeaconReceiverEventListener(new ReceiverBeacon.BeaconReceiverEventListener() {
            @Override
            public void onBeaconChange(ModelBeaconInfo beaconInfo) {
                mWorkerLocation.notifyBeacon(beaconInfo);
            }
        });
        registerReceiver(mReceiverBeacon, new IntentFilter("com.ralnovo.android.ralnovo_sdk.beacon_notify"));

        mReceiverActivityInfo = new ReceiverActivityInfo();
        mReceiverActivityInfo.setActivityRecognitionReceiverEventListener(new ReceiverActivityInfo.ActivityRecognitionReceiverEventListener() {
            @Override
            public void onActivityRecognitionChange(ModelActivityRecognitionInfo info) {
                mWorkerLocation.notifyActivityRecognition(info);
            }
        });
        registerReceiver(mReceiverActivityInfo, new IntentFilter("com.test.intent.action.ACTIVITY_RECOGNITION"));

        mReceiverBatteryInfo = new ReceiverBatteryInfo();
        mReceiverBatteryInfo.setBatteryInfoReceiverEventListener(new ReceiverBatteryInfo.BatteryInfoReceiverEventListener() {
            @Override
            public void onBatteryInfoChange(ModelBatteryInfo pBatInfo) {
                mWorkerLocation.setModelBatteryInfo(pBatInfo);
            }
        });
        registerReceiver(mReceiverBatteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // getConfigurationA asks for 10 m and 5 s; 10 is at most 50, so this is high accuracy and
        // GPS is preferred.
        requestLocationUpdates(ConfigurationLocationService.getConfigurationA());
    }

    // What WorkerLocation.clean() resets: the recommendation listener and the offer notification's
    // icon, activity and back activity.
    private void setUpWorker() {
        mWorkerLocation.addRalnoVoLocationWorkerRecommendationEventListener(this);
        mWorkerLocation.addNotificationIcon(R.drawable.com_ralnovo_android_hangitsdk_offer_seen_blue_icon);
        mWorkerLocation.addNotificationActivityClass(UIWebViewActivity.class);
        mWorkerLocation.addNotificationBackActivityClass(UINotificationBackActivity.class);
    }

    /**
     * High accuracy asks the GPS provider, anything else the network provider; either falls back
     * to the other when it is off.
     */
    private String getProvider(ConfigurationLocationService configuration) {
        // Example: a coarse setting with network off and GPS on gives first = network, which is
        // off, and second = GPS, which is on, so GPS is returned; with both off, the preferred
        // provider is returned anyway.
        String first = LocationManager.NETWORK_PROVIDER;
        String second = LocationManager.GPS_PROVIDER;
        if (configuration.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            first = LocationManager.GPS_PROVIDER;
            second = LocationManager.NETWORK_PROVIDER;
        }
        return mLocationManager.isProviderEnabled(first) || !mLocationManager.isProviderEnabled(second) ? first : second;
    }

    private void requestLocationUpdates(ConfigurationLocationService configuration) {
        // Stored before the request, so the recommended setting stays current even if the request
        // below throws.
        mLocationConfiguration = configuration;
        String provider = getProvider(configuration);
        UtilLogger.d("Requesting " + provider + " location updates with " + configuration);
        // Removing first matters when the provider changes; otherwise the old provider's request
        // would stay active alongside the new one.
        mLocationManager.removeUpdates(mLocationListener);
        try {
            // Callbacks run on the main looper, so onLocationUpdate and the worker both run on the
            // main thread.
            mLocationManager.requestLocationUpdates(provider, configuration.getMinTimeIntervalInMilliseconds(),
                    configuration.getSmallestDisplacementInMeters(), mLocationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or an unknown provider is only logged, and the service has no
            // active request until the next recommendation.
            UtilLogger.e("Location updates unavailable: " + e.getMessage());
        }
    }

    private void onLocationUpdate(Location location) {
        ModelServerLog log = new ModelServerLog();
        // The fix is logged together with the setting that produced it, before the worker sees it.
        log.setLocationUpdateLog(this, location, mLocationConfiguration);
        UtilLogger.logToDB(this, log);

        mWorkerLocation.queueLocation(location);
        // Iterating over a copy lets a listener add another listener during the callback without a
        // ConcurrentModificationException.
        for (RalnoVoLocationServiceEventListener listener : new ArrayList<RalnoVoLocationServiceEventListener>(mListeners)) {
            listener.onLocationUpdate(location);
        }
    }

    @Override
    public void onLocationUpdateConfigurationRecommendationChange(ConfigurationLocationService locationConfiguration, boolean queuedLocation) {
        // A null setting keeps the current request; only the queued-location flag is then acted
        // on.
        if (locationConfiguration != null) {
            requestLocationUpdates(locationConfiguration);
        }
        if (queuedLocation) {
            Location lastLocation = null;
            try {
                // Uses the provider of the setting now in force, so after a change above it reads
                // the new provider's last fix; the result is null when that provider has none.
                lastLocation = mLocationManager.getLastKnownLocation(getProvider(mLocationConfiguration));
            } catch (SecurityException e) {
                UtilLogger.e("Last location unavailable: " + e.getMessage());
            }
            if (lastLocation != null) {
                mWorkerLocation.queueLocation(lastLocation);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: location updates stop and all three receivers are unregistered before
        // the service goes away.
        mLocationManager.removeUpdates(mLocationListener);
        unregisterReceiver(mReceiverBeacon);
        unregisterReceiver(mReceiverActivityInfo);
        unregisterReceiver(mReceiverBatteryInfo);
        super.onDestroy();
    }

    public void addRalnoVoLocationServiceEventListener(RalnoVoLocationServiceEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Delegates to the worker, which exists only after onCreate.
     */
    public void addRalnoVoLocationWorkerEventListener(WorkerLocation.RalnoVoLocationWorkerEventListener listener) {
        mWorkerLocation.addRalnoVoLocationWorkerEventListener(listener);
    }

    public void setOfferDialogContext(Context context) {
        mWorkerLocation.setOfferDialogContext(context);
    }

    public WorkerOfferNotification getOfferNotificationWorker() {
        return mWorkerLocation.getWorkerOfferNotification();
    }

    public void clean() {
        // setUpWorker must follow, or recommendations would no longer reach this service.
        mWorkerLocation.clean();
        setUpWorker();
    }

    public ArrayList<RalnoVoBoundingBox> getOffersReadyToBeShown() {
        return mWorkerLocation.getOffersReadyToBeShown();
    }

    public void clearOffersReadyToBeShown() {
        mWorkerLocation.clearOffersReadyToBeShown();
    }
}
