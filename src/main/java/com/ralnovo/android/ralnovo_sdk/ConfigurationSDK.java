package com.ralnovo.android.ralnovo_sdk;

/**
 * Static settings of the SDK: the minimum Android level, release and logging switches, the map
 * debugging aids and the server's address with one URL per API call.
 */
public class ConfigurationSDK {

    // Below this level initialize only stores the keys.
    private static final int MINIMUM_ANDROID_LEVEL = 14;
    /**
     * The SDK package prefix keeps this key apart from keys the host app may define.
     */
    private static final String KEY_NOTIFICATION_BACK_ACTIVITY = "com.ralnovo.android.ralnovo_sdk.KEY_NOTIFICATION_BACK_ACTIVITY";

    public static int getMINIMUM_ANDROID_LEVEL() {
        return MINIMUM_ANDROID_LEVEL;
    }

    public static String getKEY_NOTIFICATION_BACK_ACTIVITY() {
        return KEY_NOTIFICATION_BACK_ACTIVITY;
    }

    // The halo around map markers is a debugging aid, drawn in dev mode only.
    public static boolean showMarkerHalo() {
        return Release.isDevMode();
    }

    /**
     * One switch drives dev mode, logging, the map aids and the environment code.
     */
    public static class Release {
        // A field tester (set on an emulator) runs the SDK in dev mode.
        private static boolean mIsFieldTester = false;

        public static boolean isDevMode() {
            return mIsFieldTester;
        }

        /**
         * Messages are logged for field testers only, never in production mode.
         */
        public static boolean logMessages() {
            return isDevMode();
        }

        // Environment e.g. development, sandbox, production
        public static String getEnvironmentCode() {
            return isDevMode() ? "development" : "production";
        }

        /**
         * Flipping this changes logging, the map aids and the environment code together.
         */
        public static void setIsFieldTester(boolean isFieldTester) {
            mIsFieldTester = isFieldTester;
        }
    }

    public static class url {
        /**
         * Public and mutable. A value of 20000 is 20 seconds.
         */
        public static int URL_TIMEOUT_IN_MILLISECONDS = 20000;
        // The server's base address; a host app points it at its server.
        private static String mBaseURL = "http://localhost:8765";

        public static String getBaseURL() {
            return mBaseURL;
        }

        public static void setBaseURL(String baseURL) {
            // Read on every URL request, so the change applies to every later call. Give no
            // trailing slash, since "/api/" is appended.
            mBaseURL = baseURL;
        }
    }

    public static class method {
        private static String api(String path) {
            return url.getBaseURL() + "/api/" + path;
        }

        /**
         * The server path is the string passed to api, not the method name. For example,
         * get_regions_url uses "regions".
         */
        public static String get_post_log_url() { return api("post_log"); }
        public static String get_authenticate_and_create_url() { return api("authenticate_and_create"); }
        public static String get_get_bounding_boxes_url() { return api("get_bounding_boxes"); }
        public static String get_get_offers_url() { return api("get_offers"); }
        public static String get_regions_url() { return api("regions"); }
        public static String get_set_offer_status_url() { return api("set_offer_status"); }
        public static String get_reset_device_url() { return api("reset_device"); }
        public static String get_delete_device_url() { return api("delete_device"); }
        public static String get_get_device_event_update_url() { return api("device_event_update"); }
        public static String get_device_tag_update_url() { return api("device_tag_update"); }
        public static String get_device_tag_delete_url() { return api("device_tag_delete"); }
        public static String get_set_alert_acknowledge_date_url() { return api("set_alert_acknowledge_date"); }
        public static String get_set_max_alerts_url() { return api("set_max_alerts"); }
        public static String get_set_campaign_rating_url() { return api("set_campaign_rating"); }
        public static String get_device_event_url() { return api("device_event"); }
        public static String get_appnext_status_url() { return api("appnext_status"); }
    }

    public static class Logging {
        public static boolean log_json = false;
        // The file log spams the sdcard; it stays off.
        public static boolean LOG_TYPE_FILE = false;
        public static String ERROR_LOG_FILE = "/sdcard/ralnovo_sdk_error_log.txt";
        public static String NON_ERROR_LOG_FILE = "/sdcard/ralnovo_sdk_log.txt";
    }

    public static class Map {
        // Place regions are drawn on the map in dev mode only.
        public static boolean showBoundingBoxRegions() {
            return Release.isDevMode();
        }
    }
}
