/*
 * Turns the device's orientation sensor into a qibla compass. onCreate reads the location from the
 * intent and asks QiblaCalculator for the bearing. onResume loads the compass correction and
 * registers for orientation updates, and onPause and onDestroy unregister. Each reading rotates
 * two images, one toward the qibla and one against the heading, animating from the angle left by
 * the previous reading. Accuracy reports recolour a status badge, and below medium accuracy they
 * open a calibration dialog that closes the screen if it is dismissed while accuracy is still low.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.app.AppCompatActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltalor.waktusholat.R;

import unnamed.PrayerCorrectionPrefs;
import unnamed.QiblaCalculator;

public class CompasActivity extends AppCompatActivity {
    TextView accuracyText;
    RelativeLayout statusLayout;
    private SensorManager sensorManager;
    /**
     * Hold the end angles of the last animations and serve as the start of the next, so the images
     * turn from where they stopped instead of from 0.
     */
    float previousRotation = 0;
    /**
     * No method in this class assigns it, and it is subtracted alongside magneticCorrection in
     * every angle.
     */
    float declination = 0;
    float previousRotationSecondary = 0;

    ImageView compassImage;
    ImageView compassImageSecondary;
    TextView correctionText;
    TextView kiblatText;
    TextView northText;
    ImageView backButton;
    RelativeLayout compassLayout;
    float magneticCorrection = 0;

    Handler handler;
    double qiblaAngle;

    double latitude;
    double longitude;

    /**
     * Holds the latest accuracy status from the sensor, which is compared against
     * SENSOR_STATUS_ACCURACY_MEDIUM to decide on calibration.
     */
    int accuracy = 0;
    /**
     * Prevents a second calibration dialog from stacking on the first. It is reset only when the
     * dialog is dismissed because accuracy recovered.
     */
    boolean calibrating = false;

    AlertDialog calibrationDialog;

    /**
     * Returns the clockwise angle from the current heading to the qibla bearing, wrapped into 0 up
     * to below 360. For example, with qibla 295, heading 300 gives -5, so the result is 360 - 300
     * + 295 = 355; heading 10 gives 285.
     */
    private double qiblaOffset(float heading) {
        if (qiblaAngle - heading < 0) {
            return 360 - heading + qiblaAngle;
        }
        return qiblaAngle - heading;
    }

    private void showCalibrationDialog() {
        if (calibrating) return;
        calibrating = true;

        calibrationDialog = new AlertDialog.Builder(this).create();
        calibrationDialog.setMessage(getString(R.string.compass_calibration));
        calibrationDialog.show();
        calibrationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by the user while accuracy is still below medium closes the compass.
                // The programmatic dismissal further down happens only once accuracy is medium or
                // better, so it leaves the screen open.
                if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                    finish();
                }
            }
        });
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int newAccuracy) {
            accuracy = newAccuracy;
            // Each case only posts the badge change through the handler, so the views are touched
            // on the thread that created the handler in onCreate.
            switch (newAccuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            accuracyText.setText("HIGH");
                            statusLayout.setBackgroundResource(R.drawable.rounded_green);

                        }
                    });

                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            accuracyText.setText("MEDIUM");
                            statusLayout.setBackgroundResource(R.drawable.rounded_yellow);

                        }
                    });
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            accuracyText.setText("LOW");
                            statusLayout.setBackgroundResource(R.drawable.rounded_red);

                        }
                    });

                    break;
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            accuracyText.setText("UNRELIABLE");
                            statusLayout.setBackgroundResource(R.drawable.rounded_red);

                        }
                    });

                    break;
                case SensorManager.SENSOR_STATUS_NO_CONTACT:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            accuracyText.setText("NO CONTACT");
                            statusLayout.setBackgroundResource(R.drawable.rounded_red);

                        }
                    });
            }
            // below medium accuracy the user is asked to calibrate
            if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                // NO_CONTACT, UNRELIABLE and LOW all count as below medium here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCalibrationDialog();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // calibrating is cleared only here, so after a recovery a later drop in
                        // accuracy can open a new dialog.
                        if (calibrationDialog != null) {
                            calibrationDialog.dismiss();
                            calibrating = false;
                        }
                    }
                });
            }
        }

        public void onSensorChanged(SensorEvent event) {
            // values[0] of the orientation sensor is the azimuth in degrees, and it is rounded to
            // whole degrees before every use below.
            float heading = Math.round(event.values[0]);

            northText.setText(String.valueOf((int) heading));
            // Worked case with no correction: qibla 295 and heading 10 give an offset of 285, so
            // the qibla image ends at -(360 - 285) = -75 degrees.
            RotateAnimation qiblaRotation = new RotateAnimation(previousRotation,
                    -(float) (360.0 - qiblaOffset(heading) - declination - magneticCorrection),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            qiblaRotation.setDuration(200);

            // Keeps the image at its end angle after the 200 ms animation; without it, the image
            // would return to its layout angle.
            qiblaRotation.setFillAfter(true);
            compassImage.startAnimation(qiblaRotation);

            // This image turns by minus the heading, for example -10 degrees for heading 10, so it
            // counter-rotates as the device turns.
            RotateAnimation northRotation = new RotateAnimation(previousRotationSecondary,
                    -(heading - declination - magneticCorrection),
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            northRotation.setDuration(200);
            northRotation.setFillAfter(true);
            compassImageSecondary.startAnimation(northRotation);

            // Recomputed with the same expressions as the animation targets, so the next reading
            // starts where this one ended.
            previousRotation = -(float) (360.0 - qiblaOffset(heading) - declination - magneticCorrection);
            previousRotationSecondary = -(heading - declination - magneticCorrection);

            // Shows 360 minus the offset, which lies between 1 and 360. When facing the qibla
            // exactly it reads 360, not 0; the earlier example shows 75.
            kiblatText.setText(String.valueOf((int) (360.0 - qiblaOffset(heading))));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compas);
        handler = new Handler();
        compassImage = (ImageView) findViewById(R.id.img_compass);
        compassImageSecondary = (ImageView) findViewById(R.id.img_compass2);

        correctionText = (TextView) findViewById(R.id.txt_compass_correction_value);
        kiblatText = (TextView) findViewById(R.id.txt_kiblat);
        northText = (TextView) findViewById(R.id.txt_utara);
        compassLayout = (RelativeLayout) findViewById(R.id.rl_compass);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_sensor_status);
        accuracyText = (TextView) findViewById(R.id.txt_accuracy);
        backButton=(ImageView)findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the compass opens the settings, and onResume reloads the correction on return,
        // so a changed value applies as soon as the user comes back.
        compassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
            }
        });

        // Without extras, latitude, longitude and qiblaAngle stay 0, so offsets are measured from
        // north. An absent single extra also reads as 0.
        if (getIntent().getExtras() != null) {
            latitude = getIntent().getFloatExtra("latitude", 0);
            longitude = getIntent().getFloatExtra("longitude", 0);
            QiblaCalculator qiblaCalculator = new QiblaCalculator(latitude, longitude);
            qiblaAngle = qiblaCalculator.getBearing();
        }

        sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
    }

    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
    }

    // The sensor stops while the screen is away; onResume registers it again.
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    protected void onResume() {
        super.onResume();
        magneticCorrection = PrayerCorrectionPrefs.getCompass();
        correctionText.setText(String.valueOf(magneticCorrection));
        // TYPE_ORIENTATION supplies the heading directly in degrees, and SENSOR_DELAY_UI sets how
        // often readings arrive.
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }
}
