/*
 * Drives the alarm features end to end under Robolectric, through real activities, receivers and a
 * service. Every test first calls TestSupport.manualBandung with a calculation method, then acts
 * on the app and compares what the shadow AlarmManager holds, the stored preferences and the
 * posted notifications or started components against values computed independently. Expected
 * reminder times come from next(), which takes today's or tomorrow's Bandung schedule for the
 * stored method in whole seconds. startMain idles after setup so the main screen's rows exist
 * before row() looks them up, and firedIntent arms a reminder itself to get the intent a receiver
 * would be given.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.RingMode;
import com.soltalor.waktusholat.system.receiver.ReminderActivator;
import com.soltalor.waktusholat.system.receiver.ReminderReceiver;
import com.soltalor.waktusholat.system.receiver.ServiceReceiver;
import com.soltalor.waktusholat.system.service.AlarmBGService;
import com.soltalor.waktusholat.ui.ActivityReminderAlert;
import com.soltalor.waktusholat.ui.ActivitySettingAlarm;
import com.soltalor.waktusholat.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import unnamed.AlarmScheduler;
import unnamed.AlarmSettings;
import unnamed.AdzanSoundDialog;
import unnamed.AlarmSoundFragment;
import unnamed.BeforeTimePrefs;
import unnamed.PrayerAlarmType;
import unnamed.PrayerSchedule;
import unnamed.RingtonePrefs;
import unnamed.SettingPrefs;

/** Jobs 7 to 12: the row bell, the alarm settings screen, reminders firing, the alert, boot, the service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AlarmJobsTest {

    @Test
    public void job7_rowBellTurnsThePrayersAlarmOffAndOnAgain() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = startMain();
        // Starting Main arms dzuhur at its next third schedule time. The expected list has exactly
        // one entry, so a second alarm for the same type would fail the check.
        assertEquals(Collections.singletonList(next(app, PrayerSchedule::thirdPrayerTime)), TestSupport.alarms(app, PrayerAlarmType.dzuhur));

        // Row 3 of the today page is the dzuhur row, which the dzuhur alarm type and the third
        // schedule time checked here confirm. The click clears the stored flag and cancels that
        // type's alarm.
        row(main, 3).findViewById(R.id.btn_alarm).performClick();
        TestSupport.idle(4);
        assertFalse(AlarmSettings.isDzuhurAlarm());
        assertEquals(Collections.emptyList(), TestSupport.alarms(app, PrayerAlarmType.dzuhur));
        // The bell is checked through the resource id its drawable was created from, so the off
        // and on icons are told apart without comparing images.
        assertEquals(R.drawable.ic_adzan_off, shadowOf(((android.widget.ImageView) row(main, 3).findViewById(R.id.img_alarm)).getDrawable()).getCreatedFromResId());

        // A second click restores both the flag and a single alarm at the same next dzuhur time,
        // so the toggle is its own inverse.
        row(main, 3).findViewById(R.id.btn_alarm).performClick();
        TestSupport.idle(4);
        assertTrue(AlarmSettings.isDzuhurAlarm());
        assertEquals(Collections.singletonList(next(app, PrayerSchedule::thirdPrayerTime)), TestSupport.alarms(app, PrayerAlarmType.dzuhur));
        assertEquals(R.drawable.ic_adzan_on, shadowOf(((android.widget.ImageView) row(main, 3).findViewById(R.id.img_alarm)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void job8_soundButtonAsksForStorageThenTheSettingsScreenSetsAlarmSoundAndBeforeReminder() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main main = startMain();
        // Row 1 is subuh, as the jadwaltype extra on the started screen shows. The sound button
        // first opens a dialog, and only its positive button leads on to the storage permission
        // request.
        row(main, 1).findViewById(R.id.btn_sound_background).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        // Only the first requested permission is compared, so extra entries in the request would
        // still pass.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The test grants the permission on the application and delivers the result itself, with
        // the request code Main used. Only after that result does Main start the alarm settings
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySettingAlarm.class.getName(), screen.getComponent().getClassName());
        assertEquals("subuh", screen.getStringExtra("jadwaltype"));
        // Taken before the screen changes anything, because the subuh time does not depend on the
        // sound choices made below.
        Long subuh = next(app, PrayerSchedule::firstPrayerTime);

        // Page 1: off, then a picked ringtone, then no sound, then the default adzan.
        ActivitySettingAlarm activity = open(screen);
        // Turning the sound off clears the subuh flag, cancels its alarm and finishes the screen.
        // Each later step therefore opens a new ActivitySettingAlarm from the same intent.
        TestSupport.page(activity, AdzanSoundDialog.class).findViewById(R.id.btn_off).performClick();
        assertFalse(AlarmSettings.isSubuhAlarm());
        assertEquals(Collections.emptyList(), TestSupport.alarms(app, PrayerAlarmType.subuh));
        assertTrue(activity.isFinishing());

        activity = open(screen);
        TestSupport.page(activity, AdzanSoundDialog.class).findViewById(R.id.btn_ganti).performClick();
        // Changing the sound starts the system ringtone picker for a result. receiveResult then
        // hands back a picked URI as if the user had chosen it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Storing a picked tone also turns the subuh alarm back on after the off step above, and
        // re-arms it at the same subuh time.
        assertEquals(tone, RingtonePrefs.getRingSubuh());
        assertTrue(AlarmSettings.isSubuhAlarm());
        assertEquals(Collections.singletonList(subuh), TestSupport.alarms(app, PrayerAlarmType.subuh));

        // No sound clears the stored URI but leaves the alarm armed, so a silent reminder still
        // fires.
        TestSupport.page(open(screen), AdzanSoundDialog.class).findViewById(R.id.btn_no_sound).performClick();
        assertNull(RingtonePrefs.getRingSubuh());
        assertEquals(Collections.singletonList(subuh), TestSupport.alarms(app, PrayerAlarmType.subuh));
        activity = open(screen);
        TestSupport.page(activity, AdzanSoundDialog.class).findViewById(R.id.btn_adzan).performClick();
        // The default adzan is stored as an android.resource URI to the app's raw ringtone, built
        // here from the package name and the resource id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ringtone), RingtonePrefs.getRingSubuh());
        assertTrue(activity.isFinishing());

        // Page 2: the minutes-before slider, then zero.
        SeekBar slider = (SeekBar) TestSupport.page(open(screen), AlarmSoundFragment.class).findViewById(R.id.seekbar);
        slider.setProgress(25);
        assertEquals(25, BeforeTimePrefs.getBeforeSubuh());
        assertEquals(Collections.singletonList(next(app, s -> s.firstPrayerTimeBefore(25))), TestSupport.alarms(app, PrayerAlarmType.subuh_before));
        // Zero turns the before-alarm off and cancels it, instead of arming it at subuh itself.
        slider.setProgress(0);
        assertFalse(AlarmSettings.isSubuhBeforeAlarm());
        assertEquals(Collections.emptyList(), TestSupport.alarms(app, PrayerAlarmType.subuh_before));
    }

    @Test
    public void job9_firedReminderNotifiesOrOpensTheAlertAndComesBackTomorrow() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tomorrow's times are what a fired reminder must re-arm. They use the stored method and
        // are cut to seconds, the way TestSupport.alarms lists them.
        Long tomorrowAshar = TestSupport.bandungSchedule(1, SettingPrefs.getCalculationMethod(app)).fourthPrayerTime().getTimeInMillis() / 1000;
        Long tomorrowDzuhur = TestSupport.bandungSchedule(1, SettingPrefs.getCalculationMethod(app)).thirdPrayerTime().getTimeInMillis() / 1000;

        // With no_sound stored for ashar, the fired reminder only posts a notification: no
        // activity starts, and the ashar alarm moves on to tomorrow.
        RingtonePrefs.setRingAshar("no_sound");
        new ReminderReceiver().onReceive(app, firedIntent(app, PrayerAlarmType.ashar));
        Notification shown = shadowOf(notifications).getNotification("Jadwal", 12223);
        assertEquals(app.getString(R.string.main_ashar), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel the notification names must be registered with the notification manager.
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Collections.singletonList(tomorrowAshar), TestSupport.alarms(app, PrayerAlarmType.ashar));

        // Dzuhur keeps a sound, so firing it starts the alert screen and Main flagged
        // from_receiver, rather than posting a notification of its own.
        new ReminderReceiver().onReceive(app, firedIntent(app, PrayerAlarmType.dzuhur));
        Intent alert = shadowOf(app).getNextStartedActivity(); // the latest comes first
        assertEquals(ActivityReminderAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals("dzuhur", alert.getStringExtra("alarmtype"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("from_receiver", false));
        // The count is still one, so the dzuhur reminder left no notification beside the ashar
        // one.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(Collections.singletonList(tomorrowDzuhur), TestSupport.alarms(app, PrayerAlarmType.dzuhur));

        // A reminder whose switch is off is ignored. firedIntent arms magrib itself, so its alarm
        // list is snapshotted after that and must be unchanged after delivery, with nothing
        // started and no new notification.
        AlarmSettings.setMagribAlarm(false);
        Intent magrib = firedIntent(app, PrayerAlarmType.magrib);
        List<Long> before = TestSupport.alarms(app, PrayerAlarmType.magrib);
        new ReminderReceiver().onReceive(app, magrib);
        assertEquals(before, TestSupport.alarms(app, PrayerAlarmType.magrib));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void job10_alertShowsPlaceAndPrayerPlaysTheSoundVibratesWhenSilentAndHideStops() throws Exception {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        // Media player mode with the music stream at volume zero is the silent case, in which the
        // alert is expected to vibrate as well as play.
        SettingPrefs.setRingMode(app, RingMode.MEDIA_PLAYER);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Every data source reports a duration of 600000 ms, which is ten minutes, so the shadow
        // player accepts whatever URI the alert sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player in the order it is created, so later checks can reach the alert's
        // player by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Intent intent = new Intent(app, ActivityReminderAlert.class).putExtra("alarmtype", "dzuhur_before");
        ActivityReminderAlert alert = Robolectric.buildActivity(ActivityReminderAlert.class, intent).setup().get();
        assertEquals("Bandung", TestSupport.text(alert.getWindow().getDecorView(), R.id.txt_lokasi));
        assertEquals(app.getString(R.string.reminder_waktu) + " " + app.getString(R.string.main_dzuhur_before),
                TestSupport.text(alert.getWindow().getDecorView(), R.id.txt_reminder_info));
        // The alert creates exactly one player. It is set to the stored dzuhur_before sound and
        // already started.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, RingtonePrefs.getRingDzuhurBefore()), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Polls up to 50 times, 100 ms apart, which is five seconds at most, because the vibration
        // starts on another thread. The loop stops as soon as any vibration is recorded.
        for (int i = 0; i < 50 && shadowOf(vibrator).getMilliseconds() == 0; i++) {
            Thread.sleep(100); // the alert vibrates from its own thread
        }
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        // Hide stops the sound and finishes the alert. END is the state a shadow player reaches
        // once it is released.
        alert.findViewById(R.id.btn_sembunyi).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState()); // stopped and released
        assertTrue(alert.isFinishing());

        // In ringtone mode the chosen sound plays as a Ringtone (on a player of its own).
        SettingPrefs.setRingMode(app, RingMode.RINGTONE);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Reuses the same intent with alarmtype replaced, so this second alert is for subuh.
        Robolectric.buildActivity(ActivityReminderAlert.class, intent.putExtra("alarmtype", "subuh")).setup();
        // The ringtone's player is the second one created, after the one from the media player
        // mode alert.
        assertEquals(DataSource.toDataSource(app, RingtonePrefs.getRingSubuh()), shadowOf(players.get(1)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void job11_bootSchedulesEveryEnabledReminderAndStartsTheService() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.MWL);
        // Terbit is off, a 10-minute ashar_before is on and the background service is enabled.
        // Boot must therefore arm exactly the six reminders listed below and start the service.
        AlarmSettings.setTerbitAlarm(false);
        AlarmSettings.setAsharBeforeAlarm(true);
        BeforeTimePrefs.setBeforeAshar(10);
        SettingPrefs.setUseBgService(app, true);

        new ReminderActivator().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // times and types are parallel lists: entry i of times gives the expected time for entry i
        // of types.
        List<Function<PrayerSchedule, Calendar>> times = Arrays.asList(PrayerSchedule::firstPrayerTime,
                PrayerSchedule::thirdPrayerTime, PrayerSchedule::fourthPrayerTime, PrayerSchedule::fifthPrayerTime,
                PrayerSchedule::sixthPrayerTime, s -> s.fourthPrayerTimeBefore(10));
        List<PrayerAlarmType> types = Arrays.asList(PrayerAlarmType.subuh, PrayerAlarmType.dzuhur, PrayerAlarmType.ashar,
                PrayerAlarmType.magrib, PrayerAlarmType.isyak, PrayerAlarmType.ashar_before);
        for (int i = 0; i < types.size(); i++) {
            // The type name is the assertion message, so a failure names the reminder that is
            // wrong.
            assertEquals(types.get(i).toString(), Collections.singletonList(next(app, times.get(i))), TestSupport.alarms(app, types.get(i)));
        }
        // The total matches the six types, so nothing else, terbit included, was armed.
        assertEquals(types.size(), TestSupport.alarmManager(app).getScheduledAlarms().size());
        assertEquals(AlarmBGService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void job12_serviceToggleRunsTheForegroundServiceWithItsAlarmAndStopsBoth() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turning the toggle on starts AlarmBGService as a started service.
        settings.findViewById(R.id.tgl_service).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmBGService.class.getName(), started.getComponent().getClassName());
        // The started intent is fed to a service built by hand, and one start command is delivered
        // to it.
        AlarmBGService service = Robolectric.buildService(AlarmBGService.class, started).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_notification), ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(ongoing.getChannelId()));
        // The service arms a repeating alarm every half hour whose intent goes to ServiceReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = TestSupport.alarmManager(app).peekNextScheduledAlarm();
        assertEquals(ServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());

        // Turning the toggle off leaves the service out of the foreground and stopped by itself,
        // cancels every scheduled alarm and stores the setting as off.
        settings.findViewById(R.id.tgl_service).performClick();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, TestSupport.alarmManager(app).getScheduledAlarms().size());
        assertFalse(SettingPrefs.getUseBgService(app));
    }

    private static Main startMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idles after setup so the pager and its list rows are laid out before the tests read
        // them.
        TestSupport.idle(8);
        return main;
    }

    /** The row at position on the today page. */
    private static View row(Main main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The pager also holds neighbouring pages as children. The today page is the child whose
        // left edge sits at 0. If no child is there, getChildAt returns null past the last child
        // and the call on it throws.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                // position counts the RecyclerView's attached children from the first one shown,
                // not adapter positions.
                return ((RecyclerView) pager.getChildAt(i).findViewById(R.id.lv_main)).getChildAt(position);
            }
        }
    }

    private static ActivitySettingAlarm open(Intent screen) {
        // Each call builds a new activity, so a finishing screen is never reused.
        return Robolectric.buildActivity(ActivitySettingAlarm.class, screen).setup().get();
    }

    /**
     * Today's time in Bandung with the stored method while it is still ahead, otherwise tomorrow's,
     * in seconds (schedules keep their creation's millis).
     */
    private static Long next(Application app, Function<PrayerSchedule, Calendar> time) {
        // Today's time is used if it is now or later, otherwise tomorrow's. For example, once
        // today's subuh is behind the clock, tomorrow's subuh is returned. Integer division drops
        // the milliseconds.
        long today = time.apply(TestSupport.bandungSchedule(0, SettingPrefs.getCalculationMethod(app))).getTimeInMillis();
        return (today >= System.currentTimeMillis() ? today
                : time.apply(TestSupport.bandungSchedule(1, SettingPrefs.getCalculationMethod(app))).getTimeInMillis()) / 1000;
    }

    /** The intent AlarmScheduler arms for the type, as the AlarmManager would deliver it. */
    private static Intent firedIntent(Application app, PrayerAlarmType type) {
        // Arms the reminder at the current time, then searches the shadow AlarmManager for the
        // alarm whose saved intent carries this type's name in alarmtype. It fails the test if no
        // such alarm is found.
        AlarmScheduler.scheduleReminder(Calendar.getInstance(), type);
        for (ShadowAlarmManager.ScheduledAlarm alarm : TestSupport.alarmManager(app).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (type.toString().equals(intent.getStringExtra("alarmtype"))) {
                return intent;
            }
        }
        throw new AssertionError("not armed: " + type);
    }
}
