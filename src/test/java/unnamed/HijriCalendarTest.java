package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Map;

/**
 * References: published month starts. 1 Ramadan 1446 = 2025-03-01 and 1 Shawwal 1446 = 2025-03-31
 * (Indonesian government and Umm al-Qura); 1 Muharram 1447 = 2025-06-26 (Umm al-Qura; Indonesia's
 * holiday fell a day later); 1 Ramadan 1447 = 2026-02-19 and 1 Shawwal 1447 = 2026-03-20
 * (Indonesian calendar); 1 Rajab 1439 = 2018-03-19 (Indonesia's Isra Mi'raj, 27 Rajab, was
 * 2018-04-14) and 1 Ramadan 1444 = 2023-03-23 with Eid al-Fitr on 2023-04-21 (Saudi Arabia). The
 * 2018 and 2023 cases rest on crescents after new moons at 356.9 and 0.8 degrees longitude
 * (astronomy-engine 2.1.19: 2018-03-17 13:12 UT, 2023-03-21 17:24 UT), where the moon's and the
 * sun's longitudes straddle 0 and MoonCalc's crescent elongation must wrap. 2024-07-06 is 29
 * Dhulhijja 1445, the year's last day (Indonesia: Idul Adha 1445 = 2024-06-17, 1 Muharram 1446 =
 * 2024-07-07).
 */
@RunWith(RobolectricTestRunner.class)
public class HijriCalendarTest {

    @Test
    public void hijriDayMonthAndYearAcrossMonthStarts() {
        Application app = TestSupport.app();
        int[][] cases = {
                // Gregorian y, m, d -> Hijri y, m, d
                {2025, 3, 1, 1446, 9, 1},
                {2025, 3, 30, 1446, 9, 30},
                {2025, 3, 31, 1446, 10, 1},
                {2025, 6, 26, 1447, 1, 1},
                {2026, 2, 19, 1447, 9, 1},
                {2026, 3, 19, 1447, 9, 29},
                {2026, 3, 20, 1447, 10, 1},
                {2018, 3, 19, 1439, 7, 1},
                {2023, 4, 20, 1444, 9, 29},
                {2024, 7, 6, 1445, 12, 29},
        };
        for (int[] c : cases) {
            HijriCalendar h = HijriCalendar.fromCalendar(PrayerTimeCalculatorTest.date(c[0], c[1], c[2]), app);
            String at = c[0] + "-" + c[1] + "-" + c[2];
            assertEquals(at, c[3], h.getYear());
            assertEquals(at, c[4], h.getMonth());
            assertEquals(at, c[5], h.getDay());
        }
    }

    @Test
    public void nextHolidayAndDaysLeftAndTheManualCorrection() {
        Application app = TestSupport.app();
        assertHoliday(app, 2025, 3, 1, R.string.sp_start_of_holy_month, 0);   // 1 Ramadan itself
        assertHoliday(app, 2025, 3, 2, R.string.sp_lailatul_qadr, 25);       // 27 Ramadan = 03-27
        assertHoliday(app, 2025, 6, 20, R.string.sp_new_year, 6);            // 1 Muharram = 06-26
        assertHoliday(app, 2026, 3, 18, R.string.sp_eid_fitri, 2);           // 1 Shawwal = 03-20
        assertHoliday(app, 2027, 1, 6, R.string.sp_nisfu_syaban, 16);        // 14 Sya'ban = 01-22
        assertHoliday(app, 2025, 9, 10, R.string.sp_lailatul_raghaib, 107);  // Friday 6 Rajab = 12-26

        // The Hijri correction setting (+1 day) reads 2025-02-28 as 1 Ramadan, and leaves the
        // caller's date where it was.
        SettingPrefs.setManualCorrection(app, 1);
        Calendar feb28 = PrayerTimeCalculatorTest.date(2025, 2, 28);
        HijriDate corrected = HijriCalendar.hijriDateOf(feb28, app);
        assertEquals(9, corrected.getMonth());
        assertEquals(1, corrected.getDay());
        assertEquals(28, feb28.get(Calendar.DAY_OF_MONTH));
    }

    private static void assertHoliday(Application app, int y, int m, int d, int holiday, int remaining) {
        Map<String, Integer> next = HijriCalendar.findNextHoliday(app, PrayerTimeCalculatorTest.date(y, m, d));
        assertEquals(app.getString(holiday), app.getString(next.get("holiday")));
        assertEquals(remaining, (int) next.get("remaining"));
    }
}
