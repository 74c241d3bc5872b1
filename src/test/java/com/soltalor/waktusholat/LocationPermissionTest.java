/*
 * Checks the location permission flow when the app first starts. The explanation dialog appears,
 * and its OK produces a permission request with code 1000. The test then feeds the answer back
 * through `onRequestPermissionsResult`. A grant loads the schedule and turns location use on,
 * while a denial turns it off and opens `ManualActivity`.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.ui.ManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.PrayerDisplayUtils;
import unnamed.PrayerSchedule;
import unnamed.SettingPrefs;

/** Job 22: the location permission at first start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LocationPermissionTest {

    /**
     * Both fine and coarse location, in the order the result arrays below follow.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void theExplanationLeadsToTheRequestAndAGrantLoadsTheSchedule() {
        Application app = TestSupport.app();
        // The GPS provider is enabled while the permission is still not granted, so only the
        // permission stands in the way.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingPrefs.setCalculationMethod(app, CalculationMethodEnum.IMS);
        SettingPrefs.setLatitudeGps(app, TestSupport.BANDUNG_LAT);
        SettingPrefs.setLongitudeGps(app, TestSupport.BANDUNG_LNG);
        // The static schedules live for the whole process. Clearing them makes `Main` start as it
        // would in a new process.
        Main.todayPrayers = Main.tomorrowPrayers = null; // first start: a fresh process
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.PermissionsRequest request = pressOk(app, main);
        // Code 1000 is the value passed back into `onRequestPermissionsResult` below.
        assertEquals(1000, request.requestCode);

        TestSupport.idle(4);
        // No rows may appear while the request is unanswered.
        assertTrue(TestSupport.rows(main.getWindow().getDecorView(), 0).isEmpty()); // nothing loads while pending
        // The grant is recorded in the shadow before the callback, so permission checks made
        // inside it pass. A result of 0 is `PERMISSION_GRANTED` for both entries.
        shadowOf(app).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(1000, LOCATION, new int[]{0, 0});
        TestSupport.idle(4);
        PrayerSchedule today = TestSupport.bandungSchedule(0, CalculationMethodEnum.IMS);
        // The time in row 1 is compared with `firstPrayerTime()` of today's schedule.
        assertEquals(PrayerDisplayUtils.formatHourMinute(today.firstPrayerTime()),
                TestSupport.rows(main.getWindow().getDecorView(), 0).get(1)[1]);
        assertTrue(SettingPrefs.getUseLocation(app));
        // The platform geocoder names no place, so the title is the next prayer's label alone.
        int next = TestSupport.next(TestSupport.times(today, TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS)),
                System.currentTimeMillis());
        // `next` indexes today's and tomorrow's times laid end to end, and `% 7` maps it back to a
        // label. For example, index 9 gives 9 % 7 = 2, the third label.
        assertEquals(app.getString(TestSupport.LABELS[next % 7]), ((Toolbar) main.findViewById(R.id.app_bar)).getTitle().toString());
    }

    @Test
    public void aDenialSwitchesToManualLocation() {
        Application app = TestSupport.app();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        pressOk(app, main);
        // A result of −1 is `PERMISSION_DENIED` for both entries.
        main.onRequestPermissionsResult(1000, LOCATION, new int[]{-1, -1});
        assertFalse(SettingPrefs.getUseLocation(app));
        assertEquals(ManualActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Checks the explanation dialog, presses its OK and returns the permission request it made. */
    private static ShadowActivity.PermissionsRequest pressOk(Application app, Main main) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_location_des),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run, so the request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Only the fine permission is required to be in the request.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        return request;
    }
}
