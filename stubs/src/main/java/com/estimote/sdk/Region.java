/*
 * Stand-in for the Estimote beacon SDK (software for a Bluetooth beacon device, not served by any
 * registry). Its radio is the list of beacons that the host (the example, a test) puts in range.
 */
package com.estimote.sdk;

public class Region {
    private final String mProximityUUID;
    private final Integer mMajor;
    private final Integer mMinor;

    // A null UUID, major or minor matches every beacon.
    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        mProximityUUID = proximityUUID;
        mMajor = major;
        mMinor = minor;
    }

    boolean matches(Beacon beacon) {
        return (mProximityUUID == null || mProximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
                && (mMajor == null || mMajor == beacon.getMajor())
                && (mMinor == null || mMinor == beacon.getMinor());
    }
}
