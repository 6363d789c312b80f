/*
 * Stand-in for the Estimote beacon SDK (software for a Bluetooth beacon device, not served by any
 * registry). Its radio is the list of beacons that the host (the example, a test) puts in range.
 */
package com.estimote.sdk;

public class Utils {
    // Free-space path loss: the signal falls by 20 dB for each tenfold distance.
    private static final double PATH_LOSS_EXPONENT = 2.0;

    // The distance in metres from the signal strength and the strength at one metre.
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / (10.0 * PATH_LOSS_EXPONENT));
    }
}
