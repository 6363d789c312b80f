package com.ralnovo.android.ralnovo_sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceRalnoVoLocationTest {

    @Test
    public void gpsFixReachesServiceListener() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceRalnoVoLocation service = Robolectric.buildService(ServiceRalnoVoLocation.class).create().get();
        final List<Location> received = new ArrayList<Location>();
        service.addRalnoVoLocationServiceEventListener(new ServiceRalnoVoLocation.RalnoVoLocationServiceEventListener() {
            @Override
            public void onLocationUpdate(Location location) {
                received.add(location);
            }
        });

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.0060);
        fix.setAccuracy(10);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(40.7128, received.get(0).getLatitude(), 1e-9);
    }
}
