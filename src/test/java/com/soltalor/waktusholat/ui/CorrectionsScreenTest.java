/*
 * Checks that the five seek bars on the corrections screen, reached from settings, shift the
 * computed Bandung schedule by their minutes. Times are captured with times() before and after the
 * bars move and compared minute by minute. A fresh screen is then built from the same intent to
 * show that the stored values come back. Each bar uses progress 60 as zero, so 60 + m stands for m
 * minutes.
 */
package com.soltalor.waktusholat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.TestSupport;
import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import unnamed.PrayerSchedule;

/** Job 14: the five minute corrections shift the times the app computes. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionsScreenTest {

    /**
     * The order matches the minutes array below; sunrise has no bar.
     */
    private static final int[] SEEKS = {R.id.seek_fajr, R.id.seek_dzuhur, R.id.seek_ashar, R.id.seek_magrib, R.id.seek_isyak};

    @Test
    public void fiveCorrectionsShiftTheirPrayerTimes() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_correction).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        SettingCorrectionActivity screen = Robolectric.buildActivity(SettingCorrectionActivity.class, started).setup().get();

        long[] before = times();
        // Applied as progress 60 + m, so -10 becomes 50 and 5 becomes 65.
        int[] minutes = {5, -2, 3, 1, -10};
        for (int i = 0; i < 5; i++) {
            ((SeekBar) screen.findViewById(SEEKS[i])).setProgress(60 + minutes[i]);
        }
        assertEquals("-10 menit", TestSupport.text(screen.getWindow().getDecorView(), R.id.txt_isyak_correction));
        long[] after = times();
        // Six entries against five bars: the 0 at index 1 is sunrise, which must not move; every
        // other time must differ by exactly its minutes times 60000 ms.
        int[] shift = {5, 0, -2, 3, 1, -10}; // subuh, terbit, dzuhur, ashar, magrib, isyak
        for (int i = 0; i < 6; i++) {
            assertEquals(shift[i] * 60000L, after[i] - before[i]);
        }

        // Opened again, the bars and labels show the stored minutes.
        screen = Robolectric.buildActivity(SettingCorrectionActivity.class, started).setup().get();
        // The bars must come back at 60 + minutes, e.g. 50 for the isyak -10.
        for (int i = 0; i < 5; i++) {
            assertEquals(60 + minutes[i], ((SeekBar) screen.findViewById(SEEKS[i])).getProgress());
        }
        // A positive value shows no plus sign, unlike the "-10 menit" checked above.
        assertEquals("5 menit", TestSupport.text(screen.getWindow().getDecorView(), R.id.txt_fajr_correction));
    }

    private static long[] times() {
        // The schedule is rebuilt on every call so it reads whatever corrections are stored at
        // that moment.
        PrayerSchedule s = TestSupport.bandungSchedule(0, CalculationMethodEnum.IMS);
        Calendar[] c = {s.firstPrayerTime(), s.secondPrayerTime(), s.thirdPrayerTime(), s.fourthPrayerTime(),
                s.fifthPrayerTime(), s.sixthPrayerTime()};
        long[] t = new long[6];
        for (int i = 0; i < 6; i++) {
            // Integer division truncates to the whole minute, e.g. 90,500 ms becomes 60,000, so
            // the milliseconds each build carries cancel out of the before/after difference.
            t[i] = c[i].getTimeInMillis() / 60000 * 60000;
        }
        return t;
    }
}
