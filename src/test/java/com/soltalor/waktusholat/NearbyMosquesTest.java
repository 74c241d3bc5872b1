/*
 * Checks the map screen's mosque search and detail panel against local HTTP servers. The Server
 * rule serves every request until it is stopped partway through the test. The test grants
 * location, starts MapsActivity and feeds it a GPS fix. It then reads the marker labels that the
 * map fragment lays out as text rows. Tapping a row opens the bottom panel, whose details load in
 * the background. The test then stops the rule's server to get the error path, and points the app
 * at a one-off server that answers with an error status.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltalor.waktusholat.ui.MapsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.SettingPrefs;

/** Job 16: a fix searches nearby mosques, a marker tap shows its details, errors show a message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class NearbyMosquesTest {

    /**
     * Before each test this starts a LocalServer on a free port and sets the system properties
     * that send the app's requests to it; after the test it stops the server and clears those
     * properties.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void aFixShowsNearbyMosquesAndATappedOneShowsItsDistanceAndTime() throws Exception {
        Application app = TestSupport.app();
        // The test grants both permissions and turns on location and the GPS provider before the
        // activity starts, so that the activity finds location usable when it asks for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The stored GPS coordinates equal the fix simulated below, so the stored position and the
        // new fix agree.
        SettingPrefs.setLatitudeGps(app, -6.1754);
        SettingPrefs.setLongitudeGps(app, 106.8272);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // This runs half a second of looper time so the activity and its map fragment finish their
        // startup work.
        TestSupport.idle(2);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.1754);
        fix.setLongitude(106.8272);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The shadow location manager hands this fix to whatever listeners the activity has
        // registered.
        shadowOf(locationManager).simulateLocation(fix);
        // The map fragment's view is a ScrollView, and its single child holds one header row
        // followed by one TextView per marker.
        ViewGroup map = (ViewGroup) ((ScrollView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        // The loop polls for up to 60 quarter-second steps, or 15 s of looper time, and stops as
        // soon as a row beyond the header exists.
        for (int i = 0; i < 60 && map.getChildCount() < 2; i++) {
            TestSupport.idle(1);
        }
        // Within the 2 km of the search, nearest first; the first row is the map's header.
        List<String> markers = new ArrayList<>();
        for (int i = 1; i < map.getChildCount(); i++) {
            markers.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Masjid Istiqlal", "Masjid Cut Meutia"), markers);

        View panel = maps.findViewById(R.id.rl_bottom);
        // Child 1 is the first marker, which is the nearest mosque.
        map.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Masjid Istiqlal", TestSupport.text(panel, R.id.txt_nama));
        // The address, distance and time arrive from a background request, so the loop waits until
        // the detail content becomes visible.
        for (int i = 0; i < 60 && maps.findViewById(R.id.rl_content_detail).getVisibility() != View.VISIBLE; i++) {
            TestSupport.idle(1);
        }
        assertEquals("Jl. Taman Wijaya Kusuma, Pasar Baru, Sawah Besar, Jakarta Pusat, Indonesia",
                TestSupport.text(panel, R.id.txt_alamat));
        // The distance is either whole metres or kilometres with one decimal, such as "850 m" or
        // "1.2 km"; the travel time is such as "1 min" or "12 mins".
        assertTrue(TestSupport.text(panel, R.id.txt_jarak).matches("\\d+ m|\\d+\\.\\d km"));
        assertTrue(TestSupport.text(panel, R.id.txt_estimasi).matches("\\d+ mins?"));

        // A tap on the map outside any marker row hides the panel again.
        map.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Stopping the rule's server makes the next detail request fail.
        server.server.stop();
        map.getChildAt(2).performClick();
        // The panel opens at once on the tap, before the request fails. The loop then waits up to
        // 15 s of looper time for the panel to close.
        assertEquals(View.VISIBLE, panel.getVisibility());
        for (int i = 0; i < 60 && panel.getVisibility() == View.VISIBLE; i++) {
            TestSupport.idle(1);
        }
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(app.getString(R.string.error_getdata), ShadowToast.getTextOfLatestToast());

        // A Distance Matrix error status comes with no rows, elements or addresses: dashes.
        HttpServer denied = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same 200 response, so the app sees a well-formed body that carries
        // no rows.
        denied.createContext("/", exchange -> {
            byte[] body = "{\"destination_addresses\":[],\"origin_addresses\":[],\"rows\":[],\"status\":\"REQUEST_DENIED\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        denied.start();
        // The server was bound to port 0, so the system picked a free port; it is read back here
        // to build the base URL the app uses.
        System.setProperty("maps.api.base", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + denied.getAddress().getPort());
        try {
            map.getChildAt(1).performClick();
            for (int i = 0; i < 60 && maps.findViewById(R.id.rl_content_detail).getVisibility() != View.VISIBLE; i++) {
                TestSupport.idle(1);
            }
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals("-", TestSupport.text(panel, R.id.txt_jarak));
            assertEquals("-", TestSupport.text(panel, R.id.txt_estimasi));
        } finally {
            // The finally block stops this server even when an assertion above fails.
            denied.stop(0);
        }
    }
}
