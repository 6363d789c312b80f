/*
 * Robolectric tests of the SDK's main path: a session started against the replacement server,
 * location fixes that fetch nearby places, and the encounters, notifications, offer dialogs and
 * server calls that follow. Most tests walk a simulated device with sdk.fix along one street past
 * places with different rules (plain, dwell, exit, broadcast). After each fix they call settle so
 * the SDK's background work finishes before asserting. A listener added in setUp counts box
 * updates and keeps every encountered box in order. The timed rules are checked by really sleeping
 * and then advancing the main looper by at least as long.
 */
package com.ralnovo.android.ralnovo_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/**
 * The SDK's core flow as a host app runs it: session, tracking, place encounters and the offer
 * dialog, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreFlowTest {
    // A walk north along one street: start, Corner Coffee (101), Book Nook (102, dwell), Gym Door
    // (103, exit), Night Market (104, broadcast).
    private static final double LON = -73.9900;
    /**
     * Steps of 0.002 degrees of latitude, about 220 m each at some 111 km per degree; START is
     * 0.004 degrees (about 445 m) south of COFFEE.
     */
    private static final double START = 40.7470, COFFEE = 40.7510, BOOKS = 40.7530, GYM = 40.7550, MARKET = 40.7570;

    private SdkTestSupport sdk;
    /**
     * Every box from every encounter event, in order, duplicates included.
     */
    private final List<RalnoVoBoundingBox> encountered = new ArrayList<RalnoVoBoundingBox>();
    private int boxUpdates;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        ManagerGeneral.addGeneralManagerEventListener(new ManagerGeneral.GeneralManagerEventListener() {
            public void onBoundingBoxesUpdated() {
                boxUpdates++;
            }

            public void onPlaceEncountered(RalnoVoBoundingBox[] boxes) {
                for (RalnoVoBoundingBox box : boxes) {
                    encountered.add(box);
                }
            }
        });
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * One step of the walk: a fix at this latitude on the street's longitude, then a wait until
     * the SDK has handled it.
     */
    private void walkTo(double lat) throws Exception {
        sdk.fix(lat, LON);
        SdkTestSupport.settle();
    }

    /**
     * The latest posted notification, or null when none has been posted.
     */
    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private List<Integer> encounteredIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (RalnoVoBoundingBox box : encountered) {
            ids.add(box.getPlaceId());
        }
        return ids;
    }

    @Test
    public void sessionStartsServicesAndLogsStart() throws Exception {
        sdk.startServer();
        sdk.startSession();
        // "0" is the key the device data holds without a session, so startSession must have
        // replaced it.
        assertTrue(!new UtilDeviceData(sdk.app).getSDKSessionKey().equals("0"));
        Intent started = shadowOf(sdk.app).getNextStartedService();
        assertEquals(ServiceRalnoVoLocation.class.getName(), started.getComponent().getClassName());
        // The first post_log is the session_start entry, which carries the SDK key.
        assertEquals(SdkTestSupport.SDK_KEY, sdk.server.received("post_log").get(0).getJSONObject("session_start").getString("apikey"));
    }

    @Test
    public void unknownKeyOrNoServerStartsNothing() throws Exception {
        sdk.startServer().enableGpsAndLocationService();
        // A key the server refuses; the test waits for the refused authenticate call, then lets
        // the rest settle.
        sdk.initialize("unknown-key");
        SdkTestSupport.waitFor("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("authenticate_and_create").size() > 0;
            }
        });
        SdkTestSupport.settle();
        // With the server stopped, the valid key cannot authenticate either.
        sdk.stop();
        sdk.initialize(SdkTestSupport.SDK_KEY);
        SdkTestSupport.settle();
        assertEquals("0", new UtilDeviceData(sdk.app).getSDKSessionKey());
        // Neither attempt left a session, started a service or sent a log.
        assertNull(shadowOf(sdk.app).getNextStartedService());
        assertTrue(sdk.server.received("post_log").isEmpty());
        // An answer without a session key, or no JSON at all, is no session either.
        assertFalse(new ModelAuthenticationResponse("{}".getBytes()).getValid());
        assertFalse(new ModelAuthenticationResponse("<html>".getBytes()).getValid());
    }

    @Test
    public void trackingFetchesPlacesNearTheLastFix() throws Exception {
        sdk.startServer();
        sdk.startSession();
        RalnoVoClient client = ManagerGeneral.getRalnoVoClient();
        assertTrue(boxUpdates > 0);
        assertEquals(START, client.getDeviceLatitude(), 1e-9);
        assertEquals(LON, client.getDeviceLongitude(), 1e-9);
        assertEquals(START, client.getCurrentLocation().getLatitude(), 1e-9);
        // The server's data holds six places, and all six are kept unfiltered.
        assertEquals(6, client.getModelBoundingBoxResponse().getPlaces().length);
        assertEquals(6, ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlacesNearByUnfiltered().size());
        // The first fetch sent the START fix as its first coordinate.
        assertEquals(40.7470, sdk.server.received("get_bounding_boxes").get(0).getJSONArray("coordinatesList").getJSONObject(0).getDouble("lat"), 1e-9);
        // A null suppress flag reads as 0, and the keys after it are still read.
        RalnoVoBoundingBox parsed = new RalnoVoBoundingBox(new JSONObject("{\"suppressMessage\":null,\"beaconUUID\":\"B9\"}"));
        assertEquals(0, parsed.getSuppressMessage());
        assertEquals("B9", parsed.getBeaconUUID());
    }

    @Test
    public void placeEncounterNotifiesOnceAndQueuesTheOffer() throws Exception {
        sdk.startServer();
        sdk.startSession();
        // 0.004 degrees north of START, inside Corner Coffee's area.
        walkTo(COFFEE);
        assertEquals(101, (int) encounteredIds().get(0));
        JSONObject seen = sdk.server.received("device_event_update").get(0);
        assertEquals("seen", seen.getString("statusCode"));
        // The server's first device event, id 1, is marked seen.
        assertEquals(1, seen.getInt("deviceEventId"));
        Notification notification = lastNotification();
        assertEquals("Corner Coffee campaign", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free cookie with any coffee today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the web view and carries, as a string extra, the activity
        // to go back to.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UIWebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(UINotificationBackActivity.class.toString(), tap.getStringExtra(ConfigurationSDK.getKEY_NOTIFICATION_BACK_ACTIVITY()));
        // The last post_log records the notification with event id 1001.
        assertEquals(1001, sdk.server.received("post_log").get(sdk.server.received("post_log").size() - 1).getJSONObject("notification_sent").getInt("eventid"));
        assertEquals(101, ManagerGeneral.getRalnoVoClient().getOffersReadyToBeShown().get(0).getPlaceId());
        // Clearing leaves null, not an empty list.
        ManagerGeneral.getRalnoVoClient().clearOffersReadyToBeShown();
        assertNull(ManagerGeneral.getRalnoVoClient().getOffersReadyToBeShown());

        // About 11 m further on (0.0001 degrees), still inside the same place: no new encounter
        // and no new device event.
        walkTo(COFFEE + 0.0001);
        assertEquals(1, encountered.size());
        assertEquals(1, sdk.server.received("device_event").size());
        // The link makes the next fix fetch the places again, and only that one.
        walkTo(COFFEE - 0.0020);
        assertEquals(2, sdk.server.received("get_bounding_boxes").size());
        walkTo(START);
        assertEquals(2, sdk.server.received("get_bounding_boxes").size());
    }

    @Test
    public void dialogContextGivenBeforeInitializeShowsTheOffer() throws Exception {
        // The host activity exists before the SDK starts, and its context is registered for
        // dialogs before initialization.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.startServer();
        ManagerGeneral.getRalnoVoClient().addOfferDialogContext(host);
        sdk.startSession();
        walkTo(COFFEE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Corner Coffee campaign", shadowOf(dialog).getTitle().toString());
        assertEquals("Free cookie with any coffee today", shadowOf(dialog).getMessage().toString());
        // The positive button opens the offer in the web view from the host and logs a deal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.settle();
        assertEquals(UIWebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        JSONObject deal = sdk.server.received("post_log").get(sdk.server.received("post_log").size() - 1).getJSONObject("deal");
        assertEquals(1001, deal.getInt("eventid"));
        // After the dialog, the offer queue is empty.
        assertNull(ManagerGeneral.getRalnoVoClient().getOffersReadyToBeShown());
    }

    @Test
    public void showOfferViaDialogOpensTheAdUnitAndLaterSavesIt() throws Exception {
        sdk.startServer();
        sdk.startSession();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ManagerGeneral.getRalnoVoClient().addOfferDialogContext(host);
        // The first place held is shown as an offer directly, without any encounter.
        RalnoVoBoundingBox offer = ManagerGeneral.getRalnoVoClient().getModelBoundingBoxResponse().getPlaces()[0];
        ManagerGeneral.getRalnoVoClient().showOfferViaDialog(offer);
        // In this dialog the positive button opens the ad unit activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.idle();
        assertEquals(UIADUnitActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        ManagerGeneral.getRalnoVoClient().showOfferViaDialog(offer);
        // The neutral button saves the offer, and the server receives status 7 for offer 101.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        SdkTestSupport.idle();
        SdkTestSupport.waitFor("status", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("set_offer_status").size() > 0;
            }
        });
        assertEquals(7, sdk.server.received("set_offer_status").get(0).getInt("statusCD"));
        assertEquals(101, sdk.server.received("set_offer_status").get(0).getInt("offerId"));
    }

    @Test
    public void exitPlaceIsNotifiedOnLeaving() throws Exception {
        sdk.startServer();
        sdk.startSession();
        // Inside the gym's area nothing fires yet, because its rule acts on exit.
        walkTo(GYM);
        assertTrue(encountered.isEmpty());
        // 0.003 degrees (about 330 m) further north takes the device out of the gym's area, and
        // that exit is the encounter.
        walkTo(GYM + 0.0030);
        assertEquals(103, (int) encounteredIds().get(0));
        // The boxes fetched again after the exit are the ones held: the gym is linked now.
        assertEquals(1, ManagerGeneral.getRalnoVoClient().getModelBoundingBoxResponse().getPlaces()[2].getIsLinked());
    }

    @Test
    public void failedFirstFetchEndsTheFixAndTheNextOneAsksAgain() throws Exception {
        sdk.startServer();
        // Initialized without startSession's first fix, so the first box fetch is the one at
        // COFFEE below.
        sdk.enableGpsAndLocationService();
        sdk.initialize(SdkTestSupport.SDK_KEY);
        SdkTestSupport.waitFor("session", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("post_log").size() > 0;
            }
        });
        String sessionKey = new UtilDeviceData(sdk.app).getSDKSessionKey();
        final List<String> failures = new ArrayList<String>();
        // Records the network failures that the location service's worker reports.
        sdk.locationService.addRalnoVoLocationWorkerEventListener(new SdkTestSupport.WorkerEventRecorder() {
            @Override
            public void onNetworkFailure(String errorMessage) {
                failures.add(errorMessage);
            }
        });
        // Kept because the base URL is pointed at an unreachable port next.
        ReplacementServer running = sdk.server;
        ConfigurationSDK.url.setBaseURL("http://localhost:1");
        sdk.fix(COFFEE, LON);
        SdkTestSupport.waitFor("failure", new Callable<Boolean>() {
            public Boolean call() {
                return !failures.isEmpty();
            }
        });
        ConfigurationSDK.url.setBaseURL(running.getBaseURL());
        // The failed fetch never reached the server, so this fix makes its first
        // get_bounding_boxes, sent with the session key from authentication.
        walkTo(COFFEE + 0.0001);
        assertEquals(1, running.received("get_bounding_boxes").size());
        assertEquals(sessionKey, running.received("get_bounding_boxes").get(0).getString("sessionKey"));
        assertEquals(101, (int) encounteredIds().get(0));
    }

    @Test
    public void broadcastPlaceIsNotifiedAtItsTime() throws Exception {
        // The server's times are UTC; the device is five hours behind.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Loads the server's default data and moves one place's broadcast time to two seconds
            // from now, written in UTC.
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(ReplacementServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Index 3 in the places array is the place the test expects to fire as 104.
            data.getJSONArray("places").getJSONObject(3).put("broadcastDatetime", utc.format(new Date(System.currentTimeMillis() + 2000)));
            Path dataFile = Files.createTempFile("places", ".json");
            Files.write(dataFile, data.toString().getBytes(StandardCharsets.UTF_8));
            // The server is started on the edited copy of the data.
            sdk.startServer(dataFile.toString());
            sdk.startSession();
            walkTo(MARKET);
            // Before its time, the broadcast place does not fire.
            assertTrue(encountered.isEmpty());
            // Sleeps past the broadcast time in real time, then runs three seconds of main-looper
            // tasks so any delayed check runs.
            Thread.sleep(2100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            SdkTestSupport.settle();
            assertEquals(104, (int) encounteredIds().get(0));
        } finally {
            // The default zone belongs to the whole JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void dwellPlaceIsNotifiedAfterItsDwellTime() throws Exception {
        sdk.startServer();
        sdk.startSession();
        walkTo(BOOKS);
        assertTrue(encountered.isEmpty());
        // Waits a real 60.5 s and then advances the main looper by 61 s; the test expects the
        // dwell to be over after both.
        Thread.sleep(60500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        SdkTestSupport.settle();
        assertEquals(102, (int) encounteredIds().get(0));
    }
}
