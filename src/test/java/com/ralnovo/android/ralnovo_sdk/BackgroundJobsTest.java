/*
 * Robolectric tests for the SDK's background parts, each run against a replacement server started
 * by SdkTestSupport. They cover beacon ranging and the place it links, activity readings that
 * switch the GPS request between the near, idle and far-away settings, and battery broadcasts that
 * feed the location stats and trigger the upload of stored logs. Each test drives these parts by
 * hand, with fake beacon lists, handed intents and sticky broadcasts, then lets the SDK's work and
 * the main looper settle before asserting. A listener added in setUp collects the place id of
 * every encounter. tearDown stops the session and empties the fake beacon list.
 */
package com.ralnovo.android.ralnovo_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Beacons, activity recognition, battery and the log upload, driven the way Android and the
 * beacon radio drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * The beacon UUID given to the bakery place; the test expects a beacon carrying it to be
     * matched to place 105.
     */
    private static final String BAKERY_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    private SdkTestSupport sdk;
    /**
     * Place ids of every encounter in arrival order, duplicates included.
     */
    private final List<Integer> encountered = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport().startServer();
        ManagerGeneral.addGeneralManagerEventListener(new ManagerGeneral.GeneralManagerEventListener() {
            public void onBoundingBoxesUpdated() {
            }

            public void onPlaceEncountered(RalnoVoBoundingBox[] boxes) {
                for (RalnoVoBoundingBox box : boxes) {
                    encountered.add(box.getPlaceId());
                }
            }
        });
    }

    @After
    public void tearDown() {
        sdk.stop();
        // The beacon list is set through a static call, so it is emptied here to keep one test's
        // beacons out of the next.
        BeaconManager.setBeaconsInRange(Collections.<Beacon>emptyList());
    }

    /**
     * Drains the queue of started-service intents until it finds one for the given class. Intents
     * before the match are consumed, so a second call only sees later starts, and a miss leaves
     * the queue empty.
     */
    private boolean started(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(sdk.app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void beaconInRangeLinksItsPlaceAndLeavingStopsRanging() throws Exception {
        // Another app's beacon service is running: this app still starts its own.
        ActivityManager.RunningServiceInfo otherApps = new ActivityManager.RunningServiceInfo();
        // Same class name as the app's own beacon service but another package; only the package
        // tells this entry apart, and the SDK must still start its own service.
        otherApps.service = new ComponentName("com.example.other", ServiceBeacon.class.getName());
        shadowOf((ActivityManager) sdk.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(otherApps));
        sdk.startSession();
        assertTrue(started(ServiceBeacon.class));
        // Robolectric only records a started service without running it, so the test builds one
        // itself and checks that its binder hands back that same instance.
        ServiceBeacon beaconService = Robolectric.buildService(ServiceBeacon.class).create().get();
        assertSame(beaconService, ((ServiceBeacon.ServiceBeaconBinder) beaconService.onBind(null)).getService());
        // Another beacon is heard first: it matches nothing and must not use up the bakery.
        BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon("11111111-2222-3333-4444-555555555555", "other", "AA:BB", 7, 7, -59, -65)));
        // Lets the SDK handle the unknown beacon before the bakery beacon appears, so the two are
        // heard in turn.
        SdkTestSupport.settle();
        BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon(BAKERY_UUID, "bakery", "CC:DD", 100, 1, -59, -65)));
        // Polls until place 105 is encountered, idling the SDK's work and up to one second of
        // main-looper tasks on each try.
        SdkTestSupport.waitFor("beacon place", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                SdkTestSupport.idle();
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return encountered.contains(105);
            }
        });
        // The first device_event the server received carries the bakery's place, so the unknown
        // beacon produced no event before it.
        assertEquals(105, sdk.server.received("device_event").get(0).getInt("placeId"));

        // A fix about 0.05 degrees of latitude (some 5 km) south of the places; leaving their area
        // stops the beacon service, which shows up as the next stopped service.
        sdk.fix(40.7000, -73.9900);
        SdkTestSupport.settle();
        assertEquals(ServiceBeacon.class.getName(), shadowOf(sdk.app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Feeds the service one activity result at 90 confidence, then lets the SDK act on it. The 20
     * ms sleep keeps the readings' timestamps apart.
     */
    private void reading(ServiceActivityRecognition service, int activity) throws InterruptedException {
        Thread.sleep(20);
        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(activity, 90), System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime()));
        service.onHandleIntent(intent);
        SdkTestSupport.idle();
    }

    /**
     * Interval of the most recent GPS request, that is, the setting the SDK asked for last.
     */
    private long gpsInterval() {
        List<android.location.LocationRequest> requests = shadowOf(sdk.locationManager).getLocationRequests(LocationManager.GPS_PROVIDER);
        return requests.get(requests.size() - 1).getIntervalMillis();
    }

    @Test
    public void idleAndMovingChangeTheLocationRequestInDevMode() throws Exception {
        ConfigurationSDK.Release.setIsFieldTester(true);
        sdk.startSession();
        assertTrue(started(ServiceActivityRecognition.class));
        ServiceActivityRecognition recognition = Robolectric.buildService(ServiceActivityRecognition.class).create().get();
        // The interval asked for near the places before any reading; moving again later must bring
        // it back.
        long near = gpsInterval();

        // Two STILL readings leave the request unchanged; the idle setting only comes with the
        // third.
        reading(recognition, DetectedActivity.STILL);
        reading(recognition, DetectedActivity.STILL);
        assertEquals(near, gpsInterval());
        reading(recognition, DetectedActivity.STILL);
        assertEquals(ConfigurationLocationService.getConfigurationIdle().getMinTimeIntervalInMilliseconds(), gpsInterval());
        // Six walking readings count as moving again.
        for (int i = 0; i < 6; i++) {
            reading(recognition, DetectedActivity.WALKING);
        }
        // Moving asks for configuration A and a fresh fix, whose distance then sets the interval.
        assertEquals(near, gpsInterval());
        // Still again after moving: a second idle spell asks for the idle setting again.
        for (int i = 0; i < 3; i++) {
            reading(recognition, DetectedActivity.STILL);
        }
        assertEquals(ConfigurationLocationService.getConfigurationIdle().getMinTimeIntervalInMilliseconds(), gpsInterval());

        // 3 km from the nearest place, a moment of walking does not bring the device near one: no
        // new setting and no fresh fix (which would send a get_targets log).
        sdk.fix(40.7200, -73.9900);
        SdkTestSupport.settle();
        // The fix 3 km away has already switched the request to the far-away setting before any
        // walking.
        long farAway = ConfigurationLocationService.getConfigurationFarAway().getMinTimeIntervalInMilliseconds();
        assertEquals(farAway, gpsInterval());
        // The get_targets logs sent so far; the walking below must add none.
        int targetLogs = sdk.postLogs("get_targets");
        for (int i = 0; i < 6; i++) {
            reading(recognition, DetectedActivity.WALKING);
        }
        SdkTestSupport.settle();
        assertEquals(farAway, gpsInterval());
        assertEquals(targetLogs, sdk.postLogs("get_targets"));
    }

    /**
     * Counts the log rows still waiting in the local database, opening and closing its own
     * connection on each call.
     */
    private int storedLogs() throws Exception {
        DAOLogDataSource logs = new DAOLogDataSource(sdk.app);
        logs.open();
        int count = logs.getServerLogCount();
        logs.close();
        return count;
    }

    /**
     * Sums the location_updates rows over every post_log upload; entries without a message key add
     * nothing.
     */
    private int locationUpdateRowsReceived() throws Exception {
        int rows = 0;
        for (JSONObject entry : sdk.server.received("post_log")) {
            if (entry.has("message")) {
                rows += entry.getJSONObject("message").getJSONArray("location_updates").length();
            }
        }
        return rows;
    }

    @Test
    public void batteryReachesTheStatsAndPluggedInSendsTheStoredLogs() throws Exception {
        ConfigurationSDK.Release.setIsFieldTester(true);
        sdk.startSession();
        SdkTestSupport.settle();
        // The first box fetch uploaded the first fix's row.
        assertEquals(1, locationUpdateRowsReceived());
        // The upload left nothing stored locally.
        assertEquals(0, storedLogs());

        // Level 42 of scale 100, unplugged; the stats row below stores this battery value as 42.0.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_PRESENT, true);
        // A sticky broadcast is kept by the system, so receivers that register later still get
        // this battery state.
        sdk.app.sendStickyBroadcast(battery);
        SdkTestSupport.idle();
        // This fix writes a stats row holding the battery value and leaves one log row stored.
        sdk.fix(40.7471, -73.9900);
        SdkTestSupport.settle();
        Cursor stats = new DBLocationSQLLiteOpenHelper(sdk.app).getReadableDatabase()
                .rawQuery("select battery from location_stat order by _id desc limit 1", null);
        stats.moveToFirst();
        assertEquals(42.0, stats.getDouble(0), 0.0);
        stats.close();
        assertEquals(1, storedLogs());

        // The logger keeps its last send time in a private static field. Setting it to the
        // plugged-in maximum interval plus 1000 ms in the past makes the log overdue.
        Field lastSent = UtilLogger.class.getDeclaredField("mLastLogSentDateTime");
        lastSent.setAccessible(true);
        lastSent.set(null, new Date(System.currentTimeMillis() - UtilLogger.getMaxLogIntervalPlugged() - 1000));
        sdk.app.sendStickyBroadcast(battery);
        SdkTestSupport.settle();
        // Still unplugged, so even the overdue log is not sent.
        assertEquals(1, storedLogs());
        // Plugged in while the server cannot be reached: the rows stay for the next send.
        ConfigurationSDK.url.setBaseURL("http://localhost:1");
        // putExtra changes the same intent object, so every later broadcast of battery also
        // reports AC power.
        sdk.app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        SdkTestSupport.settle();
        assertEquals(1, storedLogs());
        ConfigurationSDK.url.setBaseURL(sdk.server.getBaseURL());
        // Made overdue again before the send to the reachable server.
        lastSent.set(null, new Date(System.currentTimeMillis() - UtilLogger.getMaxLogIntervalPlugged() - 1000));
        sdk.app.sendStickyBroadcast(battery);
        // Both rows are now on the server, one from the first box fetch and one from this upload,
        // and the local table is empty.
        SdkTestSupport.waitFor("upload", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return locationUpdateRowsReceived() == 2 && storedLogs() == 0;
            }
        });
        // A successful send leaves the last send time set.
        assertFalse(lastSent.get(null) == null);
    }
}
