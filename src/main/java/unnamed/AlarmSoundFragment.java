/*
 * Lets the user set, for one prayer time picked by the "jadwaltype" argument, a reminder that
 * fires a number of minutes before that prayer, and the sound it plays. Moving the seek bar calls
 * enableAlarm or disableAlarm. These write the on/off flag to AlarmSettings and the minute offset
 * to BeforeTimePrefs, then schedule or cancel through AlarmScheduler. scheduleBefore decides
 * whether to use today's or tomorrow's schedule from Main. Three buttons store a sound choice in
 * RingtonePrefs: the fixed strings "default" or "no_sound", or a system ringtone picker whose
 * result comes back through onActivityResult, matched by a request code for each prayer. The
 * arguments must be set before onViewCreated runs.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.R;
import com.soltalor.waktusholat.model.JadwalType;

import java.util.Calendar;

public class AlarmSoundFragment extends Fragment {

    private String tagName = AdzanSoundDialog.class.getName();


    TextView defaultSoundText;
    Button changeButton, adzanButton, noSoundButton;
    LinearLayout itemLayout;
    SeekBar seekBar;
    TextView minutesText;

    /**
     * Prayer this screen edits, parsed from the arguments in onViewCreated; every branch chain
     * below tests it, and any value other than the first six named types falls through to the
     * isyak branch.
     */
    JadwalType jadwalType;
    /**
     * Read from the "besok" argument; when true, scheduleBefore uses tomorrow's schedule whatever
     * the current time.
     */
    boolean tomorrow = false;

    /**
     * Created in onCreate, before the view exists, so the seek bar listener can post UI updates
     * through it.
     */
    Handler handler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled; a cancelled picker leaves the preferences unchanged and
        // the activity open.
        if (resultCode == Activity.RESULT_OK){
            // Codes 991 to 996 follow the prayer order except terbit, which uses 997, matching the
            // codes passed to startActivityForResult in changeButton.
            if (requestCode == 991){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null URI skips saving, but the event is still posted and the activity still
                // finishes below.
                if (uri != null){
                    RingtonePrefs.setRingImsyakBefore(uri.toString());
                }
            }else if (requestCode == 992){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null){
                    RingtonePrefs.setRingSubuhBefore(uri.toString());
                }
            }else if (requestCode == 997){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null){
                    RingtonePrefs.setRingTerbitBefore(uri.toString());
                }
            }else if (requestCode == 993){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null){
                    RingtonePrefs.setRingDzuhurBefore(uri.toString());
                }
            }else if (requestCode == 994){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null){
                    RingtonePrefs.setRingAsharBefore(uri.toString());
                }
            }else if (requestCode == 995){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null){
                    RingtonePrefs.setRingMagribBefore(uri.toString());
                }
            }else if (requestCode == 996){
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null){
                    RingtonePrefs.setRingIsyakBefore(uri.toString());
                }
            }

            // Event 12 is posted after any OK result, including an unrecognised request code, and
            // then the hosting activity is closed, so picking a ringtone ends the whole screen.
            EventBus.getInstance().post(12);
            getActivity().finish();
        }
    }


    /**
     * Marks this prayer's before-alarm as on, stores progress as the minute offset, then schedules
     * it; for example progress 15 on dzuhur stores 15 and schedules a reminder 15 minutes before
     * the third prayer time.
     */
    private void enableAlarm(int progress) {
        if (jadwalType.equals(JadwalType.imsyakiyah)){
            AlarmSettings.setImsyakBeforeAlarm(true);
            BeforeTimePrefs.setBeforeImsyak(progress);
        }else if (jadwalType.equals(JadwalType.subuh)){
            AlarmSettings.setSubuhBeforeAlarm(true);
            BeforeTimePrefs.setBeforeSubuh(progress);
        }else if (jadwalType.equals(JadwalType.terbit)){
            AlarmSettings.setTerbitBeforeAlarm(true);
            BeforeTimePrefs.setBeforeTerbit(progress);
        }else if (jadwalType.equals(JadwalType.dzuhur)){
            AlarmSettings.setDzuhurBeforeAlarm(true);
            BeforeTimePrefs.setBeforeDzuhur(progress);
        }else if (jadwalType.equals(JadwalType.ashar)){
            AlarmSettings.setAsharBeforeAlarm(true);
            BeforeTimePrefs.setBeforeAshar(progress);
        }else if (jadwalType.equals(JadwalType.magrib)){
            AlarmSettings.setMagribBeforeAlarm(true);
            BeforeTimePrefs.setBeforeMagrib(progress);
        }else{
            AlarmSettings.setIsyakBeforeAlarm(true);
            BeforeTimePrefs.setBeforeIsyak(progress);
        }
        // Passes progress directly instead of reading it back from BeforeTimePrefs.
        scheduleBefore(progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler binds to the thread running onCreate, the main thread, so runnables posted
        // from the listener touch views on the UI thread.
        handler = new Handler();
    }

    /**
     * Reverses enableAlarm: clears the flag, resets the stored offset to 0 and cancels the pending
     * reminder of the matching PrayerAlarmType, so a later enable starts from a clean state.
     */
    private void disableAlarm() {
        PrayerAlarmType prayerAlarmType;
        if (jadwalType.equals(JadwalType.imsyakiyah)){
            AlarmSettings.setImsyakBeforeAlarm(false);
            BeforeTimePrefs.setBeforeImsyak(0);
            prayerAlarmType = PrayerAlarmType.imsyakiyah_before;
        }else if (jadwalType.equals(JadwalType.subuh)){
            AlarmSettings.setSubuhBeforeAlarm(false);
            BeforeTimePrefs.setBeforeSubuh(0);
            prayerAlarmType = PrayerAlarmType.subuh_before;
        }else if (jadwalType.equals(JadwalType.terbit)){
            AlarmSettings.setTerbitBeforeAlarm(false);
            BeforeTimePrefs.setBeforeTerbit(0);
            prayerAlarmType = PrayerAlarmType.terbit_before;
        }else if (jadwalType.equals(JadwalType.dzuhur)){
            AlarmSettings.setDzuhurBeforeAlarm(false);
            BeforeTimePrefs.setBeforeDzuhur(0);
            prayerAlarmType = PrayerAlarmType.dzuhur_before;
        }else if (jadwalType.equals(JadwalType.ashar)){
            AlarmSettings.setAsharBeforeAlarm(false);
            BeforeTimePrefs.setBeforeAshar(0);
            prayerAlarmType = PrayerAlarmType.ashar_before;
        }else if (jadwalType.equals(JadwalType.magrib)){
            AlarmSettings.setMagribBeforeAlarm(false);
            BeforeTimePrefs.setBeforeMagrib(0);
            prayerAlarmType = PrayerAlarmType.magrib_before;
        }else{
            AlarmSettings.setIsyakBeforeAlarm(false);
            BeforeTimePrefs.setBeforeIsyak(0);
            prayerAlarmType = PrayerAlarmType.isyak_before;
        }
        AlarmScheduler.cancelReminder(prayerAlarmType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        return inflater.inflate(R.layout.custom_dialog_fragment_before, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        defaultSoundText = (TextView) view.findViewById(R.id.txt_default_suara);
        changeButton = (Button) view.findViewById(R.id.btn_ganti);
        adzanButton = (Button) view.findViewById(R.id.btn_adzan);
        noSoundButton = (Button) view.findViewById(R.id.btn_no_sound);

        itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        minutesText = (TextView) view.findViewById(R.id.txt_minutes);

        // The arguments must hold "jadwaltype" as the exact name of a JadwalType constant; valueOf
        // throws IllegalArgumentException for an unknown name and NullPointerException for a
        // missing one.
        Bundle args = getArguments();
        jadwalType = JadwalType.valueOf(args.getString("jadwaltype"));
        tomorrow = args.getBoolean("besok");

        // The listener is attached before the stored progress is restored below. When the restored
        // value differs from the bar's current progress, onProgressChanged runs with fromUser
        // false and re-saves and reschedules the reminder each time the view is created.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change acts on the alarm; 0 means off.
                // While dragging, every step writes the preferences and cancels and reschedules
                // the reminder.
                if (progress < 1){
                    disableAlarm();

                    // The label and layout updates are posted, so they run after the current
                    // callback returns rather than inside it.
                    handler.post(new Runnable() {
                        public void run() {
                            minutesText.setText("OFF");
                            itemLayout.setVisibility(View.GONE);
                        }
                    });
                }else{
                    enableAlarm(progress);
                    handler.post(new Runnable() {
                        public void run() {
                            // For example progress 5 shows "5 " followed by the alarm_minute
                            // string.
                            minutesText.setText(String.valueOf(progress) + " " + getString(R.string.alarm_minute));
                            itemLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored sound name is shown only when this prayer's before-alarm is on; otherwise the
        // text keeps whatever the layout supplies.
        if (jadwalType.equals(JadwalType.imsyakiyah)){
            if(AlarmSettings.isImsyakBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingImsyakBefore()));
        }else if (jadwalType.equals(JadwalType.subuh)){
            if(AlarmSettings.isSubuhBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingSubuhBefore()));
        }else if (jadwalType.equals(JadwalType.terbit)){
            if(AlarmSettings.isTerbitBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingTerbitBefore()));
        }else if (jadwalType.equals(JadwalType.dzuhur)){
            if(AlarmSettings.isDzuhurBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingDzuhurBefore()));
        }else if (jadwalType.equals(JadwalType.ashar)){
            if(AlarmSettings.isAsharBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingAsharBefore()));
        }else if (jadwalType.equals(JadwalType.magrib)){
            if(AlarmSettings.isMagribBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingMagribBefore()));
        }else{
            if(AlarmSettings.isIsyakBeforeAlarm())
                defaultSoundText.setText(PrayerDisplayUtils.getAdzanSoundName(getActivity(), RingtonePrefs.getRingIsyakBefore()));
        }


        // An alarm that is off restores to 0; an alarm that is on restores its saved offset.
        if (jadwalType.equals(JadwalType.imsyakiyah)){
            if(AlarmSettings.isImsyakBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeImsyak());
            else
                seekBar.setProgress(0);
        }else if (jadwalType.equals(JadwalType.subuh)){
            if(AlarmSettings.isSubuhBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeSubuh());
            else
                seekBar.setProgress(0);
        }else if (jadwalType.equals(JadwalType.terbit)){
            if(AlarmSettings.isTerbitBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeTerbit());
            else
                seekBar.setProgress(0);
        }else if (jadwalType.equals(JadwalType.dzuhur)){
            if(AlarmSettings.isDzuhurBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeDzuhur());
            else
                seekBar.setProgress(0);
        }else if (jadwalType.equals(JadwalType.ashar)){
            if(AlarmSettings.isAsharBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeAshar());
            else
                seekBar.setProgress(0);
        }else if (jadwalType.equals(JadwalType.magrib)){
            if(AlarmSettings.isMagribBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeMagrib());
            else
                seekBar.setProgress(0);
        }else{
            if(AlarmSettings.isIsyakBeforeAlarm())
                seekBar.setProgress(BeforeTimePrefs.getBeforeIsyak());
            else
                seekBar.setProgress(0);
        }


        // Stores the literal "default" for this prayer, shows a toast and closes the activity; the
        // schedule itself is left untouched.
        adzanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jadwalType.equals(JadwalType.imsyakiyah)){
                    RingtonePrefs.setRingImsyakBefore("default");
                }else if (jadwalType.equals(JadwalType.subuh)){
                    RingtonePrefs.setRingSubuhBefore("default");
                }else if (jadwalType.equals(JadwalType.terbit)){
                    RingtonePrefs.setRingTerbitBefore("default");
                }else if (jadwalType.equals(JadwalType.dzuhur)){
                    RingtonePrefs.setRingDzuhurBefore("default");
                }else if (jadwalType.equals(JadwalType.ashar)){
                    RingtonePrefs.setRingAsharBefore("default");
                }else if (jadwalType.equals(JadwalType.magrib)){
                    RingtonePrefs.setRingMagribBefore("default");
                }else{
                    RingtonePrefs.setRingIsyakBefore("default");
                }

                Toast.makeText(getActivity(), getString(R.string.ringtone_default), Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        });

        // Stores the "no_sound" marker for this prayer, tells the user with the dialog_notif_only
        // message, and closes the activity.
        noSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jadwalType.equals(JadwalType.imsyakiyah)){
                    RingtonePrefs.setRingImsyakBefore("no_sound");
                }else if (jadwalType.equals(JadwalType.subuh)){
                    RingtonePrefs.setRingSubuhBefore("no_sound");
                }else if (jadwalType.equals(JadwalType.terbit)){
                    RingtonePrefs.setRingTerbitBefore("no_sound");
                }else if (jadwalType.equals(JadwalType.dzuhur)){
                    RingtonePrefs.setRingDzuhurBefore("no_sound");
                }else if (jadwalType.equals(JadwalType.ashar)){
                    RingtonePrefs.setRingAsharBefore("no_sound");
                }else if (jadwalType.equals(JadwalType.magrib)){
                    RingtonePrefs.setRingMagribBefore("no_sound");
                }else{
                    RingtonePrefs.setRingIsyakBefore("no_sound");
                }

                Toast.makeText(getActivity(), getString(R.string.dialog_notif_only), Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker lists all ringtone types and hides the silent and default entries, so
                // any URI it returns names a concrete sound.
                Intent ringIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);


                ringIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getString(R.string.popup_title));
                ringIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                ringIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                ringIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                // Request codes must match the ones handled in onActivityResult
                if (jadwalType.equals(JadwalType.imsyakiyah)){
                    startActivityForResult(ringIntent, 991);
                }else if (jadwalType.equals(JadwalType.subuh)){
                    startActivityForResult(ringIntent, 992);
                }else if (jadwalType.equals(JadwalType.terbit)){
                    startActivityForResult(ringIntent, 997);
                }else if (jadwalType.equals(JadwalType.dzuhur)){
                    startActivityForResult(ringIntent, 993);
                }else if (jadwalType.equals(JadwalType.ashar)){
                    startActivityForResult(ringIntent, 994);
                }else if (jadwalType.equals(JadwalType.magrib)){
                    startActivityForResult(ringIntent, 995);
                }else{
                    startActivityForResult(ringIntent, 996);
                }

            }
        });
    }

    // Uses tomorrow's schedule when requested or when today's reminder time has already passed.
    private void scheduleBefore(int minute) {
        // A zero offset returns without cancelling or scheduling; the seek bar only reaches this
        // method with progress of 1 or more, and turning the alarm off goes through disableAlarm.
        if (minute == 0){
            return;
        }

        // Each branch first cancels the pending reminder of its type, so a new offset replaces the
        // old reminder instead of adding a second one.
        if (jadwalType.equals(JadwalType.imsyakiyah)) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah_before);
            // Uses tomorrow's schedule when tomorrow is set or the current time is past today's
            // reminder; for example, if a 10-minute offset puts today's reminder at 04:20 and it
            // is now 05:00, tomorrow's reminder is scheduled. This branch computes the time with
            // firstPrayerAlarmBefore.
            AlarmScheduler.scheduleReminder(((tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.firstPrayerAlarmBefore(minute).getTimeInMillis())) ? Main.tomorrowPrayers : Main.todayPrayers).firstPrayerAlarmBefore(minute), PrayerAlarmType.imsyakiyah_before);
            AlarmSettings.setImsyakBeforeAlarm(true);
        }else if (jadwalType.equals(JadwalType.subuh)){
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh_before);
            // Makes the same today-or-tomorrow choice, written as if/else and using
            // firstPrayerTimeBefore.
            if(tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.firstPrayerTimeBefore(minute).getTimeInMillis())){
                AlarmScheduler.scheduleReminder(Main.tomorrowPrayers.firstPrayerTimeBefore(minute), PrayerAlarmType.subuh_before);
            }else{
                AlarmScheduler.scheduleReminder(Main.todayPrayers.firstPrayerTimeBefore(minute), PrayerAlarmType.subuh_before);
            }
            AlarmSettings.setSubuhBeforeAlarm(true);
        }else if (jadwalType.equals(JadwalType.terbit)) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit_before);
            // The remaining branches repeat the ternary form: terbit uses the second prayer time,
            // dzuhur the third, ashar the fourth, magrib the fifth and isyak the sixth.
            AlarmScheduler.scheduleReminder(((tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.secondPrayerTimeBefore(minute).getTimeInMillis())) ? Main.tomorrowPrayers : Main.todayPrayers).secondPrayerTimeBefore(minute), PrayerAlarmType.terbit_before);

            AlarmSettings.setTerbitBeforeAlarm(true);
        }else if (jadwalType.equals(JadwalType.dzuhur)){
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur_before);
            AlarmScheduler.scheduleReminder(((tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.thirdPrayerTimeBefore(minute).getTimeInMillis())) ? Main.tomorrowPrayers : Main.todayPrayers).thirdPrayerTimeBefore(minute), PrayerAlarmType.dzuhur_before);
            AlarmSettings.setDzuhurBeforeAlarm(true);
        }else if (jadwalType.equals(JadwalType.ashar)){
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar_before);
            AlarmScheduler.scheduleReminder(((tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.fourthPrayerTimeBefore(minute).getTimeInMillis())) ? Main.tomorrowPrayers : Main.todayPrayers).fourthPrayerTimeBefore(minute), PrayerAlarmType.ashar_before);

            AlarmSettings.setAsharBeforeAlarm(true);
        }else if (jadwalType.equals(JadwalType.magrib)){
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib_before);
            AlarmScheduler.scheduleReminder(((tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.fifthPrayerTimeBefore(minute).getTimeInMillis())) ? Main.tomorrowPrayers : Main.todayPrayers).fifthPrayerTimeBefore(minute), PrayerAlarmType.magrib_before);

            AlarmSettings.setMagribBeforeAlarm(true);
        }else{
            // Covers isyak and any type not matched above.
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak_before);
            AlarmScheduler.scheduleReminder(((tomorrow || (Calendar.getInstance().getTimeInMillis() > Main.todayPrayers.sixthPrayerTimeBefore(minute).getTimeInMillis())) ? Main.tomorrowPrayers : Main.todayPrayers).sixthPrayerTimeBefore(minute), PrayerAlarmType.isyak_before);
            AlarmSettings.setIsyakBeforeAlarm(true);
        }
    }

}
