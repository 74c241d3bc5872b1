/*
 * Checks the main screen's date features with a manual location in Bandung and the IMS method. The
 * date line must alternate between the Gregorian and Hijri forms, and the holiday and
 * remaining-days texts must match HijriCalendar.findNextHoliday. Page 1 of the pager must hold
 * tomorrow's schedule. A date picked in the dialog must fill page 0 with that day and page 1 with
 * the next day. dateLines samples the blinking line over real time, and assertRows compares seven
 * shown times with a computed schedule.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.HijriCalendar;
import unnamed.PrayerDisplayUtils;
import unnamed.PrayerSchedule;
import unnamed.TimeFormatUtils;

/** Jobs 1 (date line and holiday), 2 (tomorrow page) and 3 (date picker) of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ScheduleDatesTest {

    @Test
    public void dateLineAlternatesGregorianAndHijriAndShowsTheNextHoliday() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        View root = controller.get().getWindow().getDecorView();

        // The blink timer (event 18, every 3 s) swaps the date line between the two calendars.
        String gregorian = TimeFormatUtils.formatDate(Calendar.getInstance());
        String hijri = HijriCalendar.formatHijri(Calendar.getInstance());
        // The test samples until both forms have appeared, because only one form is visible at a
        // time.
        Set<String> shown = dateLines(root, gregorian, hijri);
        assertTrue(shown.toString(), shown.contains(gregorian) && shown.contains(hijri));

        // The map holds a string resource id under "holiday" and a day count under "remaining".
        Map<String, Integer> next = HijriCalendar.findNextHoliday(app, Calendar.getInstance());
        assertEquals(app.getString(next.get("holiday")), TestSupport.text(root, R.id.txt_holiday));
        int days = next.get("remaining");
        // A count of zero shows the "today" string; any other count shows the number, a space and
        // the days string, such as "12 " followed by that string.
        assertEquals(days == 0 ? app.getString(R.string.nav_remaining_today)
                : days + " " + app.getString(R.string.nav_remaining_days), TestSupport.text(root, R.id.txt_remaining));
        controller.destroy();
    }

    @Test
    public void swipingToPageOneShowsTomorrowsTimesAndDate() {
        TestSupport.manualBandung(CalculationMethodEnum.IMS);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        View root = controller.get().getWindow().getDecorView();
        TestSupport.idle(4);

        ((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The extra second lets page 1 bind its rows after the swipe, before they are read.
        TestSupport.idle(4);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertRows(TestSupport.bandungSchedule(tomorrow, CalculationMethodEnum.IMS), TestSupport.rows(root, 1));
        String line = TestSupport.text(root, R.id.txt_jadwal_hari);
        // The date line blinks, so either form of tomorrow's date is accepted.
        assertTrue(line, line.equals(TimeFormatUtils.formatDate(tomorrow)) || line.equals(HijriCalendar.formatHijri(tomorrow)));
        controller.destroy();
    }

    @Test
    public void pickingADateShowsThatDaysSchedules() {
        TestSupport.manualBandung(CalculationMethodEnum.IMS);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        View root = controller.get().getWindow().getDecorView();
        TestSupport.idle(4);

        root.findViewById(R.id.img_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is the 0-based constant MARCH, and the positive button applies the date.
        picker.updateDate(2025, Calendar.MARCH, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(4);

        // The picked day fills page 0 and the day after it fills page 1, which here crosses from
        // 31 March into 1 April.
        assertRows(TestSupport.bandungSchedule(date(2025, 3, 31), CalculationMethodEnum.IMS), TestSupport.rows(root, 0));
        assertRows(TestSupport.bandungSchedule(date(2025, 4, 1), CalculationMethodEnum.IMS), TestSupport.rows(root, 1));
        // 2025-03-31, a Monday, is 1 Shawwal 1446 (Indonesian and Umm al-Qura calendars).
        assertTrue(dateLines(root, "Ithnin, 1 Shawwal 1446H").contains("Ithnin, 1 Shawwal 1446H"));
        controller.destroy();
    }

    /**
     * The texts the date line shows while the main looper runs, until all wanted ones were seen
     * or 8 s of real time (the blink timer's pace) have passed.
     */
    private static Set<String> dateLines(View root, String... wanted) {
        Set<String> shown = new HashSet<>();
        // The limit is 8000 ms of real clock time, not looper time. Each idle(1) advances the
        // looper by 250 ms while sleeping only 20 ms of real time, so the loop takes many samples
        // before it ends or finds every wanted text.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && !shown.containsAll(Arrays.asList(wanted))) {
            TestSupport.idle(1);
            shown.add(TestSupport.text(root, R.id.txt_jadwal_hari));
        }
        return shown;
    }

    private static void assertRows(PrayerSchedule day, List<String[]> rows) {
        Calendar[] times = TestSupport.times(day);
        // The screen must show exactly seven rows, Imsyak to Isya, before each row is compared
        // with its time.
        assertEquals(7, rows.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(PrayerDisplayUtils.formatHourMinute(times[i]), rows.get(i)[1]);
        }
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so date(2025, 3, 31) sets March; the hour and minute are
        // left at the current time.
        c.set(year, month - 1, day);
        return c;
    }
}
