/*
 * Opens the settings screen from the main screen's rl_setting and checks each control twice: what
 * it stores through SettingPrefs or PrayerCorrectionPrefs, and what that changes downstream. The
 * location toggle flips btn_setup_location's visibility. The compass bar stores an offset, and the
 * spinners change the Hijri date and the Asr time the schedule computes. The last steps check the
 * two buttons that leave the screen. Spinner selections go through select so their posted
 * listeners run before anything is asserted.
 */
package com.soltalor.waktusholat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.TestSupport;
import com.soltalor.waktusholat.model.AsrCalculationEnum;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.RingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import unnamed.HijriCalendar;
import unnamed.HijriDate;
import unnamed.PrayerCorrectionPrefs;
import unnamed.SettingPrefs;

/** Job 13: the settings screen (its service toggle is tested elsewhere). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsScreenTest {

    @Test
    public void eachSettingIsStoredAndChangesWhatTheAppComputes() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.rl_setting).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();

        ToggleButton location = (ToggleButton) settings.findViewById(R.id.tgl_lokasi);
        View setupLocation = settings.findViewById(R.id.btn_setup_location);
        // Unchecked at first because manualBandung stores a manual location.
        assertFalse(location.isChecked());
        // Checking stores true and hides the manual-location button; unchecking restores both.
        location.performClick();
        assertTrue(SettingPrefs.getUseLocation(app));
        assertEquals(View.GONE, setupLocation.getVisibility());
        location.performClick();
        assertFalse(SettingPrefs.getUseLocation(app));
        assertEquals(View.VISIBLE, setupLocation.getVisibility());

        ((SeekBar) settings.findViewById(R.id.seek_compass)).setProgress(45);
        // The bar is centred on 60: progress 45 is stored as 45 - 60 = -15.
        assertEquals(-15, PrayerCorrectionPrefs.getCompass());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Computed before the Hijri correction is selected, so it is the uncorrected date of
        // tomorrow.
        HijriDate hijriOfTomorrow = HijriCalendar.hijriDateOf(tomorrow, app);
        // Taken before HANAFI is stored, so it is the standard-Asr time to compare against.
        Calendar standardAsr = TestSupport.bandungSchedule(0, CalculationMethodEnum.MWL).fourthPrayerTime();
        // Position 2 is MWL, and position 1 is HANAFI in the Asr spinner and MEDIA_PLAYER in the
        // ring-mode spinner, as the asserts below require.
        select(settings, R.id.spn_calc_method, 2);
        select(settings, R.id.spn_asr_method, 1);
        select(settings, R.id.spn_ring_mode, 1);
        select(settings, R.id.spn_hijri_correction, 3);
        assertEquals(CalculationMethodEnum.MWL, SettingPrefs.getCalculationMethod(app));
        assertEquals(AsrCalculationEnum.HANAFI, SettingPrefs.getAsrMethod(app));
        assertEquals(RingMode.MEDIA_PLAYER, SettingPrefs.getRingMode(app));
        HijriDate hijriOfToday = HijriCalendar.hijriDateOf(Calendar.getInstance(), app);
        // Position 3 must amount to a one-day shift: today's corrected Hijri day and month equal
        // tomorrow's uncorrected ones. The year is not compared.
        assertEquals(hijriOfTomorrow.getDay(), hijriOfToday.getDay());
        assertEquals(hijriOfTomorrow.getMonth(), hijriOfToday.getMonth());
        // the schedule the app builds with the stored method now has the Hanafi (later) Asr
        assertTrue(TestSupport.bandungSchedule(0, SettingPrefs.getCalculationMethod(app)).fourthPrayerTime().after(standardAsr));

        settings.findViewById(R.id.btn_correction).performClick();
        assertEquals(SettingCorrectionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The setup button is visible again after the toggle was unchecked; it opens
        // ManualActivity and also finishes settings.
        setupLocation.performClick();
        assertEquals(ManualActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    private static void select(SettingActivity settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
