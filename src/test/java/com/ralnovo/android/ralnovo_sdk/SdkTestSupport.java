package com.ralnovo.android.ralnovo_sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/**
 * The host's and Android's part for the tests: the replacement server, the device's GPS, the
 * location service the system creates and binds, and a fresh SDK state for each test.
 */
class SdkTestSupport {
    static final String SDK_KEY = "example-sdk-key";

    final Application app = RuntimeEnvironment.getApplication();
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    ReplacementServer server;
    ServiceRalnoVoLocation locationService;

    SdkTestSupport() throws Exception {
        // These names must match ManagerGeneral's static fields exactly. A rename throws
        // NoSuchFieldException here and fails every test.
        for (String name : new String[]{"mRalnoVoClient", "mGeneralManagerEventListeners", "mManagerBoundingBox", "mRalnoVoClientEventListener"}) {
            Field field = ManagerGeneral.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The logger's last-sent time is static too, and it is cleared so one test's logging
        // cannot carry into the next.
        Field lastLogSent = UtilLogger.class.getDeclaredField("mLastLogSentDateTime");
        lastLogSent.setAccessible(true);
        lastLogSent.set(null, null);
        ConfigurationSDK.Release.setIsFieldTester(false);
    }

    SdkTestSupport startServer(String dataFile) throws Exception {
        server = new ReplacementServer(dataFile, 0);
        server.start();
        // The base URL must be set before initialize, or the session's requests would not reach
        // this server.
        ConfigurationSDK.url.setBaseURL(server.getBaseURL());
        return this;
    }

    SdkTestSupport startServer() throws Exception {
        return startServer(ReplacementServer.DEFAULT_DATA_FILE);
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    // What the device does when the SDK starts and binds its location service.
    SdkTestSupport enableGpsAndLocationService() {
        // GPS is enabled before the service is created, and the binder is registered so that the
        // SDK's bind reaches this service.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationService = Robolectric.buildService(ServiceRalnoVoLocation.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRalnoVoLocation.class), locationService.onBind(null));
        return this;
    }

    // Starts a session and sends a first fix at the start of the walk, south of every place.
    void startSession() throws Exception {
        enableGpsAndLocationService();
        initialize(SDK_KEY);
        // The first post_log reaching the server shows the session started. Only after that is the
        // first fix sent.
        waitFor("session", new Callable<Boolean>() {
            public Boolean call() {
                return server.received("post_log").size() > 0;
            }
        });
        fix(40.7470, -73.9900);
        // Places are fetched on that first fix. A null response means the fetch has not come back
        // yet.
        waitFor("boxes", new Callable<Boolean>() {
            public Boolean call() {
                return ManagerGeneral.getRalnoVoClient().getModelBoundingBoxResponse() != null;
            }
        });
    }

    void initialize(String sdkKey) {
        ManagerGeneral.getRalnoVoClient().initialize(app, sdkKey, "secret");
    }

    // A fix some time after the last one: the platform holds fixes back that come sooner than the
    // interval the SDK asked for.
    void fix(double lat, double lon) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        // Both the wall time and the elapsed time come from the advanced clock, so the fix carries
        // the later time.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    // How many log entries of one type the server received.
    int postLogs(String type) {
        int count = 0;
        for (org.json.JSONObject entry : server.received("post_log")) {
            // An entry counts once if it has the key, whatever the key's value.
            count += entry.has(type) ? 1 : 0;
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper, where the SDK's HTTP replies arrive, until the condition holds.
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The 20-second deadline is in real time. The sleep lets the SDK's request threads run
        // between idles.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    // Lets the SDK's requests in flight reach the server and their replies come back.
    static void settle() throws Exception {
        // This waits a fixed half second with no condition to meet. It suits checks that nothing
        // more arrives.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    // A worker listener that records nothing; tests override what they watch.
    static class WorkerEventRecorder implements WorkerLocation.RalnoVoLocationWorkerEventListener {
        public void onBoundingBoxChange(ModelBoundingBoxResponse modelBoundingBoxResponse) {
        }

        public void onPlaceEncountered(RalnoVoBoundingBox[] boundingBoxesHit) {
        }

        public void onNetworkFailure(String errorMessage) {
        }

        public void onIdle() {
        }

        public void onMoving() {
        }

        public void onEnterBeaconRadius() {
        }

        public void onExitBeaconRadius() {
        }
    }
}
