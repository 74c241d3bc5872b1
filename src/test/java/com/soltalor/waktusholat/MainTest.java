/*
 * Checks the main screen for a stored manual location with the IMS method. It recomputes today's
 * and tomorrow's schedules itself and compares the labels and times of the seven rows. It then
 * checks the toolbar title, which joins the next prayer's label and the city, plus the next time
 * and the countdown. `TestSupport.next` picks the first time still ahead of the current clock.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import unnamed.PrayerDisplayUtils;
import unnamed.PrayerSchedule;

/** Job 1: the main screen for a stored manual location and a fixed method. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MainTest {

    @Test
    public void showsTodaysSevenRowsAndTheNextPrayerForTheManualLocation() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Eight idle steps let the schedule load and the list lay out before the rows are read.
        TestSupport.idle(8);

        PrayerSchedule today = TestSupport.bandungSchedule(0, CalculationMethodEnum.IMS);
        PrayerSchedule tomorrow = TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS);
        // The combined array puts today's times first, so indices 0 to 6 line up with the seven
        // rows.
        Calendar[] times = TestSupport.times(today, tomorrow);

        View root = main.getWindow().getDecorView();
        List<String[]> rows = TestSupport.rows(root, 0);
        assertEquals(7, rows.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(app.getString(TestSupport.LABELS[i]), rows.get(i)[0]);
            assertEquals(PrayerDisplayUtils.formatHourMinute(times[i]), rows.get(i)[1]);
        }

        // The next prayer: the first time still ahead, from tomorrow's schedule once today's Isya
        // has passed.
        int next = TestSupport.next(times, System.currentTimeMillis());
        String title = ((Toolbar) main.findViewById(R.id.app_bar)).getTitle().toString();
        // An index past 6 falls in tomorrow's times, and `% 7` turns it back into a label index.
        // For example, 8 % 7 = 1.
        assertEquals(app.getString(TestSupport.LABELS[next % 7]) + ", Bandung", title);
        assertEquals(Main.formatTime(times[next]), TestSupport.text(root, R.id.txt_jam_next));
        // The countdown must be exactly a minus sign followed by two digits each of hours, minutes
        // and seconds in parentheses.
        assertTrue(TestSupport.text(root, R.id.txt_jam_countdown).matches("-\\(\\d\\d:\\d\\d:\\d\\d\\)"));
    }
}
