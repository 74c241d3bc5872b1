/*
 * Checks Main's refresh button in location mode, starting each case from a stored fix in Bandung.
 * Whether a package named com.google.android.gms is installed decides the fused-provider path or
 * the GPSTracker path. After the click, the test starts the services the app asked for, simulates
 * a fix in Jakarta and waits. It then checks the stored coordinates, the city from the
 * JakartaGeocoder shadow and the recomputed times. Other cases turn location off, deny permission
 * or send no fix for 30 s, each of which must switch the app to manual mode and open
 * ManualActivity. The last test checks that a destroyed GPSTracker no longer registers a listener.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.system.GPSTracker;
import com.soltalor.waktusholat.ui.ManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.EventBus;
import unnamed.PrayerDisplayUtils;
import unnamed.PrayerSchedule;
import unnamed.SettingPrefs;

/** Job 5: Main's refresh button gets a fix (fused provider or GPSTracker) or falls back to manual. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = RefreshLocationTest.JakartaGeocoder.class)
public class RefreshLocationTest {

    /**
     * These coordinates differ from the stored Bandung fix, so the stored values show whether the
     * refresh took effect.
     */
    private static final double JAKARTA_LAT = -6.1754;
    private static final double JAKARTA_LNG = 106.8272;

    /**
     * TestSupport.app() sets the default zone to Asia/Jakarta before anything reads the time; the
     * field is initialised again for each test instance.
     */
    private final Application app = TestSupport.app();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void refreshWithPlayServicesStoresTheFusedFixAndRecomputes() throws Exception {
        refreshStoresTheFixRecomputesAndNamesTheCity(true);
    }

    @Test
    public void refreshWithoutPlayServicesStoresTheGpsTrackerFixAndRecomputes() throws Exception {
        refreshStoresTheFixRecomputesAndNamesTheCity(false);
    }

    @Test
    public void refreshSwitchesToManualWhenLocationIsOffPermissionIsDeniedOrNoFixComesIn30s() throws Exception {
        Main main = startWithStoredFix(true);
        // Case 1 turns the GPS provider off after Main has started, so the failure appears only
        // when the refresh is pressed.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.rl_refresh).performClick();
        assertSwitchedToManual();

        main = startWithStoredFix(true);
        // Case 2 revokes both location permissions on a fresh Main.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.rl_refresh).performClick();
        assertSwitchedToManual();

        // Case 3 takes the GPSTracker path and never simulates a fix.
        main = startWithStoredFix(false);
        main.findViewById(R.id.rl_refresh).performClick();
        TestSupport.startServices(app);
        // After 29 s of looper time the app is still in location mode. The next 2 s pass the 30 s
        // limit, at 31 s in total, so the fallback must have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(SettingPrefs.getUseLocation(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSwitchedToManual();
    }

    @Test
    public void aGpsTrackerDestroyedAfterItsFixNoLongerAnswersALaterRefresh() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is only created, never started, so this test runs without a refresh from
        // Main.
        ServiceController<GPSTracker> tracker = Robolectric.buildService(GPSTracker.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(JAKARTA_LAT);
        fix.setLongitude(JAKARTA_LNG);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling delivers the simulated fix to the tracker before the tracker is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        tracker.destroy();

        // The later refresh is sent as event 15 on the shared bus. A destroyed tracker must leave
        // the location manager with no registered listener.
        EventBus.getInstance().post(15);
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
    }

    private void refreshStoresTheFixRecomputesAndNamesTheCity(boolean playServices) throws Exception {
        Main main = startWithStoredFix(playServices);
        main.findViewById(R.id.rl_refresh).performClick();
        // The services that the click requested are started here, before the fix is simulated, so
        // their listeners exist when the fix arrives.
        TestSupport.startServices(app);
        TestSupport.idle(2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(JAKARTA_LAT);
        fix.setLongitude(JAKARTA_LNG);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The loop waits up to 40 quarter-second steps, or 10 s of looper time, for the geocoder's
        // city to be stored. One more second then lets the recomputed schedule reach the list.
        for (int i = 0; i < 40 && !"Jakarta".equals(SettingPrefs.getCity(app)); i++) {
            TestSupport.idle(1);
        }
        TestSupport.idle(4);

        // A tolerance of 1e-5 degrees is about 1.1 m of latitude.
        assertEquals(JAKARTA_LAT, SettingPrefs.getLatitudeGps(app), 1e-5);
        assertEquals(JAKARTA_LNG, SettingPrefs.getLongitudeGps(app), 1e-5);
        assertEquals("Jakarta", SettingPrefs.getCity(app));
        // The expected schedule is rebuilt from the stored coordinates with the IMS method, the
        // same way the app recomputes it.
        UserLocation at = new UserLocation(null, 0, SettingPrefs.getLongitudeGps(app), SettingPrefs.getLatitudeGps(app), "7");
        PrayerSchedule today = new PrayerSchedule(Calendar.getInstance(), at, CalculationMethodEnum.IMS);
        Calendar[] times = TestSupport.times(today);
        // The rows are read from page 0, which holds today; column 1 of each row holds the time.
        List<String[]> rows = TestSupport.rows(main.getWindow().getDecorView(), 0);
        for (int i = 0; i < 7; i++) {
            assertEquals(PrayerDisplayUtils.formatHourMinute(times[i]), rows.get(i)[1]);
        }
    }

    /** Main in location mode with a fix stored in Bandung, location on and granted. */
    private Main startWithStoredFix(boolean playServices) {
        SettingPrefs.setUseLocation(app, true);
        SettingPrefs.setCalculationMethod(app, CalculationMethodEnum.IMS);
        SettingPrefs.setLatitudeGps(app, TestSupport.BANDUNG_LAT);
        SettingPrefs.setLongitudeGps(app, TestSupport.BANDUNG_LNG);
        SettingPrefs.setCity(app, "Bandung");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Installing a package with that name is what selects the fused-provider path; removing it
        // selects the GPSTracker path.
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(gms);
        } else {
            shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        }
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idle(4);
        // Clearing the activities started during setup leaves assertSwitchedToManual seeing only
        // the activity that the refresh starts.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private void assertSwitchedToManual() {
        // A switch to manual needs both conditions: location mode is turned off and ManualActivity
        // is the next activity started.
        assertFalse(SettingPrefs.getUseLocation(app));
        assertEquals(ManualActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The platform geocoder names every place Jakarta. */
    @Implements(Geocoder.class)
    public static class JakartaGeocoder {
        /**
         * The shadow answers every coordinate with one Address whose locality is Jakarta, in a new
         * mutable list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Jakarta");
            return new ArrayList<>(Collections.singletonList(address));
        }
    }
}
