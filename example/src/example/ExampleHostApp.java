/*
 * Runs the SDK end to end inside a Robolectric test. It starts a local server on port 8765 and
 * points the SDK's base URL at it. It then creates the location service, has bindService for that
 * service hand out this instance's binder, and initializes the client. Next it feeds three GPS
 * fixes a minute apart, pumping the main looper after each one. Finally it prints the device
 * position, the waiting offers and how many post_log requests the server recorded.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ralnovo.android.ralnovo_sdk.ConfigurationSDK;
import com.ralnovo.android.ralnovo_sdk.ManagerGeneral;
import com.ralnovo.android.ralnovo_sdk.RalnoVoBoundingBox;
import com.ralnovo.android.ralnovo_sdk.ServiceRalnoVoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.ReplacementServer;

/**
 * A short host app, run under Robolectric: it initializes the SDK with a key the replacement
 * server knows, does Android's part for the location service (creates and binds it, sends GPS
 * fixes along a walk into Corner Coffee) and prints what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    @Test
    public void run() throws Exception {
        // The server side: the replacement server on this machine.
        ReplacementServer server = new ReplacementServer(ReplacementServer.DEFAULT_DATA_FILE, 8765);
        server.start();
        // Set before initialize so that the session request and every later call reach the local
        // server; each API URL is built from this base when the call is made.
        ConfigurationSDK.url.setBaseURL(server.getBaseURL());

        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, the service's getProvider picks it for the high-accuracy setting
        // requested in onCreate, so fixes simulated on GPS_PROVIDER reach the service's listener.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // create() runs onCreate, which registers the receivers and requests location updates; the
        // service is only bound here, never started.
        ServiceRalnoVoLocation service = Robolectric.buildService(ServiceRalnoVoLocation.class).create().get();
        // Robolectric hands this binder to any bindService call for the service's component, so
        // such a binding reaches this already created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRalnoVoLocation.class), service.onBind(null));

        ManagerGeneral.addGeneralManagerEventListener(new ManagerGeneral.GeneralManagerEventListener() {
            @Override
            public void onBoundingBoxesUpdated() {
                // Runs when the SDK reports new bounding boxes and prints how many places the
                // current places manager lists.
                System.out.println("SDK: places nearby: " + ManagerGeneral.getManagerBoundingBox().getCurrentPlacesManager().getPlacesNearByFilterSuppressed().size());
            }

            @Override
            public void onPlaceEncountered(RalnoVoBoundingBox[] places) {
                for (RalnoVoBoundingBox place : places) {
                    System.out.println("SDK: place encountered: " + place.getEventName() + " - " + place.getAlertText());
                }
            }
        });
        // Replies are delivered on the main looper, so runFor pumps it for a second to let them
        // arrive before the walk starts.
        ManagerGeneral.getRalnoVoClient().initialize(app, "example-sdk-key", "example-secret");
        runFor(1000);

        // Three latitudes 0.002 degrees apart, about 220 m each, all on longitude -73.9900.
        double[] walk = {40.7470, 40.7490, 40.7510};
        for (double latitude : walk) {
            // Moves SystemClock forward a minute, so each fix carries a later elapsed-realtime
            // stamp than the one before.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(-73.9900);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            System.out.println("Host: GPS fix at " + latitude + ",-73.9900");
            // Delivers the fix to listeners registered for GPS_PROVIDER, so the service logs it
            // and queues it on its worker.
            shadowOf(locationManager).simulateLocation(fix);
            runFor(1000);
        }
        // Read after the walk, so these values show what the SDK made of all three fixes.
        System.out.println("SDK: device at " + ManagerGeneral.getRalnoVoClient().getDeviceLatitude() + "," + ManagerGeneral.getRalnoVoClient().getDeviceLongitude());
        System.out.println("SDK: offers waiting to be shown: " + ManagerGeneral.getRalnoVoClient().getOffersReadyToBeShown().size());
        // Counts the requests the server recorded for the post_log call.
        System.out.println("Server: log entries received: " + server.received("post_log").size());
        server.stop();
    }

    // The SDK's replies arrive on the main looper.
    private static void runFor(long millis) throws InterruptedException {
        // A real-time deadline: the loop sleeps while other threads work and idles the main looper
        // every 10 ms so that whatever they posted gets run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // idle() runs every task now due on the main looper; without it, posted replies would
            // never run in this test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
