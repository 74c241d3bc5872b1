/*
 * Settings screen that loads stored preferences into two toggles, a compass seek bar and four
 * spinners, then writes each user change straight back to SettingPrefs or PrayerCorrectionPrefs as
 * it happens, with no separate save step. onCreate binds the views and fills the spinner label
 * lists. It then sets each widget from its stored value before attaching that widget's listener,
 * so toggles and the seek bar do not write anything while the screen is being restored. The
 * private to...Index and indexTo... helpers translate between stored enums or numbers and spinner
 * positions, and they depend on the label lists being filled in the same order. Switching the
 * background service on or off also starts the service or cancels its alarm.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.app.AppCompatActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.AsrCalculationEnum;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.RingMode;
import com.soltalor.waktusholat.system.service.AlarmBGService;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import unnamed.AlarmScheduler;
import unnamed.EventBus;
import unnamed.PrayerCorrectionPrefs;
import unnamed.SettingPrefs;

public class SettingActivity extends AppCompatActivity {
    /**
     * Application context captured in onCreate; it backs the spinner adapters and most preference
     * calls, and it outlives this activity.
     */
    Context context;

    // Views
    ToggleButton locationToggle;
    ToggleButton serviceToggle;
    Button setupLocationButton;
    Button correctionButton;
    ImageView backImage;
    SeekBar compassSeek;
    TextView compassInfo;
    Spinner calcMethodSpinner;
    Spinner asrMethodSpinner;
    Spinner ringModeSpinner;
    Spinner hijriCorrectionSpinner;

    // Offset between seek bar progress and the stored correction value
    int correctionOffset = 60;

    // Location
    String location;
    float latitude = 0f;
    float longitude = 0f;
    float timezone = 0f;

    // Spinners
    List<String> calcMethodLabels = new ArrayList<>();
    List<String> asrMethodLabels = new ArrayList<>();
    List<String> ringModeLabels = new ArrayList<>();
    /**
     * Hijri day corrections kept as strings for display; a selected entry is parsed back to an
     * int, and toHijriCorrectionIndex assumes this exact order from "-2" to "2".
     */
    List<String> hijriCorrectionValues = new ArrayList<>();
    ArrayAdapter<String> calcMethodAdapter;
    ArrayAdapter<String> asrMethodAdapter;
    ArrayAdapter<String> ringModeAdapter;
    ArrayAdapter<String> hijriCorrectionAdapter;

    /**
     * STANDARD is position 0 and every other value maps to 1, matching the order in which
     * asrMethodLabels is filled in onCreate; indexToAsrMethod is the reverse mapping.
     */
    private int toAsrMethodIndex(AsrCalculationEnum asrMethod) {
        if (asrMethod.equals(AsrCalculationEnum.STANDARD)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Positions follow the order in which calcMethodLabels is filled in onCreate, so adding a
     * method means changing that list, this chain and indexToCalcMethod together. Any value not
     * listed falls back to 0, the automatic choice.
     */
    private int toCalcMethodIndex(CalculationMethodEnum calcMethod) {
        if (calcMethod.equals(CalculationMethodEnum.AUTO)) {
            return 0;
        } else if (calcMethod.equals(CalculationMethodEnum.IMS)) {
            return 1;
        } else if (calcMethod.equals(CalculationMethodEnum.MWL)) {
            return 2;
        } else if (calcMethod.equals(CalculationMethodEnum.ISNA)) {
            return 3;
        } else if (calcMethod.equals(CalculationMethodEnum.EGYPT)) {
            return 4;
        } else if (calcMethod.equals(CalculationMethodEnum.MAKKAH)) {
            return 5;
        } else if (calcMethod.equals(CalculationMethodEnum.KARACHI)) {
            return 6;
        } else if (calcMethod.equals(CalculationMethodEnum.UOIF)) {
            return 7;
        } else if (calcMethod.equals(CalculationMethodEnum.TEHRAN)) {
            return 8;
        } else if (calcMethod.equals(CalculationMethodEnum.JAFARI)) {
            return 9;
        } else if (calcMethod.equals(CalculationMethodEnum.QATAR)) {
            return 10;
        } else {
            return 0; // Default AUTO
        }
    }

    /**
     * RINGTONE is position 0; any other mode, the media player included, shows as position 1.
     */
    private int toRingModeIndex(RingMode ringMode) {
        if (ringMode.equals(RingMode.RINGTONE)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The position is the day offset plus 2, matching hijriCorrectionValues: for example, -1 gives
     * 1, which is the entry "-1". Values outside -2..2 select the "0" entry at position 2.
     */
    private int toHijriCorrectionIndex(int correction) {
        switch (correction) {
            case -2:
                return 0;
            case -1:
                return 1;
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
                return 4;
            default:
                return 2; // Default 0
        }
    }

    /**
     * Reverse of toCalcMethodIndex; a position above 10 cannot come from the eleven-entry list,
     * but it would still yield AUTO.
     */
    private CalculationMethodEnum indexToCalcMethod(int index) {
        switch (index) {
            case 0:
                return CalculationMethodEnum.AUTO;
            case 1:
                return CalculationMethodEnum.IMS;
            case 2:
                return CalculationMethodEnum.MWL;
            case 3:
                return CalculationMethodEnum.ISNA;
            case 4:
                return CalculationMethodEnum.EGYPT;
            case 5:
                return CalculationMethodEnum.MAKKAH;
            case 6:
                return CalculationMethodEnum.KARACHI;
            case 7:
                return CalculationMethodEnum.UOIF;
            case 8:
                return CalculationMethodEnum.TEHRAN;
            case 9:
                return CalculationMethodEnum.JAFARI;
            case 10:
                return CalculationMethodEnum.QATAR;
            default:
                return CalculationMethodEnum.AUTO; // Default AUTO
        }
    }

    /**
     * Position 0 gives STANDARD; any other position gives HANAFI.
     */
    private AsrCalculationEnum indexToAsrMethod(int index) {
        if (index == 0) {
            return AsrCalculationEnum.STANDARD;
        } else {
            return AsrCalculationEnum.HANAFI;
        }
    }

    /**
     * Position 0 gives the ringtone mode; any other position gives the media player.
     */
    private RingMode indexToRingMode(int index) {
        if (index == 0) {
            return RingMode.RINGTONE;
        } else {
            return RingMode.MEDIA_PLAYER;
        }
    }

    private void showSetupLocationButton() {
        setupLocationButton.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    private void hideSetupLocationButton() {
        setupLocationButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = getApplicationContext();

        // Define views
        locationToggle = (ToggleButton) findViewById(R.id.tgl_lokasi);
        serviceToggle = (ToggleButton) findViewById(R.id.tgl_service);
        setupLocationButton = (Button) findViewById(R.id.btn_setup_location);
        correctionButton = (Button) findViewById(R.id.btn_correction);
        compassInfo = (TextView) findViewById(R.id.txt_compass_correction_info);
        compassSeek = (SeekBar) findViewById(R.id.seek_compass);
        backImage = (ImageView) findViewById(R.id.img_back);
        calcMethodSpinner = (Spinner) findViewById(R.id.spn_calc_method);
        asrMethodSpinner = (Spinner) findViewById(R.id.spn_asr_method);
        ringModeSpinner = (Spinner) findViewById(R.id.spn_ring_mode);
        hijriCorrectionSpinner = (Spinner) findViewById(R.id.spn_hijri_correction);

        // Define listeners
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Set arrays data
        calcMethodLabels.add(getString(R.string.setting_method_auto));
        calcMethodLabels.add(getString(R.string.setting_method_ims));
        calcMethodLabels.add(getString(R.string.setting_method_mwl));
        calcMethodLabels.add(getString(R.string.setting_method_isna));
        calcMethodLabels.add(getString(R.string.setting_method_egypt));
        calcMethodLabels.add(getString(R.string.setting_method_makkah));
        calcMethodLabels.add(getString(R.string.setting_method_karachi));
        calcMethodLabels.add(getString(R.string.setting_method_uoif));
        calcMethodLabels.add(getString(R.string.setting_method_tehran));
        calcMethodLabels.add(getString(R.string.setting_method_jafari));
        calcMethodLabels.add(getString(R.string.setting_method_qatar));
        asrMethodLabels.add(getString(R.string.setting_asr_calculation_standard));
        asrMethodLabels.add(getString(R.string.setting_asr_calculation_hanafi));
        ringModeLabels.add(getString(R.string.setting_ring_ringtone));
        ringModeLabels.add(getString(R.string.setting_ring_media));
        hijriCorrectionValues.add("-2");
        hijriCorrectionValues.add("-1");
        hijriCorrectionValues.add("0");
        hijriCorrectionValues.add("1");
        hijriCorrectionValues.add("2");
        // All four spinners share the spinner_item row layout.
        calcMethodAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, calcMethodLabels);
        asrMethodAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, asrMethodLabels);
        ringModeAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, ringModeLabels);
        hijriCorrectionAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_item, hijriCorrectionValues);
        calcMethodSpinner.setAdapter(calcMethodAdapter);
        asrMethodSpinner.setAdapter(asrMethodAdapter);
        ringModeSpinner.setAdapter(ringModeAdapter);
        hijriCorrectionSpinner.setAdapter(hijriCorrectionAdapter);

        // Set views values
        if (SettingPrefs.getUseLocation(context)) {
            hideSetupLocationButton();
        } else {
            showSetupLocationButton();
        }

        location = SettingPrefs.getCityName(context);
        latitude = SettingPrefs.getLatitude(context);
        longitude = SettingPrefs.getLongitude(context);
        // No zone is stored with the location; like Main, the device's raw offset is used, in hours.
        timezone = TimeZone.getDefault().getRawOffset() / 3600000f;

        // The toggle is set before its listener is attached, so restoring the stored state does
        // not write it back.
        locationToggle.setChecked(SettingPrefs.getUseLocation(context));
        locationToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked
                    ) {
                        SettingPrefs.setUseLocation(context, isChecked);
                        if (isChecked) {
                            hideSetupLocationButton();
                        } else {
                            showSetupLocationButton();
                        }
                    }
                }
        );

        serviceToggle.setChecked(SettingPrefs.getUseBgService(context));
        serviceToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isBgServiceActive) {
                        // The preference is written first, then the service and its alarm are
                        // brought in line with it.
                        SettingPrefs.setUseBgService(context, isBgServiceActive);
                        if (isBgServiceActive) {
                            // Enabling starts AlarmBGService at once and replaces any pending
                            // service alarm by cancelling it before scheduling a new one.
                            Intent serviceIntent = new Intent(
                                SettingActivity.this, AlarmBGService.class);
                            startService(serviceIntent);
                            AlarmScheduler.cancelServiceAlarm();
                            AlarmScheduler.scheduleServiceAlarm();
                        } else {
                            // Disabling posts event code 19 on the shared EventBus and cancels the
                            // service alarm; no stopService call is made here.
                            EventBus.getInstance().post(19);
                            AlarmScheduler.cancelServiceAlarm();
                        }
                    }
                }
        );

        // Progress is the stored compass correction plus correctionOffset (60), so a stored -5
        // shows at progress 55 and progress 0 stands for -60. The progress is set before the
        // listener is attached, so this does not re-save it.
        compassSeek.setProgress(PrayerCorrectionPrefs.getCompass()
                + correctionOffset);
        compassInfo.setText(PrayerCorrectionPrefs.getCompass() +
                " " + getString(R.string.setting_degree));
        compassSeek.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Every progress change, whether from the user or not, is converted back
                        // by subtracting 60 and stored at once; for example, progress 75 stores
                        // 15. The label then re-reads the stored value and adds the degree unit.
                        PrayerCorrectionPrefs.setCompass(Integer.valueOf(
                            progress - correctionOffset));
                        compassInfo.setText(PrayerCorrectionPrefs.getCompass()
                                + " " + getString(R.string.setting_degree));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                }
        );

        setupLocationButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The manual location screen replaces this one: finish() removes the
                        // settings screen from the back stack, unlike the correction button below.
                        Intent locationIntent = new Intent(
                            getBaseContext(), ManualActivity.class);
                        startActivity(locationIntent);
                        finish();
                    }
                }
        );

        correctionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The correction screen opens on top without finishing this one, so going
                        // back returns here.
                        Intent correctionIntent = new Intent(
                                getBaseContext(), SettingCorrectionActivity.class);
                        startActivity(correctionIntent);
                    }
                }
        );

        // Set spinners listeners
        calcMethodSpinner.setSelection(
                toCalcMethodIndex(SettingPrefs.getCalculationMethod(this)));
        calcMethodSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each selection is saved immediately; there is no confirm step.
                SettingPrefs.setCalculationMethod(SettingActivity.this,
                        indexToCalcMethod(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        asrMethodSpinner.setSelection(
                toAsrMethodIndex(SettingPrefs.getAsrMethod(this)));
        asrMethodSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        SettingPrefs.setAsrMethod(SettingActivity.this,
                                indexToAsrMethod(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
        });
        ringModeSpinner.setSelection(
                toRingModeIndex(SettingPrefs.getRingMode(this)));
        ringModeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        SettingPrefs.setRingMode(SettingActivity.this,
                                indexToRingMode(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
        hijriCorrectionSpinner.setSelection(
                toHijriCorrectionIndex(SettingPrefs.getManualCorrection(context)));
        hijriCorrectionSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The chosen string, for example "-1", is parsed back to an int before it
                        // is stored, so the list entries must stay valid integers.
                        SettingPrefs.setManualCorrection(context,
                            Integer.valueOf(hijriCorrectionValues.get(position)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
    }
}
