/*
 * Robolectric tests that open each SDK screen (map, wallet, web view, ad unit, main fragment
 * inside a host activity, app-next and background screen) against a local server loaded with
 * places. Before each test, setUp starts that server and a session, so the client already holds a
 * bounding-box response and the last fix is 40.7470, -73.9900. Each test drives views with clicks,
 * swipes and looper idling, then checks both the UI and the requests the server recorded. The
 * helpers read that shared session state, so they only work after setUp has run.
 */
package com.ralnovo.android.ralnovo_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each SDK screen opened the way a host app or the SDK opens it, with places from the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Created fresh for each test, so the SDK's static state and the server never carry over
     * between tests.
     */
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        // startServer returns the same object, which lets the session start right after it;
        // startSession returns only once the first log has arrived and the client holds place
        // boxes.
        sdk = new SdkTestSupport().startServer();
        sdk.startSession();
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start its own; stop skips a null server.
        sdk.stop();
    }

    /**
     * Reads the client's current response, so it is valid only after startSession has loaded
     * boxes; an index past the array's end throws ArrayIndexOutOfBoundsException.
     */
    private RalnoVoBoundingBox place(int index) {
        return ManagerGeneral.getRalnoVoClient().getModelBoundingBoxResponse().getPlaces()[index];
    }

    /**
     * Targets the given screen and carries the offer's data as extras, the same way the SDK builds
     * its own intents.
     */
    private Intent offerIntent(Class<?> screen, RalnoVoBoundingBox offer) {
        Intent intent = new Intent(sdk.app, screen);
        UtilIntent.addOfferExtrasToIntent(offer, intent);
        return intent;
    }

    // Corner Coffee (101) is linked, and the places fetched again: it is a place I've been now.
    private void visitCornerCoffee() throws Exception {
        // Each fix moves the clock ten minutes ahead; settle then runs the looper for half a
        // second so the link request and its reply finish before the walk goes back south to the
        // starting point.
        sdk.fix(40.7510, -73.9900);
        SdkTestSupport.settle();
        sdk.fix(40.7470, -73.9900);
        SdkTestSupport.settle();
    }

    /**
     * Marker indexes follow the order getMarkers returns; the dialog read is the latest one the
     * info-window click opened.
     */
    private String infoWindowDialogTitle(GoogleMap googleMap, int marker) {
        googleMap.clickMarker(googleMap.getMarkers().get(marker));
        googleMap.clickInfoWindow();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void mapShowsPlacesAndEachMarkerOpensItsOwnOffer() throws Exception {
        // Opened with a host's own client before its first fix, the map shows what it holds.
        RalnoVoClient sessionClient = ManagerGeneral.getRalnoVoClient();
        // Opens and fully closes a map whose client has never been initialized, and checks only
        // that this does not throw; the session client must be put back before the real map is
        // built.
        ManagerGeneral.setRalnoVoClient(new RalnoVoClient());
        Robolectric.buildActivity(UIMapActivity.class).setup().pause().stop().destroy();
        ManagerGeneral.setRalnoVoClient(sessionClient);
        ActivityController<UIMapActivity> mapController = Robolectric.buildActivity(UIMapActivity.class).setup();
        UIMapActivity map = mapController.get();
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.sdk_map_view)).getMap();
        // No place is linked yet: every place held is nearby, and each gets a marker on opening.
        assertEquals(0, ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlaces().size());
        assertEquals(6, googleMap.getMarkers().size());
        visitCornerCoffee();
        // Linking Corner Coffee moves it between lists but keeps the marker count at six.
        assertEquals(6, googleMap.getMarkers().size());
        assertEquals("Gym Door", infoWindowDialogTitle(googleMap, 2));
        // The Night Market's second event shares the place's position.
        assertEquals("Night Market Late Show", infoWindowDialogTitle(googleMap, 5));

        // Reset is sent over the network, so the test runs the looper until the server has
        // recorded a reset_device request.
        map.findViewById(R.id.reset_button).performClick();
        SdkTestSupport.waitFor("reset", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("reset_device").size() > 0;
            }
        });
        // After a reset, the map starts itself again.
        assertEquals(UIMapActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        map.findViewById(R.id.wallet_button).performClick();
        assertEquals(UIWalletActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // Once destroyed, the screen no longer hears box changes.
        mapController.pause().stop().destroy();
        // Markers are cleared by hand, so any marker that appears after the box change would prove
        // the destroyed screen still listens.
        googleMap.clear();
        ManagerGeneral.getRalnoVoClient().onBoundingBoxChange(ManagerGeneral.getRalnoVoClient().getModelBoundingBoxResponse());
        assertEquals(0, googleMap.getMarkers().size());
    }

    // A failed load is not loaded again, and a link no app opens goes to the store page instead.
    private void assertErrorsAndUnhandledLinksStayInTheView(WebView webView) {
        // Shared by the wallet and offer pages; it records the page that was last loaded so the
        // error can be reported for that page.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = shadowOf(webView).getLastLoadedUrl();
        // Loading a blank page first gives a marker: if the error handler reloaded the page, the
        // last URL would no longer be about:blank.
        webView.loadUrl("about:blank");
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        shadowOf(sdk.app).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "nosuchapp://details?id=7");
        assertEquals("http://play.google.com/store/apps/details?id=7", shadowOf(webView).getLastLoadedUrl());
        // Turned off again so later startActivity calls in the test are recorded without being
        // resolved.
        shadowOf(sdk.app).checkActivities(false);
    }

    @Test
    public void walletAndWebViewLoadTheirPages() throws Exception {
        UIWalletActivity wallet = Robolectric.buildActivity(UIWalletActivity.class).setup().get();
        String walletUrl = shadowOf((WebView) wallet.findViewById(R.id.ui_WebView)).getLastLoadedUrl();
        // The query carries the session key and the last fix; 40.7470 prints as 40.747 and
        // -73.9900 as -73.99, because Java drops trailing zeros when it turns a double into a
        // string.
        assertTrue(walletUrl.contains("sessionkey=" + new UtilDeviceData(sdk.app).getSDKSessionKey() + "&lat=40.747&lon=-73.99"));
        WebView walletView = (WebView) wallet.findViewById(R.id.ui_WebView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, walletView.getSettings().getMixedContentMode());
        assertErrorsAndUnhandledLinksStayInTheView(walletView);

        // Filled from the SDK's callback; it is final so the anonymous listener can capture it.
        final List<RalnoVoBoundingBox> linked = new ArrayList<RalnoVoBoundingBox>();
        ManagerGeneral.addGeneralManagerEventListener(new ManagerGeneral.GeneralManagerEventListener() {
            public void onBoundingBoxesUpdated() {
            }

            public void onPlaceEncountered(RalnoVoBoundingBox[] boxes) {
                linked.addAll(Arrays.asList(boxes));
            }
        });
        // A fix at Corner Coffee's position links the place and fires onPlaceEncountered.
        sdk.fix(40.7510, -73.9900);
        SdkTestSupport.waitFor("link", new Callable<Boolean>() {
            public Boolean call() {
                return !linked.isEmpty();
            }
        });
        // The linked box, not a box from the response, is used so the page reports its device
        // event.
        Intent intent = offerIntent(UIWebViewActivity.class, linked.get(0));
        intent.putExtra(ConfigurationSDK.getKEY_NOTIFICATION_BACK_ACTIVITY(), UINotificationBackActivity.class.toString());
        UIWebViewActivity web = Robolectric.buildActivity(UIWebViewActivity.class, intent).setup().get();
        assertEquals("http://localhost:8765/offers/101", shadowOf((WebView) web.findViewById(R.id.ui_WebView)).getLastLoadedUrl());
        // Opening the offer page sends an update; the test waits until a second update has been
        // recorded before reading it at index 1.
        SdkTestSupport.waitFor("seen", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("device_event_update").size() > 1;
            }
        });
        // The second update recorded must name the linked place's device event id.
        assertEquals(linked.get(0).getDeviceEventId(), sdk.server.received("device_event_update").get(1).getInt("deviceEventId"));
        assertErrorsAndUnhandledLinksStayInTheView((WebView) web.findViewById(R.id.ui_WebView));
        web.onBackPressed();
        // Back opens the activity named in the back-activity extra instead of only closing the
        // page.
        assertEquals(UINotificationBackActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adUnitTabsSwapFragmentsAndSendTheirActions() throws Exception {
        ActivityController<UIADUnitActivity> adUnitController = Robolectric.buildActivity(UIADUnitActivity.class, offerIntent(UIADUnitActivity.class, place(0))).setup();
        UIADUnitActivity adUnit = adUnitController.get();
        // The ad unit opens on the offer fragment before any tab is chosen.
        Fragment shown = adUnit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof UIAdUnitOfferFragment);
        assertEquals("Corner Coffee", ((TextView) adUnit.findViewById(R.id.offer_title_textview)).getText().toString());
        // Lets the countdown's posted work run, so the timestamp text holds a computed value.
        SdkTestSupport.idle();
        // The offer ends next year.
        assertTrue(!((TextView) adUnit.findViewById(R.id.timstampTextView)).getText().toString().equals("Offer Expired"));

        adUnit.findViewById(R.id.notification_view_map_button).performClick();
        SdkTestSupport.idle();
        assertTrue(adUnit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof UIAdUnitMapFragment);
        GoogleMap offerMap = ((MapView) adUnit.findViewById(R.id.offer_map_view)).getMap();
        // The offer map places its marker at Corner Coffee, the same point used for linking.
        assertEquals(new LatLng(40.7510, -73.9900), offerMap.getMarkers().get(0).getPosition());
        int mapColour = ((Button) adUnit.findViewById(R.id.notification_view_map_button)).getCurrentTextColor();
        // The chosen tab's text is coloured differently from the grey #9E9E9E.
        assertTrue(mapColour != Color.parseColor("#9E9E9E"));

        adUnit.findViewById(R.id.notification_view_rate_button).performClick();
        SdkTestSupport.idle();
        ((RatingBar) adUnit.findViewById(R.id.offer_rating_bar)).setRating(4);
        adUnit.findViewById(R.id.offer_rate_button).performClick();

        adUnit.findViewById(R.id.notification_view_share_button).performClick();
        SdkTestSupport.idle();
        // Clears earlier started activities so the next one read is the share chooser.
        shadowOf(adUnit).clearNextStartedActivities();
        adUnit.findViewById(R.id.offer_share_button).performClick();
        Intent chooser = shadowOf(adUnit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent inside its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        adUnit.findViewById(R.id.notification_view_useIt_button).performClick();
        SdkTestSupport.idle();
        // The Use It tab shows the offer's terms page, the same URL the web view screen loads for
        // offer 101.
        assertEquals("http://localhost:8765/offers/101", shadowOf((WebView) adUnit.findViewById(R.id.useit_offerTerms_webview)).getLastLoadedUrl());
        adUnit.findViewById(R.id.notification_redeem_textview).performClick();
        // Rating and redemption are sent asynchronously; redemption makes at least the second
        // offer-status request.
        SdkTestSupport.waitFor("rating and redemption", new Callable<Boolean>() {
            public Boolean call() {
                return sdk.server.received("set_campaign_rating").size() > 0 && sdk.server.received("set_offer_status").size() > 1;
            }
        });
        assertEquals(4, sdk.server.received("set_campaign_rating").get(0).getInt("rating"));
        assertEquals(201, sdk.server.received("set_campaign_rating").get(0).getInt("campaignID"));
        // The second status recorded must carry statusCD 6; the gym check below looks for the same
        // value.
        assertEquals(6, sdk.server.received("set_offer_status").get(1).getInt("statusCD"));

        adUnit.findViewById(R.id.closeImageView).performClick();
        assertTrue(adUnit.isFinishing());
        // Destroyed, its countdown stops: a day later the text still shows the time it had.
        adUnitController.pause().stop().destroy();
        // The text is read after destroy, so the check below compares against what the screen
        // showed when it closed.
        String remaining = ((TextView) adUnit.findViewById(R.id.timstampTextView)).getText().toString();
        // Moving the clock one day ahead and idling would run any countdown still posted; the text
        // staying the same shows none is left.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        SdkTestSupport.idle();
        assertEquals(remaining, ((TextView) adUnit.findViewById(R.id.timstampTextView)).getText().toString());

        // Reopened, the offer keeps its rating; another redemption offer can still be redeemed.
        UIADUnitActivity again = Robolectric.buildActivity(UIADUnitActivity.class, offerIntent(UIADUnitActivity.class, place(0))).setup().get();
        again.findViewById(R.id.notification_view_rate_button).performClick();
        SdkTestSupport.idle();
        // The rating bar is filled from the rating given earlier, 4, and not from a new default.
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.offer_rating_bar)).getRating(), 0.01);
        UIADUnitActivity gym = Robolectric.buildActivity(UIADUnitActivity.class, offerIntent(UIADUnitActivity.class, place(2))).setup().get();
        gym.findViewById(R.id.notification_view_useIt_button).performClick();
        SdkTestSupport.idle();
        gym.findViewById(R.id.notification_redeem_textview).performClick();
        // Back walks from the tab to the offer, and from the offer closes the screen.
        gym.onBackPressed();
        assertTrue(gym.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof UIAdUnitOfferFragment);
        assertTrue(!gym.isFinishing());
        gym.onBackPressed();
        assertTrue(gym.isFinishing());
        // Statuses from several offers can arrive in any order, so every recorded status is
        // scanned for offer 103 with statusCD 6.
        SdkTestSupport.waitFor("second redemption", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (org.json.JSONObject status : sdk.server.received("set_offer_status")) {
                    if (status.getInt("statusCD") == 6 && status.getInt("offerId") == 103) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Records events in arrival order (markers, tapped places and "deleted <id>" strings), so
     * tests check them by index; onPlaceExpired records nothing.
     */
    public static class HostActivity extends FragmentActivity implements UIMainFragment.MapEventListener, UIPlaceListFragment.PlaceListEventListener {
        final List<Object> events = new ArrayList<Object>();

        public void onMapMarkerInfoWindowClick(Marker marker) {
            events.add(marker);
        }

        public void onPlaceClicked(RalnoVoBoundingBox place, int placeType) {
            events.add(place);
        }

        public void onPlaceExpired() {
        }

        public void onPlaceDeleted(RalnoVoBoundingBox place) {
            events.add("deleted " + place.getPlaceId());
        }
    }

    @Test
    public void mainFragmentShowsPlacesAndHandsOnTapsAndDeletes() throws Exception {
        // After the visit, one place is linked (101) and five stay nearby, which gives 1 + 5 = 6
        // markers.
        visitCornerCoffee();
        ManagerPlaces places = ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager();
        RalnoVoBoundingBox coffee = places.getPlaces().get(0);
        assertEquals(1, places.getPlaces().size());
        assertEquals(101, coffee.getPlaceId());
        assertEquals(5, places.getPlacesNearByFilterSuppressed().size());
        ActivityController<HostActivity> hostController = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = hostController.get();
        FrameLayout container = new FrameLayout(host);
        // The container needs an id for the fragment transaction to target.
        container.setId(View.generateViewId());
        host.setContentView(container);
        UIMainFragment main = new UIMainFragment();
        main.setPlaces(places.getPlacesNearByFilterSuppressed(), places.getPlaces());
        main.setCurrentLatLng(new LatLng(40.7470, -73.9900));
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), main).commit();
        // Runs the commit now, so the fragment's views exist before refreshView and findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        SdkTestSupport.idle();
        main.refreshView(true);
        SdkTestSupport.idle();
        assertEquals(6, main.getMap().getMarkers().size());

        View arrow = host.findViewById(R.id.fragment_main_image_map_expand_arrow);
        // The arrow toggles the list: the first tap hides it and the second shows it again.
        arrow.performClick();
        assertEquals(View.GONE, host.findViewById(R.id.fragment_main_frame_list).getVisibility());
        arrow.performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_main_frame_list).getVisibility());

        main.getMap().clickMarker(main.getMap().getMarkers().get(0));
        main.getMap().clickInfoWindow();
        // An info-window click reaches the host as a Marker, the first event recorded.
        assertTrue(host.events.get(0) instanceof Marker);
        main.refreshView();
        SdkTestSupport.idle();

        ExpandableListView list = (ExpandableListView) host.findViewById(R.id.fragment_place_list_listview);
        // A list that is never laid out has no child views; 480 by 800 gives room for the header
        // and the rows.
        list.layout(0, 0, 480, 800);
        SdkTestSupport.idle();
        // Child 0 is the places-I've-been header, so child 1 is Corner Coffee's row.
        View beenRow = list.getChildAt(1);
        list.performItemClick(beenRow, 1, list.getItemIdAtPosition(1));
        assertEquals(coffee, host.events.get(1));

        // A swipe across the row's middle, from x 20 to x 400 within 100 ms, asks to delete it.
        float y = beenRow.getTop() + beenRow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, y, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm delete", shadowOf(confirm).getTitle().toString());
        // Confirming delivers "deleted 101" to the host as the third event.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.idle();
        assertEquals("deleted 101", host.events.get(2));

        // With places I've been collapsed, the row below their header is the nearby header, and
        // swiping it deletes nothing.
        list.collapseGroup(0);
        list.layout(0, 0, 480, 800);
        SdkTestSupport.idle();
        // With the group collapsed, child 1 is now the nearby header, not a place row.
        View nearbyHeader = list.getChildAt(1);
        y = nearbyHeader.getTop() + nearbyHeader.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 400, y, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.idle();
        // The count staying at 3 shows that swiping a header and confirming sends no delete.
        assertEquals(3, host.events.size());

        // A marker tapped while no place I've been is set still selects its place.
        main.setPlaces(places.getPlacesNearByFilterSuppressed(), null);
        main.refreshView();
        main.getMap().clickMarker(main.getMap().getMarkers().get(0));
        // Tapping a marker hides the list, the same way the arrow does.
        assertEquals(View.GONE, host.findViewById(R.id.fragment_main_frame_list).getVisibility());

        // Paused, the list no longer refreshes itself, however often it was refreshed before.
        hostController.pause();
        final int[] refreshes = {0};
        // The observer is registered after the pause, so it counts only refreshes that happen
        // later.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Three seconds of looper time would run any periodic refresh still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, refreshes[0]);
    }

    @Test
    public void appNextShowsTheAppAndReportsSeenAndClicked() throws Exception {
        Intent intent = new Intent(sdk.app, UIAppNextActivity.class)
                .putExtra("APPNEXT_BANNER_ID", "banner-7").putExtra("APPNEXT_TITLE", "Puzzle Quest")
                .putExtra("APPNEXT_RATING", "4.5").putExtra("APPNEXT_VIDEO_URL", "http://localhost:8765/video.mp4")
                .putExtra("APPNEXT_IMAGE_URL", "http://localhost:8765/icon.png").putExtra("APPNEXT_APP_URL", "http://localhost:8765/app")
                .putExtra("APPNEXT_DESCRIPTION", "A puzzle game");
        UIAppNextActivity appNext = Robolectric.buildActivity(UIAppNextActivity.class, intent).setup().get();
        // The title is shown in upper case.
        assertEquals("PUZZLE QUEST", ((TextView) appNext.findViewById(R.id.title)).getText().toString());
        assertEquals(4.5f, ((RatingBar) appNext.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals("A puzzle game", ((TextView) appNext.findViewById(R.id.description)).getText().toString());
        // The download count is fixed text; none of the extras carries it.
        assertEquals("10000+ Downloads", ((TextView) appNext.findViewById(R.id.downloads)).getText().toString());
        appNext.findViewById(R.id.appInstallButton).performClick();
        // Install opens the app URL and closes the screen.
        assertEquals("http://localhost:8765/app", shadowOf(appNext).getNextStartedActivity().getDataString());
        assertTrue(appNext.isFinishing());
        SdkTestSupport.waitFor("statuses", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly two statuses: seen on opening, then clicked on install, in
                // that order.
                return sdk.server.received("appnext_status").size() == 2;
            }
        });
        assertEquals("seen", sdk.server.received("appnext_status").get(0).getString("adStatus"));
        assertEquals("clicked", sdk.server.received("appnext_status").get(1).getString("adStatus"));

        UIAppNextActivity skipped = Robolectric.buildActivity(UIAppNextActivity.class, intent).setup().get();
        ((android.view.ViewGroup) skipped.findViewById(R.id.appInstallButton).getParent()).getChildAt(0).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void backgroundScreenNotifiesPlacesEncounteredWhileOpen() throws Exception {
        // A screen closed before is no longer told.
        Robolectric.buildActivity(UIBackgroundActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(UIBackgroundActivity.class).setup();
        sdk.fix(40.7510, -73.9900);
        // Two notification_sent logs arrive for the one encounter.
        SdkTestSupport.waitFor("both notification logs", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sdk.postLogs("notification_sent") == 2;
            }
        });
        // Settling again and still counting 2 shows no further log comes later.
        SdkTestSupport.settle();
        assertEquals(2, sdk.postLogs("notification_sent"));
        // Only one system notification is posted, even though two logs were sent.
        assertEquals(1, shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
