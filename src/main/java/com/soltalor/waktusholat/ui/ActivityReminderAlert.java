/*
 * Shows a full-screen alert for one prayer reminder. onCreate reads the alarm type from the
 * launching intent, picks the matching label and saved sound URI, and plays the sound through a
 * Ringtone or a MediaPlayer depending on the saved ring mode. It starts vibrating when the sound
 * cannot be heard. Fields hold the playing objects so stopAlarm can reach them later from back,
 * the hide button or onDestroy. Vibration runs on its own thread and ends only when keepVibrating
 * is cleared, and an interstitial ad requested at creation is shown on stop if it has loaded.
 */
package com.soltalor.waktusholat.ui;

import android.support.v7.app.AppCompatActivity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.RingMode;

import unnamed.PrayerAlarmType;
import unnamed.RingtonePrefs;
import unnamed.SettingPrefs;

public class ActivityReminderAlert extends AppCompatActivity {
    Context context;
    String alarmType;

    Button hideButton;
    TextView locationText;
    Vibrator vibrator;
    /**
     * Holds the URI actually used, which is overwritten with a default URI whenever a fallback is
     * taken.
     */
    Uri ringtoneUri;
    Ringtone ringtone;
    MediaPlayer mediaPlayer;
    private InterstitialAd interstitialAd;

    TextView reminderInfo;

    /**
     * Set when the preference for the chosen alarm type returns no URI; playback is then skipped
     * entirely, with no fallback to the default sounds.
     */
    boolean soundMissing = false;

    String location = "";
    RingMode ringMode;
    /**
     * Set only after every fallback in the chosen ring mode fails to produce a player, and it
     * forces vibration whatever the volume.
     */
    boolean soundFailed = false;

    /**
     * Written on the UI thread by stopAlarm and read by the vibration thread; volatile makes the
     * false visible to that loop, which then exits within about one second.
     */
    volatile boolean keepVibrating = true;

