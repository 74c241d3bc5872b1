/*
 * Drives the Qibla compass screen under Robolectric, using the application's shadow SensorManager
 * as state shared by every helper. The main screen's rl_compass tap starts CompasActivity only
 * after open has registered a magnetic-field sensor. The tests then push fake orientation events
 * and accuracy changes to the listeners the activity registered. Needle angles are read back from
 * the rotation animation each needle view holds, and one test checks that the listener goes away
 * on pause and returns on resume.
 */
package com.soltalor.waktusholat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.TestSupport;
import com.soltalor.waktusholat.model.CalculationMethodEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import unnamed.QiblaCalculator;

/** Job 15: the Qibla compass from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CompassTest {

    /**
     * A single orientation Sensor serves for registration, for building events and for accuracy
     * callbacks, so listeners always receive the very Sensor they registered for.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    @Test
    public void needlesAndReadoutsFollowTheHeadingTowardTheQiblaOfTheLocation() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.rl_compass).performClick();
        // With no magnetic-field sensor registered yet, the tap must start nothing, so no intent
        // is queued.
        assertNull(shadowOf(app).getNextStartedActivity()); // no magnetic sensor, no compass

        CompasActivity compass = open(app, main);
        // The bearing is computed independently of the activity and is only checked to be within
        // one degree of 295 for Bandung.
        double qibla = new QiblaCalculator(TestSupport.BANDUNG_LAT, TestSupport.BANDUNG_LNG).getBearing();
        assertEquals(295, qibla, 1);
        // values[0] is the azimuth, 10 degrees here, and the other two axes stay 0.
        sensorManager(app).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{10f, 0f, 0f}).build());
        View root = compass.getWindow().getDecorView();
        assertEquals("10", TestSupport.text(root, R.id.txt_utara));
        // The int cast truncates rather than rounds: with a bearing near 295 this is 360 - 285 =
        // 75, give or take the fractional part.
        assertEquals(String.valueOf((int) (360 - (qibla - 10))), TestSupport.text(root, R.id.txt_kiblat));
        // the qibla needle turns to qibla - heading (here about 75 degrees to the left), north to -heading
        assertEquals(qibla - 10 - 360, endAngle(compass, R.id.img_compass), 0.01);
        // The north needle turns to -heading, so 10 becomes -10, with no wrap into 0..360.
        assertEquals(-10f, endAngle(compass, R.id.img_compass2), 0.01);

        // Low accuracy both updates the txt_accuracy label and opens the calibration dialog.
        accuracy(app, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals("LOW", TestSupport.text(root, R.id.txt_accuracy));
        AlertDialog calibration = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(calibration.isShowing());
        assertEquals(app.getString(R.string.compass_calibration), shadowOf(calibration).getMessage().toString());
        // Going back to HIGH closes that same dialog and leaves the activity running.
        accuracy(app, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals("HIGH", TestSupport.text(root, R.id.txt_accuracy));
        assertFalse(calibration.isShowing());
        assertFalse(compass.isFinishing());
    }

    @Test
    public void closingTheCalibrationDialogWhileAccuracyIsLowClosesTheCompass() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        CompasActivity compass = open(app, Robolectric.buildActivity(Main.class).setup().get());
        accuracy(app, SensorManager.SENSOR_STATUS_UNRELIABLE);
        accuracy(app, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        // UNRELIABLE followed by LOW still yields a single dialog, so a second low report must not
        // stack another one.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // Cancelling, rather than confirming, while accuracy is still low is what finishes the
        // compass; the looper is idled so the posted cancel handling runs first.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compass.isFinishing());
    }

    @Test
    public void leavingTheCompassStopsTheSensorAndComingBackStartsItAgain() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        sensorManager(app).addSensor(orientation);
        // setup() runs the activity through resume, which is where the one listener is expected to
        // be registered.
        ActivityController<CompasActivity> compass = Robolectric.buildActivity(CompasActivity.class).setup();
        assertEquals(1, sensorManager(app).getListeners().size());
        compass.pause();
        assertTrue(sensorManager(app).getListeners().isEmpty());
        compass.resume();
        assertEquals(1, sensorManager(app).getListeners().size());
    }

    /** Gives the device a magnetic sensor and taps the compass on the main screen. */
    private CompasActivity open(Application app, Main main) {
        // The magnetic-field sensor gates the main screen's tap, while the orientation sensor is
        // the one whose events move the needles.
        sensorManager(app).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        sensorManager(app).addSensor(orientation);
        main.findViewById(R.id.rl_compass).performClick();
        // getNextStartedActivity removes the intent from the queue, and that same intent then
        // builds the activity, as a real launch would.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CompasActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CompasActivity.class, started).setup().get();
    }

    private static org.robolectric.shadows.ShadowSensorManager sensorManager(Application app) {
        // Every call returns the shadow of the same application SensorManager, so sensors and
        // listeners persist across helper calls within a test.
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    private void accuracy(Application app, int status) {
        // Each registered listener is called by hand, and the main looper is idled afterwards so
        // that any dialog shown or dismissed in response exists before the caller asserts.
        for (SensorEventListener listener : sensorManager(app).getListeners()) {
            listener.onAccuracyChanged(orientation, status);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float endAngle(CompasActivity compass, int needle) {
        // Reads the RotateAnimation's private target angle by reflection; it is the end of the
        // last rotation started, not the needle's current drawn angle.
        return (Float) ReflectionHelpers.getField(compass.findViewById(needle).getAnimation(), "mToDegrees");
    }
}
