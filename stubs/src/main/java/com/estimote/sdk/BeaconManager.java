/*
 * Stand-in for the Estimote beacon SDK (software for a Bluetooth beacon device, not served by any
 * registry). Its radio is the list of beacons that the host (the example, a test) puts in range.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ranges beacons from the static list that setBeaconsInRange fills, not from a Bluetooth scan as
 * the Estimote manager does; the context is ignored, and connect only posts the ready callback on
 * the main looper instead of binding to the beacon service.
 */
public class BeaconManager {
    // One ranging cycle a second, as a scanning radio reports.
    public static final long SCAN_PERIOD_MILLIS = 1000;

    private static final List<Beacon> sBeaconsInRange = new ArrayList<Beacon>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Region> mRangedRegions = new HashSet<Region>();
    private RangingListener mRangingListener;
    private boolean mConnected;

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public BeaconManager(Context context) {
    }

    // The host's part: the beacons the radio hears from now on.
    public static synchronized void setBeaconsInRange(List<Beacon> beacons) {
        sBeaconsInRange.clear();
        sBeaconsInRange.addAll(beacons);
    }

    public void setRangingListener(RangingListener listener) {
        mRangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(Region region) throws RemoteException {
        if (!mConnected) {
            throw new RemoteException("Beacon service is not connected");
        }
        if (mRangedRegions.add(region)) {
            mHandler.post(new ScanCycle(region));
        }
    }

    public void stopRanging(Region region) throws RemoteException {
        mRangedRegions.remove(region);
    }

    public void disconnect() {
        mRangedRegions.clear();
        mConnected = false;
    }

    private class ScanCycle implements Runnable {
        private final Region mRegion;

        ScanCycle(Region region) {
            mRegion = region;
        }

        @Override
        public void run() {
            if (!mRangedRegions.contains(mRegion)) {
                return;
            }
            List<Beacon> found = new ArrayList<Beacon>();
            synchronized (BeaconManager.class) {
                for (Beacon beacon : sBeaconsInRange) {
                    if (mRegion.matches(beacon)) {
                        found.add(beacon);
                    }
                }
            }
            if (mRangingListener != null) {
                mRangingListener.onBeaconsDiscovered(mRegion, found);
            }
            mHandler.postDelayed(this, SCAN_PERIOD_MILLIS);
        }
    }
}