    /**
     * Each pass asks for a 500 ms buzz and then sleeps 1000 ms, so the phone buzzes for roughly
     * half of each second until keepVibrating is cleared. An interrupt is only printed, and the
     * loop carries on.
     */
    private void startVibration() {
        Thread vibrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (keepVibrating) {
                    vibrator.vibrate(500);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        vibrationThread.start();
    }

    /**
     * Reached from back, from the hide button and from onDestroy, so it can run more than once for
     * the same alert. The null checks cover the case where no player was created, for example when
     * the sound was missing or the other ring mode was used, and the player released by an earlier
     * call.
     */
    private void stopAlarm() {
        // Runs before the sound is stopped, and the ad appears only if its loading has finished.
        showAd();
        keepVibrating = false;
        if (ringtone != null) {
            ringtone.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Stops sound and vibration before the default back handling finishes the activity.
        stopAlarm();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_reminder_alert);

        // The ad is requested at the start, so it has the whole time the alert is shown to load
        // before stopAlarm tries to show it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        soundFailed = false;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (getIntent().getExtras() != null) {
            alarmType = getIntent().getStringExtra("alarmtype");
        }

        ringMode = SettingPrefs.getRingMode(this);

        locationText = (TextView) findViewById(R.id.txt_lokasi);
        reminderInfo = (TextView) findViewById(R.id.txt_reminder_info);
        hideButton = (Button) findViewById(R.id.btn_sembunyi);

        // With location use on, the stored city is shown as is. Otherwise only the text before the
        // first comma of the saved city name is shown: "Bandung, Jawa Barat" becomes "Bandung",
        // and a name without a comma is shown whole.
        location = SettingPrefs.getUseLocation(context) 
                ? SettingPrefs.getCity(context) 
                : SettingPrefs.getCityName(context).split(",")[0];
        locationText.setText(location);

        // Each branch compares against the enum constant's toString, so the extra must hold
        // exactly that text. The prayers proper get the reminder_sholat prefix, while imsyak,
        // terbit and every before-alarm get reminder_waktu. A value matching no branch leaves
        // ringtoneUri null with soundMissing false, so playback is still attempted.
        if (alarmType.equals(PrayerAlarmType.imsyakiyah.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_imsy));
            ringtoneUri = RingtonePrefs.getRingImsyak();
            if (RingtonePrefs.getRingImsyak() == null) {
                soundMissing = true;
            }

        } else if (alarmType.equals(PrayerAlarmType.subuh.toString())) {
            reminderInfo.setText(getString(R.string.reminder_sholat) + " " + getString(R.string.main_subuh));
            ringtoneUri = RingtonePrefs.getRingSubuh();
            if (RingtonePrefs.getRingSubuh() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.terbit.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_terbit));
            ringtoneUri = RingtonePrefs.getRingTerbit();
            if (RingtonePrefs.getRingTerbit() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.dzuhur.toString())) {
            reminderInfo.setText(getString(R.string.reminder_sholat) + " " + getString(R.string.main_dzuhur));
            ringtoneUri = RingtonePrefs.getRingDzuhur();
            if (RingtonePrefs.getRingDzuhur() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.ashar.toString())) {
            reminderInfo.setText(getString(R.string.reminder_sholat) + " " + getString(R.string.main_ashar));
            ringtoneUri = RingtonePrefs.getRingAshar();
            if (RingtonePrefs.getRingAshar() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.magrib.toString())) {
            reminderInfo.setText(getString(R.string.reminder_sholat) + " " + getString(R.string.main_magrib));
            ringtoneUri = RingtonePrefs.getRingMagrib();
            if (RingtonePrefs.getRingMagrib() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.isyak.toString())) {
            reminderInfo.setText(getString(R.string.reminder_sholat) + " " + getString(R.string.main_isyak));
            ringtoneUri = RingtonePrefs.getRingIsyak();
            if (RingtonePrefs.getRingIsyak() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.imsyakiyah_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_imsy_before));
            ringtoneUri = RingtonePrefs.getRingImsyakBefore();
            if (RingtonePrefs.getRingImsyakBefore() == null) {
                soundMissing = true;
            }

        } else if (alarmType.equals(PrayerAlarmType.subuh_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_subuh_before));
            ringtoneUri = RingtonePrefs.getRingSubuhBefore();
            if (RingtonePrefs.getRingSubuhBefore() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.terbit_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_terbit_before));
            ringtoneUri = RingtonePrefs.getRingTerbitBefore();
            if (RingtonePrefs.getRingTerbitBefore() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.dzuhur_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_dzuhur_before));
            ringtoneUri = RingtonePrefs.getRingDzuhurBefore();
            if (RingtonePrefs.getRingDzuhurBefore() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.ashar_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_ashar_before));
            ringtoneUri = RingtonePrefs.getRingAsharBefore();
            if (RingtonePrefs.getRingAsharBefore() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.magrib_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_magrib_before));
            ringtoneUri = RingtonePrefs.getRingMagribBefore();
            if (RingtonePrefs.getRingMagribBefore() == null) {
                soundMissing = true;
            }
        } else if (alarmType.equals(PrayerAlarmType.isyak_before.toString())) {
            reminderInfo.setText(getString(R.string.reminder_waktu) + " " + getString(R.string.main_isyak_before));
            ringtoneUri = RingtonePrefs.getRingIsyakBefore();
            if (RingtonePrefs.getRingIsyakBefore() == null) {
                soundMissing = true;
            }
        }

        // play reminder sound
        if (!soundMissing) {
            // Reached only when a URI was found. When soundMissing is set, nothing plays and
            // soundFailed stays false, so the vibration check below then depends only on the
            // stream volume.
            if (ringMode.equals(RingMode.RINGTONE)) {
                // Fallback order for ringtone mode is the saved URI, then the system default
                // ringtone, then the default alarm sound. Each step runs only if the previous
                // getRingtone returned null.
                ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                if (ringtone == null) {
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                    if (ringtone == null) {
                        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                        if (ringtone == null) {
                            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                        }
                    }
                }
                if (ringtone != null) {
                    ringtone.play();
                } else {
                    soundFailed = true;
                }
            } else if (ringMode.equals(RingMode.MEDIA_PLAYER)) {
                // Uses the same fallback chain as the ringtone branch, but through
                // MediaPlayer.create, which returns null when it cannot prepare the URI.
                mediaPlayer = MediaPlayer.create(this, ringtoneUri);
                if (mediaPlayer == null) {
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    mediaPlayer = MediaPlayer.create(this, ringtoneUri);
                    if (mediaPlayer == null) {
                        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        mediaPlayer = MediaPlayer.create(this, ringtoneUri);
                        if (mediaPlayer == null) {
                            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            mediaPlayer = MediaPlayer.create(this, ringtoneUri);
                        }
                    }
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                } else {
                    soundFailed = true;
                }
            }
        }

        // do vibrate
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Vibration starts when the stream the chosen mode plays on is muted, or when no player
        // could be built. The ring stream is checked for RINGTONE; any other ring mode checks the
        // music stream.
        if (ringMode.equals(RingMode.RINGTONE)) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0 || soundFailed) {
                startVibration();
            }
        } else {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 || soundFailed) {
                startVibration();
            }
        }

        // stopAlarm runs here and again from onDestroy after finish. The second call finds
        // mediaPlayer already null and keepVibrating already false.
        hideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopAlarm();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Covers the activity ending by any other route, so sound and vibration are stopped when
        // it is destroyed.
        stopAlarm();
        super.onDestroy();
    }
}
