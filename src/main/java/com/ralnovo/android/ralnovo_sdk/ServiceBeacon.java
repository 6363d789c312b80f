/*
 * Runs an Estimote BeaconManager for as long as the service exists. onCreate registers a ranging
 * listener, connects, and starts ranging a region with no UUID, major or minor once the manager is
 * ready. Every ranged beacon is broadcast under the beacon_notify action using the extra keys that
 * ReceiverBeacon reads. onDestroy stops ranging and disconnects. Clients reach the instance
 * through ServiceBeaconBinder, and onStartCommand returns START_NOT_STICKY, so the system does not
 * recreate the service after killing it.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;

import java.util.List;
import java.util.UUID;

/**
 * The service responsible for ranging beacons with estimote, callback on received
 * beacons and broadcasting beacon state to all receivers
 * 
 *
 */
public class ServiceBeacon extends Service {

    /**
     * Null UUID, major and minor match any beacon; the same Region instance is passed to both
     * startRanging and stopRanging.
     */
    private static final Region ALL_ESTIMOTE_BEACONS = new Region("rid", null, null, null);

    private BeaconManager mBeaconManager;
    private final ServiceBeaconBinder mBinder = new ServiceBeaconBinder();
    /**
     * A random id per service instance, used only in log lines to pair each create with its
     * destroy.
     */
    private String mBeaconObjectId;


    @Override
    public void onCreate() {
        super.onCreate();
        mBeaconObjectId = UUID.randomUUID().toString();
        UtilLogger.d("bbb Create Beacon Service No: " + mBeaconObjectId );
        this.mBeaconManager = new BeaconManager(this);
        // The listener is set before connect so that results from the first ranging cycle are
        // already handled.
        this.mBeaconManager.setRangingListener(new BeaconManager.RangingListener() {

            // broadcasts every discovered beacon
            @Override
            public void onBeaconsDiscovered(Region region, List<Beacon> list) {
            	
            
                // Each ranging callback sends one broadcast per beacon, and an empty list sends
                // nothing.
                for(Beacon beacon : list) {
                	
                	Intent intent = new Intent();
                    intent.setAction("com.ralnovo.android.ralnovo_sdk.beacon_notify");
                    intent.putExtra("beacon_name", beacon.getName());
                    intent.putExtra("beacon_mac", beacon.getMacAddress());
                    intent.putExtra("beacon_minor", beacon.getMinor());
                    intent.putExtra("beacon_major", beacon.getMajor());
                    // The distance is the estimate from Utils.computeAccuracy, sent as a double to
                    // match getDoubleExtra in ReceiverBeacon.
                    intent.putExtra("beacon_distance", Utils.computeAccuracy(beacon));
                    intent.putExtra("beacon_uuid", beacon.getProximityUUID());
                    sendBroadcast(intent);
                }
            }
        });

        // start discovering the beacons around me
        mBeaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    // Ranging starts only after the manager reports it is ready; on
                    // RemoteException the trace is printed and ranging is not retried.
                    mBeaconManager.startRanging(ALL_ESTIMOTE_BEACONS);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // A failure in stopRanging is logged, but the disconnect below still runs.
        if (this.mBeaconManager != null) {
            try {
                // Ranging stops, and the connection made in onCreate is released.
                this.mBeaconManager.stopRanging(ServiceBeacon.ALL_ESTIMOTE_BEACONS);
            } catch (RemoteException e) {
                e.printStackTrace();
                UtilLogger.d("Beacon manager stop ranging remote exception");
            }
            beaconDisconnect();
            UtilLogger.d("bbb Beacon Manager Stop Ranging");
        }
        UtilLogger.d("bbb Destroy Beacon Service No: " + mBeaconObjectId );
    }

    /**
     * Builds a one-line text summary of a beacon, including the same distance estimate that is
     * broadcast.
     */
    private String getBeaconDetails(Beacon pBeacon)
    {
        String strBeaconDetails = "";

        strBeaconDetails = "Name : " + pBeacon.getName() + " Mac: " + pBeacon.getMacAddress() + "; major: " + pBeacon.getMajor() + "; minor:" + pBeacon.getMinor() + "; distance : " + Utils.computeAccuracy(pBeacon);

        return strBeaconDetails;
    }



    /**********************************************************************
     * Beacon service binding code
     **********************************************************************/

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    public class ServiceBeaconBinder extends Binder {
        public ServiceBeacon getService() {
            return ServiceBeacon.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the service is not restarted until it is
        // explicitly started or bound again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Relies on mBeaconManager having been created in onCreate.
     */
    public void beaconDisconnect() {
        this.mBeaconManager.disconnect();
    }
    
    @Override 
    public boolean stopService(Intent intent) {
    	UtilLogger.d("bbb Stopping Service");
    	return super.stopService(intent);
    }
}
