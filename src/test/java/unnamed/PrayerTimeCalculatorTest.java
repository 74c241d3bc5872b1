package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.soltalor.waktusholat.TestSupport;
import com.soltalor.waktusholat.model.AsrCalculationEnum;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One day's times through the app's own path (PrayerSchedule, which reads the stored Asr method,
 * corrections and country, then PrayerTimeCalculator and SolarTimeCalculator).
 *
 * Reference: adhan 4.4.6 (npm), Jakarta -6.2088, 106.8456, UTC+7, 2025-03-01, manual angles
 * Fajr 20 / Isha 18 (the IMS angles), no adjustments: Fajr 04:40, Sunrise 05:58, Dhuhr 12:05,
 * Asr 15:09, Maghrib 18:12, Isha 19:21; Hanafi Asr 16:22.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeCalculatorTest {

    private static final UserLocation JAKARTA = new UserLocation("Jakarta", 0, 106.8456, -6.2088, "7");

    /**
     * IMS adds the Indonesian ihtiyat of PrayerTimeCalculator.applyMethod (Fajr +2, Dhuhr +2,
     * Asr +2, Maghrib +3, Isha +2 minutes) and imsyak is Fajr - 10. Within a minute, since the
     * reference rounds seconds its own way (sunset sits on a rounding edge).
     */
    @Test
    public void imsTimesForJakartaAreAdhansPlusTheIndonesianOffsets() {
        TestSupport.app();
        PrayerSchedule day = new PrayerSchedule(date(2025, 3, 1), JAKARTA, CalculationMethodEnum.IMS);
        assertNear(4 * 60 + 32, day.firstPrayerAlarm());   // 04:40 + 2 - 10
        assertNear(4 * 60 + 42, day.firstPrayerTime());    // 04:40 + 2
        assertNear(5 * 60 + 58, day.secondPrayerTime());   // sunrise, no offset
        assertNear(12 * 60 + 7, day.thirdPrayerTime());    // 12:05 + 2
        assertNear(15 * 60 + 11, day.fourthPrayerTime());  // 15:09 + 2
        assertNear(18 * 60 + 15, day.fifthPrayerTime());   // 18:12 + 3
        assertNear(19 * 60 + 23, day.sixthPrayerTime());   // 19:21 + 2
    }

    @Test
    public void asrMethodCorrectionAndMakkahRamadanIshaMoveTheTimes() {
        Application app = TestSupport.app();
        long asr = minutes(new PrayerSchedule(date(2025, 3, 1), JAKARTA, CalculationMethodEnum.IMS).fourthPrayerTime());

        SettingPrefs.setAsrMethod(app, AsrCalculationEnum.HANAFI);
        assertNear(16 * 60 + 24, new PrayerSchedule(date(2025, 3, 1), JAKARTA, CalculationMethodEnum.IMS).fourthPrayerTime()); // 16:22 + 2
        SettingPrefs.setAsrMethod(app, AsrCalculationEnum.STANDARD);

        // The corrections screen's Asr value (PrayerCorrectionPrefs) shifts Asr by that many minutes.
        PrayerCorrectionPrefs.setAshar(5);
        assertEquals(asr + 5, minutes(new PrayerSchedule(date(2025, 3, 1), JAKARTA, CalculationMethodEnum.IMS).fourthPrayerTime()));
        PrayerCorrectionPrefs.setAshar(0);

        // Umm al-Qura in Saudi Arabia: Isha 90 minutes after Maghrib, 120 in Ramadan
        // (2025-03-01 is 1 Ramadan 1446, 2025-03-31 is 1 Shawwal).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("country_code", "SA").commit();
        assertEquals(120, ishaAfterMaghrib(date(2025, 3, 1)));
        assertEquals(90, ishaAfterMaghrib(date(2025, 3, 31)));
    }

    /** Berlin's Dhuhr is near 12:15 in winter (UTC+1) and 13:15 in summer (UTC+2), whatever today is. */
    @Test
    public void eachDateTakesItsOwnDaylightSavingOffset() {
        TestSupport.app();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        UserLocation berlin = new UserLocation("Berlin", 0, 13.405, 52.52, "1");
        assertEquals(12, new PrayerSchedule(date(2025, 1, 15), berlin, CalculationMethodEnum.MWL).thirdPrayerTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(13, new PrayerSchedule(date(2025, 7, 15), berlin, CalculationMethodEnum.MWL).thirdPrayerTime().get(Calendar.HOUR_OF_DAY));
    }

    private static long ishaAfterMaghrib(Calendar date) {
        PrayerSchedule day = new PrayerSchedule(date, JAKARTA, CalculationMethodEnum.MAKKAH);
        return minutes(day.sixthPrayerTime()) - minutes(day.fifthPrayerTime());
    }

    /** Whole minutes since the epoch (the times keep the milliseconds of the moment they were built). */
    private static long minutes(Calendar time) {
        return time.getTimeInMillis() / 60000;
    }

    private static void assertNear(int expectedMinuteOfDay, Calendar actual) {
        assertEquals(1, actual.get(Calendar.DAY_OF_MONTH));
        int minute = actual.get(Calendar.HOUR_OF_DAY) * 60 + actual.get(Calendar.MINUTE);
        assertEquals(expectedMinuteOfDay, minute, 1);
    }

    static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 9, 0, 0);
        return c;
    }
}
