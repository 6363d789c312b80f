/*
 * Robolectric tests of RalnoVoClient's public calls, each run in a fresh session against the
 * replacement server. They cover on-demand box and region fetches, offer status and the declines
 * sent for deleted places, device reset, clearing the user, tags, and stopping and restarting all
 * services. Callback results are added to a shared list as "name ok" or "name failed". Tests wait
 * until enough results have arrived before checking what the server received.
 */
package com.ralnovo.android.ralnovo_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The SDK's public calls made the way a host app makes them, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private SdkTestSupport sdk;
    /**
     * The client ManagerGeneral holds once the session has started; the tests call the public API
     * through it.
     */
    private RalnoVoClient client;
    /**
     * Results in arrival order; tests wait for a count rather than a position, since calls can
     * finish in any order.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport().startServer();
        sdk.startSession();
        client = ManagerGeneral.getRalnoVoClient();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * A callback that records its name with "ok" or "failed", so one list shows which calls
     * finished and how they ended.
     */
    private CallBackGeneric recorder(final String name) {
        return new CallBackGeneric() {
            public void onSuccess() {
                results.add(name + " ok");
            }

            public void onFailure() {
                results.add(name + " failed");
            }
        };
    }

    /**
     * Waits until at least count results have arrived; extra results do not make it fail.
     */
    private void awaitResults(final int count) throws Exception {
        SdkTestSupport.waitFor(count + " results", new Callable<Boolean>() {
            public Boolean call() {
                return results.size() >= count;
            }
        });
    }

    private String sessionKey() {
        return new UtilDeviceData(sdk.app).getSDKSessionKey();
    }

    @Test
    public void boxesAndRegionsOnDemand() throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        CallBackBoundingBox boxes = new CallBackBoundingBox() {
            public void onBoundingBoxChange(ModelBoundingBoxResponse response) {
                answers.add(response.getPlaces().length);
            }

            public void onFailure(int code) {
                answers.add("failure " + code);
            }
        };
        // Boxes and regions are requested together, and their answers can come in either order, so
        // the list is checked with contains.
        client.getBoundingBoxResponse(sdk.app, 40.7600, -73.9900, boxes);
        client.getRegions(sdk.app, new CallBackRegionResponse() {
            public void onRegionChange(ModelRegionsResponse response) {
                answers.add(response.getModelRegions()[1].getName());
            }

            public void onFailure(int code) {
                answers.add("failure " + code);
            }
        });
        SdkTestSupport.waitFor("answers", new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        assertTrue(answers.contains(6));
        assertTrue(answers.contains("Downtown"));
        // The second get_bounding_boxes, after the one from the session start, carries this
        // distance threshold as a string.
        assertEquals("160930", sdk.server.received("get_bounding_boxes").get(1).getString("distanceThreshold"));

        // With the server stopped, the same request fails with code 1.
        sdk.stop();
        client.getBoundingBoxResponse(sdk.app, 40.7600, -73.9900, boxes);
        SdkTestSupport.waitFor("failure", new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 3;
            }
        });
        assertEquals("failure 1", answers.get(2));
    }

    @Test
    public void offerStatusAndDeletingPlacesDeclineThem() throws Exception {
        // Seen is sent as status 1.
        client.setOfferStatus(sdk.app, 42, ModelOfferStatus.Seen, recorder("status"));
        awaitResults(1);
        assertEquals("status ok", results.get(0));
        assertEquals(42, sdk.server.received("set_offer_status").get(0).getInt("offerId"));
        assertEquals(1, sdk.server.received("set_offer_status").get(0).getInt("statusCD"));

        // Corner Coffee (101) and, once left, Gym Door (103) become places I've been.
        for (double lat : new double[]{40.7510, 40.7550, 40.7580}) {
            sdk.fix(lat, -73.9900);
            SdkTestSupport.settle();
        }
        ManagerPlaces managerPlaces = ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager();
        // The gym, the place left last, is second in the list of places visited.
        assertEquals(103, managerPlaces.getPlaces().get(1).getPlaceId());
        // Deleting the gym leaves only the coffee place and sends a decline for 103.
        managerPlaces.deletePlace(sdk.app, managerPlaces.getPlaces().get(1));
        assertEquals(1, managerPlaces.getPlaces().size());
        assertEquals(101, managerPlaces.getPlaces().get(0).getPlaceId());
        int nearbyId = managerPlaces.getPlacesNearByFilterSuppressed().get(0).getPlaceId();
        // Deletes the first nearby place that remains once suppressed ones are filtered out, which
        // also declines its offer.
        managerPlaces.deletePlaceNearByFilterBySuppressed(sdk.app, 0);
        SdkTestSupport.waitFor("declines", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("set_offer_status").size() == 3;
            }
        });
        // The two declines reach the server in either order.
        List<Integer> declined = new ArrayList<Integer>();
        for (JSONObject decline : sdk.server.received("set_offer_status").subList(1, 3)) {
            // Each decline is sent as status 5.
            assertEquals(5, decline.getInt("statusCD"));
            declined.add(decline.getInt("offerId"));
        }
        assertTrue(declined.containsAll(Arrays.asList(103, nearbyId)));
    }

    @Test
    public void resetForgetsLinksAndClearUserEndsTheSession() throws Exception {
        // The max-alerts call is made first; its body is checked after the reset.
        client.setMaxAlerts(sdk.app, 3, recorder("max"));
        sdk.fix(40.7510, -73.9900);
        SdkTestSupport.waitFor("link", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("device_event").size() > 0;
            }
        });
        String key = sessionKey();
        // The encounter created one link in the server's session.
        assertEquals(1, sdk.server.session(key).links.size());
        // Resetting the device on the server drops the session's links.
        ManagerGeneral.clearDevice(sdk.app);
        SdkTestSupport.waitFor("reset", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("reset_device").size() > 0;
            }
        });
        assertTrue(sdk.server.session(key).links.isEmpty());
        assertEquals(3, sdk.server.received("set_max_alerts").get(0).getInt("maxDailyAlerts"));

        // The session key drops to "0" and the location service stops before the server answers;
        // once it does, the server forgets the session.
        client.clearUser(sdk.app, recorder("clear"));
        assertEquals("0", sessionKey());
        assertEquals(ServiceRalnoVoLocation.class.getName(), shadowOf(sdk.app).getNextStoppedService().getComponent().getClassName());
        SdkTestSupport.waitFor("clear", new Callable<Boolean>() {
            public Boolean call() {
                return results.contains("clear ok");
            }
        });
        assertNull(sdk.server.session(key));
    }

    @Test
    public void tagsAreSetAndRemoved() throws Exception {
        client.tagDevice(sdk.app, "visits", "profile", 5, recorder("int"));
        client.tagDeviceWithStringValue(sdk.app, "color", "profile", "blue", recorder("string"));
        awaitResults(2);
        JSONObject tags = new JSONObject(sdk.server.session(sessionKey()).tags);
        assertEquals(5, tags.getInt("profile/visits"));
        assertEquals("blue", tags.getString("profile/color"));
        client.removeDeviceTag(sdk.app, "visits", "profile", recorder("remove"));
        awaitResults(3);
        assertFalse(sdk.server.session(sessionKey()).tags.containsKey("profile/visits"));
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void stopAllServicesLeavesTheDeviceDormantUntilRestarted() throws Exception {
        ShadowApplication app = shadowOf(sdk.app);
        // Stops the location service, then the beacon service, leaves one unbound connection and
        // marks the device dormant.
        client.stopAllServices(sdk.app);
        assertEquals(ServiceRalnoVoLocation.class.getName(), className(app.getNextStoppedService()));
        assertEquals(ServiceBeacon.class.getName(), className(app.getNextStoppedService()));
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertTrue(client.getIsDormant(sdk.app));
        // Android destroys the stopped service; the dev-mode triple tap clears the user on each tap.
        sdk.locationService.onDestroy();
        client.clearUser(sdk.app, null);
        client.clearUser(sdk.app, null);

        // Empties the started-service queue so the check below sees only starts caused by the next
        // initialize.
        while (app.getNextStartedService() != null) {
        }
        // A dormant device authenticates again but starts no services.
        sdk.initialize(SdkTestSupport.SDK_KEY);
        SdkTestSupport.waitFor("second session", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("authenticate_and_create").size() == 2;
            }
        });
        SdkTestSupport.settle();
        assertNull(app.getNextStartedService());

        // Restarted as the map's toggle restarts it, with a new location service: entering a
        // place's beacon radius starts the beacon service again and leaving it stops it.
        new UtilDeviceData(sdk.app).setIsDormant(false);
        sdk.enableGpsAndLocationService();
        sdk.initialize(SdkTestSupport.SDK_KEY);
        SdkTestSupport.waitFor("restart", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("authenticate_and_create").size() == 3;
            }
        });
        SdkTestSupport.settle();
        // Empties both queues so the beacon checks below see only the starts and stops that the
        // fixes cause.
        while (app.getNextStartedService() != null || app.getNextStoppedService() != null) {
        }
        // At START, within a place's beacon radius, so the beacon service starts.
        sdk.fix(40.7470, -73.9900);
        SdkTestSupport.settle();
        assertEquals(ServiceBeacon.class.getName(), className(app.getNextStartedService()));
        // About 5 km south, outside every beacon radius, so the beacon service stops.
        sdk.fix(40.7000, -73.9900);
        SdkTestSupport.settle();
        assertEquals(ServiceBeacon.class.getName(), className(app.getNextStoppedService()));

        // After onPause, no battery receiver stays registered on the application context.
        client.onPause(sdk.app);
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof ReceiverBatteryInfo && wrapper.getContext() == sdk.app);
        }
        // onDestroy ends the session with exactly one session_stop log.
        client.onDestroy();
        SdkTestSupport.waitFor("session stop", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.postLogs("session_stop") == 1;
            }
        });

        // A host's own client, made while the device is dormant, has no services to stop and no
        // offers, and once set it is the one whose events reach ManagerGeneral.
        new UtilDeviceData(sdk.app).setIsDormant(true);
        RalnoVoClient own = new RalnoVoClient();
        own.initialize(sdk.app, SdkTestSupport.SDK_KEY, "secret");
        own.stopAllServices(sdk.app);
        own.showOfferViaDialog(new RalnoVoBoundingBox());
        own.clearOffersReadyToBeShown();
        assertNull(own.getOffersReadyToBeShown());
        final List<String> updates = new ArrayList<String>();
        ManagerGeneral.addGeneralManagerEventListener(new ManagerGeneral.GeneralManagerEventListener() {
            public void onBoundingBoxesUpdated() {
                updates.add("boxes");
            }

            public void onPlaceEncountered(RalnoVoBoundingBox[] boxes) {
            }
        });
        // Only the client that ManagerGeneral holds passes events on: the old client's box change
        // adds nothing, while the new one's adds one update.
        ManagerGeneral.setRalnoVoClient(own);
        client.onBoundingBoxChange(client.getModelBoundingBoxResponse());
        assertTrue(updates.isEmpty());
        own.onBoundingBoxChange(client.getModelBoundingBoxResponse());
        assertEquals(1, updates.size());
    }
}
