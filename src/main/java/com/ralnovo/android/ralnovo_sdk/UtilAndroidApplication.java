package com.ralnovo.android.ralnovo_sdk;

import android.os.Build;

/**
 * Facts about the device the SDK runs on.
 */
class UtilAndroidApplication {

    // The values an emulator image reports in android.os.Build.
    public static boolean isEmulator() {
        // True on the first match. The generic BRAND test counts only together with a generic
        // DEVICE.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk");
    }
}
