package com.ralnovo.android.ralnovo_sdk;

import com.google.android.gms.location.LocationRequest;

/**
 * How often and how finely the location service asks for fixes. A fine setting (50 m or less)
 * asks for high accuracy, a coarse one for balanced power.
 */
class ConfigurationLocationService {

    private static final float HIGH_ACCURACY_MAX_DISPLACEMENT_IN_METERS = 50.0f;
    // Settings that differ by less than this share are not worth a new location request.
    private static final double SIGNIFICANT_CHANGE = 0.25;

    private float mSmallestDisplacementInMeters;
    private long mMinTimeIntervalInMilliseconds;
    private int mPriority;

    public ConfigurationLocationService(float smallestDisplacementInMeters, long minTimeIntervalInMilliseconds) {
        mSmallestDisplacementInMeters = smallestDisplacementInMeters;
        mMinTimeIntervalInMilliseconds = minTimeIntervalInMilliseconds;
        // The 50 m limit is inclusive. Configuration A (10 m) gets high accuracy; idle (100 m) and
        // far away (1000 m) get balanced power.
        mPriority = smallestDisplacementInMeters <= HIGH_ACCURACY_MAX_DISPLACEMENT_IN_METERS
                ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    }

    // Moving: fine and frequent fixes.
    public static ConfigurationLocationService getConfigurationA() {
        return new ConfigurationLocationService(10.0f, 5 * 1000);
    }

    // More than 2000 m from every box: coarse fixes every five minutes.
    public static ConfigurationLocationService getConfigurationFarAway() {
        return new ConfigurationLocationService(1000.0f, 5 * 60 * 1000);
    }

    // Idle: coarse fixes every ten minutes.
    public static ConfigurationLocationService getConfigurationIdle() {
        return new ConfigurationLocationService(100.0f, 10 * 60 * 1000);
    }

    public float getSmallestDisplacementInMeters() {
        return mSmallestDisplacementInMeters;
    }

    public long getMinTimeIntervalInMilliseconds() {
        return mMinTimeIntervalInMilliseconds;
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * A null configuration, such as no current request, always counts as a significant difference.
     * A change of priority alone is also enough.
     */
    public boolean significantDifference(ConfigurationLocationService other) {
        if (other == null) {
            return true;
        }
        return mPriority != other.mPriority
                || changed(mSmallestDisplacementInMeters, other.mSmallestDisplacementInMeters)
                || changed(mMinTimeIntervalInMilliseconds, other.mMinTimeIntervalInMilliseconds);
    }

    /**
     * Compares the difference against 25% of the larger magnitude. For example, 10 vs 12: 2 > 3 is
     * false. 10 vs 100: 90 > 25 is true. Two zeros never count as changed. Intervals are compared
     * as doubles.
     */
    private static boolean changed(double a, double b) {
        return Math.abs(a - b) > SIGNIFICANT_CHANGE * Math.max(Math.abs(a), Math.abs(b));
    }

    @Override
    public String toString() {
        return "{displacement:" + mSmallestDisplacementInMeters + "m, interval:" + mMinTimeIntervalInMilliseconds
                + "ms, priority:" + mPriority + "}";
    }
}
