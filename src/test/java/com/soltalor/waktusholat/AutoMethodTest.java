/*
 * Checks the AUTO calculation method on a device whose platform geocoder either throws or answers
 * an empty list, through the `FailingGeocoder` shadow. The first test places the stored location
 * in Istanbul and waits for the cached method to turn into MWL. It then compares the stored offset
 * table with the server's answer and the shown times with a schedule computed the same way. The
 * second test picks another date and checks that the list of subuh alarms stays the same. The
 * third test calls `LocationResolver` directly with the empty platform answer.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import unnamed.LocationResolver;
import unnamed.PrayerAlarmType;
import unnamed.PrayerDisplayUtils;
import unnamed.PrayerSchedule;
import unnamed.SettingPrefs;

/**
 * Job 4: with the AUTO method and no platform geocoder, the web geocoder names the country, which
 * picks the method and the offsets of the table fetched at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = AutoMethodTest.FailingGeocoder.class)
public class AutoMethodTest {

    /**
     * The rule gives each test a running server. `serverTable` reads the expected offset table
     * from its base URL.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void autoMethodTakesTheCountrysMethodAndFetchedOffsets() throws Exception {
        // `manualBandung` prepares a manual location with AUTO. The lines that follow replace its
        // zone, coordinates and name with Istanbul's.
        Application app = TestSupport.manualBandung(CalculationMethodEnum.AUTO);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        SettingPrefs.setLatitude(app, 41.0082f);
        SettingPrefs.setLongitude(app, 28.9784f);
        SettingPrefs.setCityName(app, "Istanbul, Türkiye");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The loop polls for at most 60 idle steps and stops early once the method resolves to
        // MWL. The four extra steps afterwards let the screen redraw with the result.
        for (int i = 0; i < 60 && SettingPrefs.getCalculationMethodCached(app) != CalculationMethodEnum.MWL; i++) {
            TestSupport.idle(1);
        }
        TestSupport.idle(4);

        // The stored table must match the server's body exactly, after trimming.
        assertEquals(serverTable(), prefs.getString("country_specific_offsets", null));
        assertEquals("TR", prefs.getString("country_code", null));
        assertEquals(CalculationMethodEnum.MWL, SettingPrefs.getCalculationMethodCached(app));
        // The coordinates are read back from settings, which store floats, so the expected
        // schedule uses the same rounded values the app used.
        UserLocation istanbul = new UserLocation("Istanbul", 0, SettingPrefs.getLongitude(app), SettingPrefs.getLatitude(app), "3");
        // The expected times are computed while `country_code` is still stored. The assertion
        // after it is removed shows that `PrayerSchedule` output depends on that key.
        List<String> expected = times(new PrayerSchedule(Calendar.getInstance(), istanbul, CalculationMethodEnum.MWL));
        List<String> shown = new ArrayList<>();
        // Column 1 of each row holds the shown time.
        for (String[] row : TestSupport.rows(main.getWindow().getDecorView(), 0)) {
            shown.add(row[1]);
        }
        assertEquals(expected, shown);
        // `commit()` writes synchronously, so the next computation already sees the key removed.
        // Its times then differ from those on screen.
        prefs.edit().remove("country_code").commit();
        assertNotEquals(times(new PrayerSchedule(Calendar.getInstance(), istanbul, CalculationMethodEnum.MWL)), shown);
    }

    @Test
    public void pickingADateUnderAutoShowsThatDayAndKeepsTheAlarmsOfToday() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.AUTO);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The test waits, for at most 60 steps, until a subuh alarm exists, and keeps that list to
        // compare with later.
        for (int i = 0; i < 60 && TestSupport.alarms(app, PrayerAlarmType.subuh).isEmpty(); i++) {
            TestSupport.idle(1);
        }
        List<Long> subuh = TestSupport.alarms(app, PrayerAlarmType.subuh);
        assertFalse(subuh.isEmpty());

        // `Calendar.MARCH` is zero-based (2), so this picks 31 March 2025. The picker argument is
        // null because only the date is used here.
        main.onDateSet(null, 2025, Calendar.MARCH, 31);
        // The loop waits until the shared `todayPrayers` has moved to the picked year.
        for (int i = 0; i < 60 && Main.todayPrayers.firstPrayerTime().get(Calendar.YEAR) != 2025; i++) {
            TestSupport.idle(1);
        }
        TestSupport.idle(4);
        assertEquals(31, Main.todayPrayers.firstPrayerTime().get(Calendar.DAY_OF_MONTH));
        // An unchanged list shows that viewing another date does not reschedule today's subuh
        // alarms.
        assertEquals(subuh, TestSupport.alarms(app, PrayerAlarmType.subuh));
    }

    @Test
    public void anEmptyPlatformAnswerAlsoFallsBackToTheWebGeocoder() {
        // The flag is static because Robolectric creates the shadow instances itself. The
        // `finally` resets it so that other tests get the throwing geocoder again.
        FailingGeocoder.answersNothing = true;
        try {
            assertEquals("TR", LocationResolver.resolveAddress(TestSupport.app(), 41.0082, 28.9784).getCountryCode());
        } finally {
            FailingGeocoder.answersNothing = false;
        }
    }

    /**
     * Each time is formatted the same way the screen formats it, so the lists compare as strings.
     */
    private static List<String> times(PrayerSchedule s) {
        List<String> out = new ArrayList<>();
        for (Calendar c : TestSupport.times(s)) {
            out.add(PrayerDisplayUtils.formatHourMinute(c));
        }
        return out;
    }

    /**
     * The table is fetched fresh from the server and trimmed, to match the form in which it is
     * stored.
     */
    private String serverTable() throws IOException {
        try (InputStream in = new URL(server.server.baseUrl() + "/offset.php").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** A device without a platform geocoding service, or one whose service answers nothing. */
    @Implements(Geocoder.class)
    public static class FailingGeocoder {
        /**
         * False by default, so `getFromLocation` throws and only the web geocoder can answer.
         */
        static boolean answersNothing;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // Returning an empty list covers the second fallback path, where the service works but
            // finds nothing.
            if (answersNothing) {
                return new ArrayList<>();
            }
            throw new IOException("Service not Available");
        }
    }
}
