/*
 * Checks the rules the alarm jobs rely on, under Robolectric: EventBus delivery to registered
 * listeners, which day's time Main.scheduleAlarms and the alarm settings screen arm, the
 * notification label for each reminder type, and the schedule a fired reminder re-arms with under
 * AUTO. The schedule tests set Main.todayPrayers and Main.tomorrowPrayers to days before or after
 * now, so whether a time is ahead or passed does not hang on the clock. Expected alarms come from
 * at(), which turns one calendar into the one-element list of seconds that TestSupport.alarms
 * gives for a type armed once.
 */
package com.soltalor.waktusholat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.system.receiver.ReminderReceiver;
import com.soltalor.waktusholat.ui.ActivitySettingAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.AdzanSoundDialog;
import unnamed.AlarmSettings;
import unnamed.AlarmSoundFragment;
import unnamed.BeforeTimePrefs;
import unnamed.EventBus;
import unnamed.PrayerAlarmType;
import unnamed.RingtonePrefs;
import unnamed.SettingPrefs;

/** The rules the alarm jobs rest on: event delivery, today-or-tomorrow, labels, the method in effect. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    @Test
    public void eventBusDeliversOnceToEachListenerEvenWhenOneUnregistersDuringDelivery() {
        List<String> got = new ArrayList<>();
        EventBus bus = EventBus.getInstance();
        // This listener unregisters itself inside its own callback during the first post, so
        // delivery must cope with the listener set changing while it runs.
        EventBus.EventListener leaving = new EventBus.EventListener() {
            @Override
            public void onEvent(int eventType, Object... data) {
                got.add("leaving " + data[0]);
                bus.unregister(this, 9901);
            }
        };
        EventBus.EventListener staying = (eventType, data) -> got.add("staying " + data[0] + " " + Thread.currentThread().getName());
        bus.register(leaving, 9901);
        // staying is registered twice for 9901, yet the expected list shows it once per post, so a
        // duplicate registration does not mean duplicate delivery.
        bus.register(staying, 9901);
        bus.register(staying, 9901);
        // A second event type for staying; removing it from 9901 below must leave this
        // registration alone.
        bus.register(staying, 9902);

        bus.post(9901, "a");
        bus.post(9901, "b");
        // No listener has 9903, so this post must add nothing and must not fail.
        bus.post(9903, "nobody");
        bus.unregister(staying, 9901);
        // The second unregister finds nothing left and must not throw.
        bus.unregister(staying, 9901);
        bus.post(9901, "c");
        String thread = Thread.currentThread().getName();
        // leaving gets only a, and staying gets a and b but not c, each on the posting thread.
        assertEquals(Arrays.asList("leaving a", "staying a " + thread, "staying b " + thread), got);
        // Removes the last registration, so the shared bus from EventBus.getInstance keeps nothing
        // of this test.
        bus.unregister(staying, 9902);
    }

    @Test
    public void rearmingTakesTodaysTimeUntilItHasPassedThenTomorrowsAndKeepsOneAlarmPerType() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        // Dzuhur off and subuh_before on at 20 minutes, so the assertions cover both a skipped
        // type and a before-alarm.
        AlarmSettings.setDzuhurAlarm(false);
        AlarmSettings.setSubuhBeforeAlarm(true);
        BeforeTimePrefs.setBeforeSubuh(20);

        // "Today" is yesterday: every time has passed, so tomorrow's are armed.
        Main.todayPrayers = TestSupport.bandungSchedule(-1, CalculationMethodEnum.IMS);
        Main.tomorrowPrayers = TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS);
        Main.scheduleAlarms();
        // Expected values are rebuilt with bandungSchedule, not read back from Main's fields.
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).fourthPrayerTime()), TestSupport.alarms(app, PrayerAlarmType.ashar));
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).firstPrayerTimeBefore(20)), TestSupport.alarms(app, PrayerAlarmType.subuh_before));

        // "Today" is tomorrow: every time is ahead, so today's are armed and replace the others.
        Main.todayPrayers = TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS);
        Main.tomorrowPrayers = TestSupport.bandungSchedule(2, CalculationMethodEnum.IMS);
        Main.scheduleAlarms();
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).secondPrayerTime()), TestSupport.alarms(app, PrayerAlarmType.terbit));
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).firstPrayerTimeBefore(20)), TestSupport.alarms(app, PrayerAlarmType.subuh_before));
        assertEquals(Collections.emptyList(), TestSupport.alarms(app, PrayerAlarmType.dzuhur));
        // Six in total after two calls shows that rearming replaces each type's alarm instead of
        // adding a second one.
        assertEquals(6, TestSupport.alarmManager(app).getScheduledAlarms().size());
    }

    @Test
    public void settingScreenArmsTodayWhileAheadTomorrowOncePassedAndAlwaysTomorrowFromTheTomorrowPage() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        Main.todayPrayers = TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS);
        Main.tomorrowPrayers = TestSupport.bandungSchedule(2, CalculationMethodEnum.IMS);
        // From the today page (besok false) the time comes from todayPrayers, here tomorrow: subuh
        // minus 20 minutes.
        slider(screen(app, "subuh", false)).setProgress(20);
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).firstPrayerTimeBefore(20)), TestSupport.alarms(app, PrayerAlarmType.subuh_before));
        // From the tomorrow page the time comes from tomorrowPrayers, two days ahead, even though
        // today's is still ahead.
        slider(screen(app, "subuh", true)).setProgress(30);
        assertEquals(at(TestSupport.bandungSchedule(2, CalculationMethodEnum.IMS).firstPrayerTimeBefore(30)), TestSupport.alarms(app, PrayerAlarmType.subuh_before));
        // No sound still arms magrib, at tomorrowPrayers' fifth time since this is the tomorrow
        // page.
        TestSupport.page(screen(app, "magrib", true), AdzanSoundDialog.class).findViewById(R.id.btn_no_sound).performClick();
        assertEquals(at(TestSupport.bandungSchedule(2, CalculationMethodEnum.IMS).fifthPrayerTime()), TestSupport.alarms(app, PrayerAlarmType.magrib));

        Main.todayPrayers = TestSupport.bandungSchedule(-1, CalculationMethodEnum.IMS);
        Main.tomorrowPrayers = TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS);
        // With today in the past, the today page falls back to tomorrow: choosing the adzan arms
        // imsyakiyah at tomorrow's firstPrayerAlarm.
        TestSupport.page(screen(app, "imsyakiyah", false), AdzanSoundDialog.class).findViewById(R.id.btn_adzan).performClick();
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).firstPrayerAlarm()), TestSupport.alarms(app, PrayerAlarmType.imsyakiyah));
        // dzuhur_before at 5 minutes likewise comes from tomorrow's dzuhur.
        slider(screen(app, "dzuhur", false)).setProgress(5);
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.IMS).thirdPrayerTimeBefore(5)), TestSupport.alarms(app, PrayerAlarmType.dzuhur_before));
    }

    @Test
    public void eachSilentReminderIsNotifiedWithItsOwnLabel() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.IMS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PrayerAlarmType[] types = {PrayerAlarmType.imsyakiyah, PrayerAlarmType.subuh, PrayerAlarmType.terbit,
                PrayerAlarmType.dzuhur, PrayerAlarmType.ashar, PrayerAlarmType.magrib, PrayerAlarmType.isyak,
                PrayerAlarmType.imsyakiyah_before, PrayerAlarmType.subuh_before, PrayerAlarmType.terbit_before,
                PrayerAlarmType.dzuhur_before, PrayerAlarmType.ashar_before, PrayerAlarmType.magrib_before,
                PrayerAlarmType.isyak_before};
        int[] labels = {R.string.main_imsy, R.string.main_subuh, R.string.main_terbit, R.string.main_dzuhur,
                R.string.main_ashar, R.string.main_magrib, R.string.main_isyak, R.string.main_imsy_before,
                R.string.main_subuh_before, R.string.main_terbit_before, R.string.main_dzuhur_before,
                R.string.main_ashar_before, R.string.main_magrib_before, R.string.main_isyak_before};
        for (int i = 0; i < types.length; i++) {
            // Each type is enabled and silenced by writing the preference files directly. The keys
            // say imsyak where the type says imsyakiyah, and sounds live under ring_ plus that
            // key.
            String key = types[i].toString().replace("imsyakiyah", "imsyak");
            app.getSharedPreferences("setting_alarm_adzan", 0).edit().putBoolean(key, true).commit();
            app.getSharedPreferences("alarm_setting", 0).edit().putString("ring_" + key, "no_sound").commit();
            new ReminderReceiver().onReceive(app, fired(app, types[i]));
            // Every silent reminder posts under the same tag and id, so this lookup reads the one
            // just fired.
            Notification shown = shadowOf(notifications).getNotification("Jadwal", 12223);
            assertEquals(types[i].toString(), app.getString(labels[i]), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void firedReminderUnderAutoComesBackAtTheLastResolvedMethodsTime() {
        Application app = TestSupport.manualBandung(CalculationMethodEnum.AUTO);
        // AUTO is the stored method and MWL the cached one, so the re-armed isyak must match
        // tomorrow's MWL schedule.
        SettingPrefs.setCalculationMethodCached(app, CalculationMethodEnum.MWL);
        RingtonePrefs.setRingIsyak("no_sound");
        new ReminderReceiver().onReceive(app, fired(app, PrayerAlarmType.isyak));
        assertEquals(at(TestSupport.bandungSchedule(1, CalculationMethodEnum.MWL).sixthPrayerTime()), TestSupport.alarms(app, PrayerAlarmType.isyak));
    }

    /** The broadcast AlarmScheduler arms for the type. */
    private static Intent fired(Application app, PrayerAlarmType type) {
        // Built directly, without arming an alarm, with the action and alarmtype extra the
        // receiver is given.
        return new Intent(app, ReminderReceiver.class).setAction("com.soltalor.waktusholat.ALARM").putExtra("alarmtype", type.toString());
    }

    private static ActivitySettingAlarm screen(Application app, String type, boolean tomorrowPage) {
        // besok selects the tomorrow page; false gives the today page.
        Intent intent = new Intent(app, ActivitySettingAlarm.class).putExtra("jadwaltype", type).putExtra("besok", tomorrowPage);
        return Robolectric.buildActivity(ActivitySettingAlarm.class, intent).setup().get();
    }

    private static SeekBar slider(ActivitySettingAlarm activity) {
        return (SeekBar) TestSupport.page(activity, AlarmSoundFragment.class).findViewById(R.id.seekbar);
    }

    /** The time in seconds (schedules keep their creation's milliseconds), as TestSupport.alarms() lists it. */
    private static List<Long> at(Calendar time) {
        // Integer division to seconds: for example, 1500 ms gives 1.
        return Collections.singletonList(time.getTimeInMillis() / 1000);
    }
}
