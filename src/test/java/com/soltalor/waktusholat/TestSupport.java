package com.soltalor.waktusholat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import localserver.LocalServer;
import unnamed.PrayerAlarmType;
import unnamed.PrayerSchedule;
import unnamed.SettingPrefs;

/**
 * Shared steps of the tests: the device's zone, a stored manual location, Bandung's schedules,
 * running the main looper while the app's own threads work, reading the schedule rows and the
 * alarm screen's pages, and the local server.
 */
public final class TestSupport {

    public static final float BANDUNG_LAT = -6.9175f;
    public static final float BANDUNG_LNG = 107.6191f;

    private TestSupport() {
    }

    public static Application app() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        return RuntimeEnvironment.getApplication();
    }

    /** Manual location (use_location off) in Bandung with the given method. */
    public static Application manualBandung(CalculationMethodEnum method) {
        Application app = app();
        SettingPrefs.setUseLocation(app, false);
        SettingPrefs.setLatitude(app, BANDUNG_LAT);
        SettingPrefs.setLongitude(app, BANDUNG_LNG);
        SettingPrefs.setCityName(app, "Bandung, Jawa Barat, Indonesia");
        SettingPrefs.setCalculationMethod(app, method);
        return app;
    }

    /** Bandung's schedule days from today with the given method, as the app computes it. */
    public static PrayerSchedule bandungSchedule(int daysFromToday, CalculationMethodEnum method) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        return bandungSchedule(day, method);
    }

    /** Bandung's schedule on the given day with the given method. */
    public static PrayerSchedule bandungSchedule(Calendar day, CalculationMethodEnum method) {
        return new PrayerSchedule(day, new UserLocation("Bandung", 0, BANDUNG_LNG, BANDUNG_LAT, "7"), method);
    }

    /** The labels of the seven schedule rows, Imsyak to Isya. */
    public static final int[] LABELS = {R.string.main_imsy, R.string.main_subuh, R.string.main_terbit,
            R.string.main_dzuhur, R.string.main_ashar, R.string.main_magrib, R.string.main_isyak};

    /**
     * The seven times of each day's schedule in the rows' order, one day after another. Given
     * today's and tomorrow's, the next prayer is the first of them still ahead, so tomorrow's
     * count once today's Isya has passed.
     */
    public static Calendar[] times(PrayerSchedule... days) {
        List<Calendar> times = new ArrayList<>();
        for (PrayerSchedule day : days) {
            Collections.addAll(times, day.firstPrayerAlarm(), day.firstPrayerTime(), day.secondPrayerTime(),
                    day.thirdPrayerTime(), day.fourthPrayerTime(), day.fifthPrayerTime(), day.sixthPrayerTime());
        }
        return times.toArray(new Calendar[0]);
    }

    /** Index in today's and tomorrow's fourteen times of the next prayer at now. */
    public static int next(Calendar[] times, long now) {
        int next = 0;
        while (times[next].getTimeInMillis() <= now) {
            next++;
        }
        return next;
    }

    /** Runs the main looper for steps quarter-seconds, giving the app's threads time between. */
    public static void idle(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts each service the app has asked for, as Android would. */
    public static void startServices(Application app) throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, service).create().startCommand(0, 1);
        }
    }

    /** Label and time of each schedule row of the given pager page. */
    public static List<String[]> rows(View root, int page) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        RecyclerView list = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView candidate = (RecyclerView) pager.getChildAt(i).findViewById(R.id.lv_main);
            if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
                list = candidate;
            }
        }
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(new String[]{text(row, R.id.txt_jadwal), text(row, R.id.txt_jadwal_time)});
        }
        return rows;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the activity's fragment of the given kind. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> kind) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(kind + " not shown");
    }

    /** Runs the local server (stubs/server) for each test and points the app at it. */
    public static final class Server extends ExternalResource {
        public LocalServer server;

        @Override
        protected void before() throws IOException {
            server = LocalServer.start(0);
            server.configureSystemProperties();
        }

        @Override
        protected void after() {
            server.stop();
            LocalServer.clearSystemProperties();
        }
    }

    /** Trigger times, in seconds, of the pending alarms of the type. */
    public static List<Long> alarms(Application app, PrayerAlarmType type) {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager(app).getScheduledAlarms()) {
            if (type.toString().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarmtype"))) {
                times.add(alarm.getTriggerAtMs() / 1000);
            }
        }
        return times;
    }

    public static ShadowAlarmManager alarmManager(Application app) {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
