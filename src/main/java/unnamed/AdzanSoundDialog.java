/*
 * Lets the user choose how a single prayer-time reminder sounds: turn it off, pick a ringtone from
 * the system picker, use no sound, or go back to the default sound. onViewCreated reads the
 * schedule type and the "besok" flag from the fragment arguments, shows the current setting and
 * wires the four buttons. Each handler writes the choice into RingtonePrefs or AlarmSettings and
 * then either cancels the matching reminder or calls applyAlarmSetting to enable and reschedule
 * it. Every path that completes finishes the host activity. applyAlarmSetting reads
 * Main.todayPrayers and Main.tomorrowPrayers, so both must be loaded before any button other than
 * off is used.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.JadwalType;

import java.util.Calendar;

public class AdzanSoundDialog extends Fragment {

    private String logTag = AdzanSoundDialog.class.getName();

    TextView defaultSoundLabel;
    Button offButton, changeButton, noSoundButton, adzanButton;
    /**
     * Set from the "jadwaltype" argument in onViewCreated. Every handler branches on it, and any
     * value not matched earlier falls into the isyak branch.
     */
    JadwalType scheduleType;
    /**
     * Set from the "besok" argument. When true, applyAlarmSetting uses tomorrow's schedule no
     * matter what the clock says.
     */
    boolean tomorrow = false;

    /**
     * Turns the reminder for scheduleType on and arms it at the next occurrence of that slot's
     * time. Every branch except imsyakiyah cancels the pending reminder of its type before
     * scheduling, and every branch ends by storing the enabled flag as true. Called after a
     * ringtone is picked and from the no-sound and default buttons.
     */
    private void applyAlarmSetting() {
        if (scheduleType.equals(JadwalType.imsyakiyah)) {
            // Picks tomorrow's schedule when the tomorrow flag is set or today's time for this
            // slot has already passed. For example, at 05:30 with today's first alarm at 04:20,
            // the current millis exceed the alarm's, so Main.tomorrowPrayers is used; at 03:00
            // today's is kept.
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.firstPrayerAlarm().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.firstPrayerAlarm(), PrayerAlarmType.imsyakiyah);
            AlarmSettings.setImsyakAlarm(true);
        } else if (scheduleType.equals(JadwalType.subuh)) {
            // Cancelling first clears whatever reminder of this type is pending before the new
            // time is set.
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh);
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.firstPrayerTime().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.firstPrayerTime(), PrayerAlarmType.subuh);
            AlarmSettings.setSubuhAlarm(true);
        } else if (scheduleType.equals(JadwalType.terbit)) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit);
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.secondPrayerTime().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.secondPrayerTime(), PrayerAlarmType.terbit);
            AlarmSettings.setTerbitAlarm(true);
        } else if (scheduleType.equals(JadwalType.dzuhur)) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur);
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.thirdPrayerTime().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.thirdPrayerTime(), PrayerAlarmType.dzuhur);
            AlarmSettings.setDzuhurAlarm(true);
        } else if (scheduleType.equals(JadwalType.ashar)) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar);
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.fourthPrayerTime().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.fourthPrayerTime(), PrayerAlarmType.ashar);
            AlarmSettings.setAsharAlarm(true);
        } else if (scheduleType.equals(JadwalType.magrib)) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib);
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.fifthPrayerTime().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.fifthPrayerTime(), PrayerAlarmType.magrib);
            AlarmSettings.setMagribAlarm(true);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak);
            PrayerSchedule pt = tomorrow || Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.sixthPrayerTime().getTimeInMillis() ? Main.tomorrowPrayers : Main.todayPrayers;
            AlarmScheduler.scheduleReminder(pt.sixthPrayerTime(), PrayerAlarmType.isyak);
            AlarmSettings.setIsyakAlarm(true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1231) {
                // A null picked URI leaves the stored ringtone unchanged, but the alarm is still
                // enabled and rescheduled below.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingImsyak(uri.toString());
            } else if (requestCode == 2321) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingSubuh(uri.toString());
            } else if (requestCode == 9792) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingTerbit(uri.toString());
            } else if (requestCode == 3123) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingDzuhur(uri.toString());
            } else if (requestCode == 4123) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingAshar(uri.toString());
            } else if (requestCode == 5236) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingMagrib(uri.toString());
            } else if (requestCode == 6254) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null)
                    RingtonePrefs.setRingIsyak(uri.toString());
            }

            // Runs for every RESULT_OK, including an unmatched request code, so a successful pick
            // always enables the reminder.
            applyAlarmSetting();

            // Posts the same event value as the off button, so listeners are told about both kinds
            // of change.
            EventBus.getInstance().post(12);

            // Closes the host activity, which ends the dialog.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout parameters are not applied and
        // the view is not attached here.
        return inflater.inflate(R.layout.custom_dialog_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        defaultSoundLabel = (TextView) view.findViewById(R.id.txt_default_suara);
        offButton = (Button) view.findViewById(R.id.btn_off);
        changeButton = (Button) view.findViewById(R.id.btn_ganti);
        noSoundButton = (Button) view.findViewById(R.id.btn_no_sound);
        adzanButton = (Button) view.findViewById(R.id.btn_adzan);

        // getArguments must be non-null and "jadwaltype" must name a JadwalType constant;
        // otherwise valueOf throws and the view never gets its listeners.
        scheduleType = JadwalType.valueOf(getArguments().getString("jadwaltype"));
        tomorrow = getArguments().getBoolean("besok", false);

        // Shows the current sound name, or "OFF" when that slot's alarm is disabled. Imsyakiyah
        // and terbit use getSoundDisplayName with true and rename the adzan button to "sirine";
        // the other slots use getSoundName.
        if (scheduleType.equals(JadwalType.imsyakiyah)) {
            defaultSoundLabel.setText(AlarmSettings.isImsyakAlarm() ? PrayerDisplayUtils.getSoundDisplayName(getActivity(), RingtonePrefs.getRingImsyak(), true) : "OFF");
            adzanButton.setText("sirine");
        } else if (scheduleType.equals(JadwalType.subuh)) {
            defaultSoundLabel.setText(AlarmSettings.isSubuhAlarm() ? PrayerDisplayUtils.getSoundName(getActivity(), RingtonePrefs.getRingSubuh()) : "OFF");
        } else if (scheduleType.equals(JadwalType.terbit)) {
            defaultSoundLabel.setText(AlarmSettings.isTerbitAlarm() ? PrayerDisplayUtils.getSoundDisplayName(getActivity(), RingtonePrefs.getRingTerbit(), true) : "OFF");
            adzanButton.setText("sirine");
        } else if (scheduleType.equals(JadwalType.dzuhur)) {
            defaultSoundLabel.setText(AlarmSettings.isDzuhurAlarm() ? PrayerDisplayUtils.getSoundName(getActivity(), RingtonePrefs.getRingDzuhur()) : "OFF");
        } else if (scheduleType.equals(JadwalType.ashar)) {
            defaultSoundLabel.setText(AlarmSettings.isAsharAlarm() ? PrayerDisplayUtils.getSoundName(getActivity(), RingtonePrefs.getRingAshar()) : "OFF");
        } else if (scheduleType.equals(JadwalType.magrib)) {
            defaultSoundLabel.setText(AlarmSettings.isMagribAlarm() ? PrayerDisplayUtils.getSoundName(getActivity(), RingtonePrefs.getRingMagrib()) : "OFF");
        } else {
            defaultSoundLabel.setText(AlarmSettings.isIsyakAlarm() ? PrayerDisplayUtils.getSoundName(getActivity(), RingtonePrefs.getRingIsyak()) : "OFF");
        }

        // Off clears only the enabled flag and cancels the reminder. The stored ringtone is left
        // alone, so turning the alarm on again later keeps the earlier sound.
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reassigned by the chain below, because its final else covers every
                // remaining type.
                PrayerAlarmType alarmType = null;
                if (scheduleType.equals(JadwalType.imsyakiyah)) {
                    alarmType = PrayerAlarmType.imsyakiyah;
                    AlarmSettings.setImsyakAlarm(false);
                } else if (scheduleType.equals(JadwalType.subuh)) {
                    alarmType = PrayerAlarmType.subuh;
                    AlarmSettings.setSubuhAlarm(false);
                } else if (scheduleType.equals(JadwalType.terbit)) {
                    alarmType = PrayerAlarmType.terbit;
                    AlarmSettings.setTerbitAlarm(false);
                } else if (scheduleType.equals(JadwalType.dzuhur)) {
                    alarmType = PrayerAlarmType.dzuhur;
                    AlarmSettings.setDzuhurAlarm(false);
                } else if (scheduleType.equals(JadwalType.ashar)) {
                    alarmType = PrayerAlarmType.ashar;
                    AlarmSettings.setAsharAlarm(false);
                } else if (scheduleType.equals(JadwalType.magrib)) {
                    alarmType = PrayerAlarmType.magrib;
                    AlarmSettings.setMagribAlarm(false);
                } else {
                    alarmType = PrayerAlarmType.isyak;
                    AlarmSettings.setIsyakAlarm(false);
                }
                AlarmScheduler.cancelReminder(alarmType);

                EventBus.getInstance().post(12);

                getActivity().finish();
            }
        });
        // Opens the system ringtone picker listing all ringtone types, with the silent and default
        // entries hidden; those two choices come from the dedicated buttons instead. The result
        // arrives in onActivityResult.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.popup_title));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                if (scheduleType.equals(JadwalType.imsyakiyah)) {
                    startActivityForResult(intent, 1231);
                } else if (scheduleType.equals(JadwalType.subuh)) {
                    startActivityForResult(intent, 2321);
                } else if (scheduleType.equals(JadwalType.terbit)) {
                    startActivityForResult(intent, 9792);
                } else if (scheduleType.equals(JadwalType.dzuhur)) {
                    startActivityForResult(intent, 3123);
                } else if (scheduleType.equals(JadwalType.ashar)) {
                    startActivityForResult(intent, 4123);
                } else if (scheduleType.equals(JadwalType.magrib)) {
                    startActivityForResult(intent, 5236);
                } else {
                    startActivityForResult(intent, 6254);
                }
            }
        });
        // Stores the "no_sound" marker for the slot, then enables and reschedules the reminder
        // through applyAlarmSetting. Unlike the off and picker paths, it posts no EventBus event.
        noSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scheduleType.equals(JadwalType.imsyakiyah)) {
                    RingtonePrefs.setRingImsyak("no_sound");
                } else if (scheduleType.equals(JadwalType.subuh)) {
                    RingtonePrefs.setRingSubuh("no_sound");
                } else if (scheduleType.equals(JadwalType.terbit)) {
                    RingtonePrefs.setRingTerbit("no_sound");
                } else if (scheduleType.equals(JadwalType.dzuhur)) {
                    RingtonePrefs.setRingDzuhur("no_sound");
                } else if (scheduleType.equals(JadwalType.ashar)) {
                    RingtonePrefs.setRingAshar("no_sound");
                } else if (scheduleType.equals(JadwalType.magrib)) {
                    RingtonePrefs.setRingMagrib("no_sound");
                } else {
                    RingtonePrefs.setRingIsyak("no_sound");
                }
                // The toast is shown before finish, using the activity as context while it still
                // exists.
                Toast.makeText(getActivity(), getString(R.string.dialog_notif_only), Toast.LENGTH_LONG).show();
                applyAlarmSetting();
                getActivity().finish();
            }
        });
        // Stores the "default" marker for the slot, then, like the no-sound button, enables and
        // reschedules the reminder and closes without posting an event.
        adzanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scheduleType.equals(JadwalType.imsyakiyah)) {
                    RingtonePrefs.setRingImsyak("default");
                } else if (scheduleType.equals(JadwalType.subuh)) {
                    RingtonePrefs.setRingSubuh("default");
                } else if (scheduleType.equals(JadwalType.terbit)) {
                    RingtonePrefs.setRingTerbit("default");
                } else if (scheduleType.equals(JadwalType.dzuhur)) {
                    RingtonePrefs.setRingDzuhur("default");
                } else if (scheduleType.equals(JadwalType.ashar)) {
                    RingtonePrefs.setRingAshar("default");
                } else if (scheduleType.equals(JadwalType.magrib)) {
                    RingtonePrefs.setRingMagrib("default");
                } else {
                    RingtonePrefs.setRingIsyak("default");
                }
                Toast.makeText(getActivity(), getString(R.string.ringtone_default), Toast.LENGTH_LONG).show();
                applyAlarmSetting();
                getActivity().finish();
            }
        });

    }

}
