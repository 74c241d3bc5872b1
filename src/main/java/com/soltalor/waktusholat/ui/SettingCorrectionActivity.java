/*
 * Screen for per-prayer time corrections in minutes for Fajr, Dzuhur, Ashar, Magrib and Isyak.
 * onCreate binds five pairs of seek bar and label. It sets each seek bar to its stored correction
 * plus correctionOffset and writes the matching label, and only afterwards attaches the listeners,
 * so restoring values stores nothing. Each listener turns progress back into minutes, saves it in
 * PrayerCorrectionPrefs at once and refreshes its label from the stored value. All five pairs
 * follow the same pattern, so a change to the offset or the label format has to be made in each of
 * them.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.app.AppCompatActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltalor.waktusholat.R;

import unnamed.PrayerCorrectionPrefs;

public class SettingCorrectionActivity extends AppCompatActivity {
    /**
     * Application context taken in onCreate; the PrayerCorrectionPrefs calls here do not receive
     * it.
     */
    Context context;

    // Views
    TextView fajrInfo;
    TextView dzuhurInfo;
    TextView asharInfo;
    TextView magribInfo;
    TextView isyakInfo;
    SeekBar fajrSeek;
    SeekBar dzuhurSeek;
    SeekBar asharSeek;
    SeekBar magribSeek;
    SeekBar isyakSeek;
    ImageView backImage;

    // Offset between seek bar progress and the stored correction value
    int correctionOffset = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_correction);

        context = getApplicationContext();

        // Define views
        fajrInfo = (TextView) findViewById(R.id.txt_fajr_correction);
        dzuhurInfo = (TextView) findViewById(R.id.txt_dzuhur_correction);
        asharInfo = (TextView) findViewById(R.id.txt_ashar_correction);
        magribInfo = (TextView) findViewById(R.id.txt_magrib_correction);
        isyakInfo = (TextView) findViewById(R.id.txt_isyak_correction);
        fajrSeek = (SeekBar) findViewById(R.id.seek_fajr);
        dzuhurSeek = (SeekBar) findViewById(R.id.seek_dzuhur);
        asharSeek = (SeekBar) findViewById(R.id.seek_ashar);
        magribSeek = (SeekBar) findViewById(R.id.seek_magrib);
        isyakSeek = (SeekBar) findViewById(R.id.seek_isyak);
        backImage = (ImageView) findViewById(R.id.img_back);

        // Define listeners
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Set views values
        fajrSeek.setProgress(PrayerCorrectionPrefs.getFajr()
                + correctionOffset);
        // Each label shows the stored value followed by the localised minute unit.
        fajrInfo.setText(PrayerCorrectionPrefs.getFajr() +
                " " + getString(R.string.setting_correction_minute));
        dzuhurSeek.setProgress(PrayerCorrectionPrefs.getDzuhur()
                + correctionOffset);
        dzuhurInfo.setText(PrayerCorrectionPrefs.getDzuhur() +
        " " + getString(R.string.setting_correction_minute));
        asharSeek.setProgress(PrayerCorrectionPrefs.getAshar()
                + correctionOffset);
        asharInfo.setText(PrayerCorrectionPrefs.getAshar() +
                " " + getString(R.string.setting_correction_minute));
        magribSeek.setProgress(PrayerCorrectionPrefs.getMagrib()
                + correctionOffset);
        magribInfo.setText(PrayerCorrectionPrefs.getMagrib() +
                " " + getString(R.string.setting_correction_minute));
        isyakSeek.setProgress(PrayerCorrectionPrefs.getIsyak()
                + correctionOffset);
        isyakInfo.setText(PrayerCorrectionPrefs.getIsyak() +
                " " + getString(R.string.setting_correction_minute));
        // Listeners are attached only after all initial progress values are set, so
        // onProgressChanged does not fire during setup and re-save them.
        fajrSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Subtracting the offset gives minutes; for example, progress 62 stores 2.
                // fromUser is ignored, so changes made in code are stored too.
                PrayerCorrectionPrefs.setFajr(Integer.valueOf(
                        progress - correctionOffset));
                // Re-reading the preference keeps the label equal to what was actually stored.
                fajrInfo.setText(PrayerCorrectionPrefs.getFajr()
                        + " " + getString(R.string.setting_correction_minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Same conversion as for Fajr: progress minus 60 is saved as the Dzuhur correction and
        // shown in its label.
        dzuhurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PrayerCorrectionPrefs.setDzuhur(Integer.valueOf(
                        progress - correctionOffset));
                dzuhurInfo.setText(PrayerCorrectionPrefs.getDzuhur()
                        + " " + getString(R.string.setting_correction_minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Same conversion for Ashar: progress minus 60 is stored, then the label is refreshed from
        // the stored value.
        asharSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PrayerCorrectionPrefs.setAshar(Integer.valueOf(
                        progress - correctionOffset));
                asharInfo.setText(PrayerCorrectionPrefs.getAshar()
                        + " " + getString(R.string.setting_correction_minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Same conversion for Magrib: progress minus 60 is stored, then the label is refreshed
        // from the stored value.
        magribSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PrayerCorrectionPrefs.setMagrib(Integer.valueOf(
                        progress - correctionOffset));
                magribInfo.setText(PrayerCorrectionPrefs.getMagrib()
                        + " " + getString(R.string.setting_correction_minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Same conversion for Isyak: progress minus 60 is stored, then the label is refreshed from
        // the stored value.
        isyakSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PrayerCorrectionPrefs.setIsyak(Integer.valueOf(
                        progress - correctionOffset));
                isyakInfo.setText(PrayerCorrectionPrefs.getIsyak()
                        + " " + getString(R.string.setting_correction_minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }
}
