/*
 * Drives the main prayer-time screen. It works out a location from one of four sources: stored GPS
 * coordinates, the fused location client, the GPSTracker service, or manually saved coordinates.
 * From that it builds today's and tomorrow's PrayerSchedule, shows the next upcoming time with a
 * live countdown, and arms or cancels reminders through AlarmScheduler. In AUTO calculation mode
 * the schedules are not built inline: a CountryCodeThread runs on a single-thread executor and
 * posts a message to uiHandler, and its handleMessage builds them. onResume starts each pass, and
 * fresh fixes come back as event 13 through the EventBus into fetchLocation. Two Timer tasks tick
 * in the background, one flipping the date line between two calendar formats every three seconds
 * and one refreshing the countdown each second from nextEventMillis.
 */
package com.soltalor.waktusholat;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.system.GPSTracker;
import com.soltalor.waktusholat.system.service.AlarmBGService;
import com.soltalor.waktusholat.ui.AboutActivity;
import com.soltalor.waktusholat.ui.CompasActivity;
import com.soltalor.waktusholat.ui.DzikirListActivity;
import com.soltalor.waktusholat.ui.ManualActivity;
import com.soltalor.waktusholat.ui.MapsActivity;
import com.soltalor.waktusholat.ui.SettingActivity;
import com.soltalor.waktusholat.ui.TasbihActivity;
import com.viewpagerindicator.LinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlarmScheduler;
import unnamed.AutoStartHelper;
import unnamed.BeforeTimePrefs;
import unnamed.CountryCodeThread;
import unnamed.ErrorLogger;
import unnamed.EventBus;
import unnamed.LocationResolver;
import unnamed.IntentHelper;
import unnamed.MenuAdapter;
import unnamed.MenuEntry;
import unnamed.NetworkUtil;
import unnamed.OffsetFetchTask;
import unnamed.PrayerPagerAdapter;
import unnamed.PrayerSchedule;
import unnamed.PrayerAlarmType;
import unnamed.PrayerDisplayUtils;
import unnamed.AlarmSettings;
import unnamed.SettingPrefs;
import unnamed.HijriCalendar;
import unnamed.TimeFormatUtils;

/**
 * The activity is its own date-picker listener, Play services connection listener and EventBus
 * listener. onDateSet, the three connection callbacks and onEvent all land on this instance and
 * share its fields.
 */
public class Main extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        EventBus.EventListener {

    /**
     * Static so that the static scheduleAlarms can read them. showNextPrayer and scheduleAlarms
     * dereference both without a null check, so they must be assigned before either runs; the
     * share and copy items check them first.
     */
    public static PrayerSchedule todayPrayers;
    public static PrayerSchedule tomorrowPrayers;
    /**
     * Location request timings in milliseconds: 30 * 60 * 1000 = 1,800,000 (30 minutes) between
     * updates, at most 30,000 of batching delay, and no faster than 300,000 (5 minutes).
     * smallestDisplacement is in metres, as the fused location API defines it.
     */
    private static int updateInterval = 30 * 60 * 1000;
    private static int maxWaitTime = 30 * 1000;
    private static int fastestInterval = 5 * 60 * 1000;
    private static int smallestDisplacement = 10;
    /**
     * Handler on the main looper, created in onCreate. Timer tasks, geocoding threads and
     * CountryCodeThread reach the views through it, and its handleMessage finishes the AUTO-mode
     * schedule build.
     */
    Handler uiHandler;
    PrayerPagerAdapter pagerAdapter;
    ViewPager viewPager;
    LinePageIndicator pageIndicator;
    TextView dateText;
    /**
     * Shown while a fix is awaited and hidden once schedules are built or the 30-second timeout
     * gives up. It is dismissed only in onDestroy.
     */
    ProgressDialog loadingDialog;
    GoogleApiClient apiClient;
    LocationUpdateListener locationListener;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    RecyclerView menuList;
    ImageView calendarIcon;
    SharedPreferences preferences;
    Animation fadeOutAnimation;
    Animation fadeInAnimation;
    /**
     * Single-thread executor that runs each CountryCodeThread; onDestroy shuts it down.
     */
    ExecutorService executor;
    AutoStartHelper autoStartHelper;
    AlertDialog permissionDialog;
    /**
     * One Timer carries both BlinkTask and CountdownTask; startTimers creates it at most once.
     */
    Timer timer;
    TextView nextPrayerText;
    TextView countdownText;
    TextView descriptionText;
    TextView refreshText;
    TextView remainingText;
    TextView holidayText;
    RelativeLayout compassLayout;
    RelativeLayout settingLayout;
    RelativeLayout refreshLayout;
    /**
     * The base context captured in onCreate. It is used for toasts, intents and SettingPrefs
     * access, including from background threads and posted runnables.
     */
    Context baseContext;
    /**
     * The displayed day and the day after. Both start from the current time in onCreate and
     * onDateSet moves them together, so they stay one day apart; every schedule build reads them.
     */
    Calendar todayCalendar;
    Calendar tomorrowCalendar;
    /**
     * Whole hours east of UTC. 7 is only the starting value: onCreate replaces it from the device
     * calendar's ZONE_OFFSET before any UserLocation is built.
     */
    int timezoneOffset = 7;
    /**
     * Place name shown after the next prayer's label. Geocoding threads write it, and the
     * runnables they post read it back for showNextPrayer.
     */
    String currentLocationName = null;
    /**
     * True when the launching intent carries from_receiver. Such a launch recomputes and displays
     * schedules, but none of the four scheduleAlarms call sites in this class runs when it is set.
     */
    boolean fromReceiver = false;
    /**
     * Chooses where fetchLocation reads coordinates. True means the fused client path has already
     * stored them in SettingPrefs; false means they are read straight from GPSTracker.
     */
    boolean playServicesAvailable = false;
    /**
     * 0 for the today page, any other value for the tomorrow page. It decides which calendar the
     * blinking date line and the share and copy texts use.
     */
    int currentPage = 0;
    boolean defaultMethodSet = false;
    /**
     * Set by event 13 so that the next AUTO-mode handleMessage reverse-geocodes the new fix.
     * handleMessage clears it, and so does each path that starts CountryCodeThread for a plain
     * recompute.
     */
    boolean refreshRequested = false;
    /**
     * Set by onDateSet in AUTO mode and cleared by handleMessage, which then shows the picked date
     * and leaves the alarms on today's times.
     */
    boolean datePicked = false;
    private final int unusedLimit = 50;
    /**
     * Built from device coordinates in fetchLocation and onResume. handleMessage falls back to
     * savedLocation while it is still null.
     */
    private LocationRequest locationRequest;
    private UserLocation gpsLocation;
    /**
     * Built from the manually saved coordinates in onResume. handleMessage falls back to
     * gpsLocation while it is still null.
     */
    private UserLocation savedLocation;
    /**
     * Receives the OffsetFetchTask result started in initPreferences.
     */
    private OffsetFetchTask.Callback countryOffsetCallback = new CountryOffsetCallback();
    /**
     * True while the runtime location permission dialog is up. While it is set, onResume does
     * nothing beyond its label update; onRequestPermissionsResult clears it on grant.
     */
    boolean permissionPending = false;
    /**
     * Epoch millis of the next upcoming time chosen by showNextPrayer. CountdownTask reads it
     * every second, and it stays 0 until a first schedule is shown.
     */
    long nextEventMillis = 0;
    /**
     * Handler of the latest location timeout; each call of startLocationTimeout makes a new one.
     */
    Handler delayHandler = null;
    /**
     * Flipped by BlinkTask on every tick. animateDate shows the TimeFormatUtils date while it is
     * true and the Hijri date while it is false.
     */
    private boolean blinkVisible = true;

    /**
     * Builds a 24-hour HH:mm string by left-padding single digits, so 7 h 5 min gives "07:05" and
     * 13 h 45 min gives "13:45". The fields are read in the calendar's own time zone.
     */
    public static String formatTime(Calendar calendar) {
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if (hour.length() == 1) {
            hour = "0" + hour;
        }

        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        return hour + ":" + minute;
    }

    /**
     * Wraps epoch millis in a default-zone Calendar so that formatTime can read its hour and
     * minute fields.
     */
    private Calendar toCalendar(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Picks the first of the seven times still ahead of now, tested in the order imsyak, subuh,
     * terbit, dzuhur, ashar, magrib, isyak. It posts that time's label and HH:mm to the toolbar
     * and next-time view, and stores it in nextEventMillis for the countdown. The chain of < tests
     * relies on the times being in that ascending order. Both schedules must be set, since
     * tomorrowPrayers is read once today's isyak has passed.
     */
    private void showNextPrayer(String locationName) {
        String location = "";
        // The unknown-location label is left out, so the title is the label alone. A real place name
        // gets ", " in front, so the title reads "label, City".
        if (!locationName.equals(getString(R.string.unknownlocation))) {
            location = ", " + locationName;
        }
        // Copied into a final local so that the posted runnables can capture it.
        final String suffix = location;
        if (nextPrayerText == null) {
            return;
        }
        // Every candidate is read before any branch runs, so all of them are compared against the
        // same moment, now.
        long now = Calendar.getInstance().getTimeInMillis();
        long imsyakMillis = todayPrayers.firstPrayerAlarm().getTimeInMillis();
        long subuhMillis = todayPrayers.firstPrayerTime().getTimeInMillis();
        long dzuhurMillis = todayPrayers.thirdPrayerTime().getTimeInMillis();
        long asharMillis = todayPrayers.fourthPrayerTime().getTimeInMillis();
        long magribMillis = todayPrayers.fifthPrayerTime().getTimeInMillis();
        long isyakMillis = todayPrayers.sixthPrayerTime().getTimeInMillis();
        long terbitMillis = todayPrayers.secondPrayerTime().getTimeInMillis();
        // Once today's isyak has passed, every candidate except terbit switches to tomorrow's
        // schedule. Example: at 21:00 with isyak at 19:10, tomorrow's imsyak (say 04:30) is the
        // first value ahead of now, so the first branch takes it and the later tests, terbit
        // included, are never reached.
        if (now > isyakMillis) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Main.this.descriptionText == null) {
                        return;
                    }
                    Main.this.descriptionText.setText(Main.this.getString(R.string.main_jadwal_besok));
                }
            });
            imsyakMillis = tomorrowPrayers.firstPrayerAlarm().getTimeInMillis();
            subuhMillis = tomorrowPrayers.firstPrayerTime().getTimeInMillis();
            dzuhurMillis = tomorrowPrayers.thirdPrayerTime().getTimeInMillis();
            asharMillis = tomorrowPrayers.fourthPrayerTime().getTimeInMillis();
            magribMillis = tomorrowPrayers.fifthPrayerTime().getTimeInMillis();
            isyakMillis = tomorrowPrayers.sixthPrayerTime().getTimeInMillis();
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Main.this.descriptionText == null) {
                        return;
                    }
                    Main.this.descriptionText.setText(Main.this.getString(R.string.main_hari_ini));
                }
            });
        }
        // If now equals isyakMillis to the millisecond, no branch matches, and nextEventMillis and
        // the views keep their previous values.
        if (now < imsyakMillis) {
            // Each branch sets nextEventMillis at once on the calling thread, while the title and
            // time text change later on the main looper.
            nextEventMillis = imsyakMillis;
            String timeText = formatTime(toCalendar(imsyakMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Main.this.setTitleText(Main.this.getString(R.string.main_imsy) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        } else if (now < subuhMillis) {
            nextEventMillis = subuhMillis;
            String timeText = formatTime(toCalendar(subuhMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    Main.this.setTitleText(Main.this.getString(R.string.main_subuh) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        } else if (now < terbitMillis) {
            nextEventMillis = terbitMillis;
            String timeText = formatTime(toCalendar(terbitMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    Main.this.setTitleText(Main.this.getString(R.string.main_terbit) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        } else if (now < dzuhurMillis) {
            nextEventMillis = dzuhurMillis;
            String timeText = formatTime(toCalendar(dzuhurMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    Main.this.setTitleText(Main.this.getString(R.string.main_dzuhur) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        } else if (now < asharMillis) {
            nextEventMillis = asharMillis;
            String timeText = formatTime(toCalendar(asharMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    Main.this.setTitleText(Main.this.getString(R.string.main_ashar) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        } else if (now < magribMillis) {
            nextEventMillis = magribMillis;
            String timeText = formatTime(toCalendar(magribMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    Main.this.setTitleText(Main.this.getString(R.string.main_magrib) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        } else if (now < isyakMillis) {
            nextEventMillis = isyakMillis;
            String timeText = formatTime(toCalendar(isyakMillis));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    Main.this.setTitleText(Main.this.getString(R.string.main_isyak) + suffix);
                    Main.this.nextPrayerText.setText(timeText);
                }
            });
        }
    }

    /**
     * Writes the title to both the support action bar and the toolbar. If either is missing, it
     * writes nothing at all.
     */
    private void setTitleText(String title) {
        if (getSupportActionBar() == null) {
            return;
        }
        if (toolbar == null) {
            return;
        }
        getSupportActionBar().setTitle(title);
        toolbar.setTitle(title);
    }

    /**
     * Fades the date line out over 250 ms, swaps its text, then fades it back in over 250 ms, all
     * on the main looper. blinkVisible is read when the posted runnable runs, not when animateDate
     * is called, so a flip in between decides which format appears.
     */
    private void animateDate(final Calendar calendar) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Main.this.dateText == null) {
                    return;
                }
                // The two branches differ only in the text: the TimeFormatUtils date when true,
                // the Hijri date of the same calendar when false.
                if (Main.this.blinkVisible) {
                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(Main.this.fadeOutAnimation);
                    Main.this.dateText.startAnimation(animationSet);
                    // The text is swapped in onAnimationEnd, while the view is fully faded out,
                    // and a fresh AnimationSet then fades it back in.
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Main.this.dateText.setText(TimeFormatUtils.formatDate(calendar));
                            AnimationSet animationSet = new AnimationSet(false);
                            animationSet.addAnimation(Main.this.fadeInAnimation);
                            Main.this.dateText.startAnimation(animationSet);
                        }
                    });
                    return;
                }
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(Main.this.fadeOutAnimation);
                Main.this.dateText.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Main.this.dateText.setText(HijriCalendar.formatHijri(calendar));
                        AnimationSet animationSet = new AnimationSet(false);
                        animationSet.addAnimation(Main.this.fadeInAnimation);
                        Main.this.dateText.startAnimation(animationSet);
                    }
                });
            }
        });
    }

    /**
     * Re-arms fourteen reminder types from the static schedules: seven at the times themselves and
     * seven earlier ones computed with a value from BeforeTimePrefs. An enabled type is cancelled
     * and then scheduled once; a disabled type is only cancelled. Each uses today's time while it
     * has not passed and tomorrow's otherwise, so at 13:00 with dzuhur at 12:05 the dzuhur
     * reminder goes to tomorrow's 12:05. A time equal to now still counts as today's because the
     * test is >.
     */
    public static void scheduleAlarms() {
        if (AlarmSettings.isImsyakAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah);
            // now is read afresh inside each block, so the fourteen comparisons can see slightly
            // different instants.
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.firstPrayerAlarm().getTimeInMillis() ? tomorrowPrayers : todayPrayers).firstPrayerAlarm(), PrayerAlarmType.imsyakiyah);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah);
        }
        if (AlarmSettings.isSubuhAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.firstPrayerTime().getTimeInMillis() ? tomorrowPrayers : todayPrayers).firstPrayerTime(), PrayerAlarmType.subuh);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh);
        }
        if (AlarmSettings.isTerbitAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.secondPrayerTime().getTimeInMillis() ? tomorrowPrayers : todayPrayers).secondPrayerTime(), PrayerAlarmType.terbit);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit);
        }
        if (AlarmSettings.isDzuhurAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.thirdPrayerTime().getTimeInMillis() ? tomorrowPrayers : todayPrayers).thirdPrayerTime(), PrayerAlarmType.dzuhur);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur);
        }
        if (AlarmSettings.isAsharAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.fourthPrayerTime().getTimeInMillis() ? tomorrowPrayers : todayPrayers).fourthPrayerTime(), PrayerAlarmType.ashar);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar);
        }
        if (AlarmSettings.isMagribAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.fifthPrayerTime().getTimeInMillis() ? tomorrowPrayers : todayPrayers).fifthPrayerTime(), PrayerAlarmType.magrib);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib);
        }
        if (AlarmSettings.isIsyakAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.sixthPrayerTime().getTimeInMillis() ? tomorrowPrayers : todayPrayers).sixthPrayerTime(), PrayerAlarmType.isyak);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak);
        }
        if (AlarmSettings.isImsyakBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah_before);
            long now = Calendar.getInstance().getTimeInMillis();
            // The earlier time is computed twice with the same BeforeTimePrefs value: once on
            // today's schedule for the comparison and once on the chosen schedule for the
            // reminder.
            AlarmScheduler.scheduleReminder((now > todayPrayers.firstPrayerAlarmBefore(BeforeTimePrefs.getBeforeImsyak()).getTimeInMillis() ? tomorrowPrayers : todayPrayers).firstPrayerAlarmBefore(BeforeTimePrefs.getBeforeImsyak()), PrayerAlarmType.imsyakiyah_before);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah_before);
        }
        if (AlarmSettings.isSubuhBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh_before);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.firstPrayerTimeBefore(BeforeTimePrefs.getBeforeSubuh()).getTimeInMillis() ? tomorrowPrayers : todayPrayers).firstPrayerTimeBefore(BeforeTimePrefs.getBeforeSubuh()), PrayerAlarmType.subuh_before);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh_before);
        }
        if (AlarmSettings.isTerbitBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit_before);
            long now = Calendar.getInstance().getTimeInMillis();
            // Written as if/else instead of a conditional expression, but it chooses today or
            // tomorrow by the same > test as the other types.
            if (now > todayPrayers.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit()).getTimeInMillis()) {
                AlarmScheduler.scheduleReminder(tomorrowPrayers.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit()), PrayerAlarmType.terbit_before);
            } else {
                AlarmScheduler.scheduleReminder(todayPrayers.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit()), PrayerAlarmType.terbit_before);
            }
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit_before);
        }
        if (AlarmSettings.isDzuhurBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur_before);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.thirdPrayerTimeBefore(BeforeTimePrefs.getBeforeDzuhur()).getTimeInMillis() ? tomorrowPrayers : todayPrayers).thirdPrayerTimeBefore(BeforeTimePrefs.getBeforeDzuhur()), PrayerAlarmType.dzuhur_before);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur_before);
        }
        if (AlarmSettings.isAsharBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar_before);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.fourthPrayerTimeBefore(BeforeTimePrefs.getBeforeAshar()).getTimeInMillis() ? tomorrowPrayers : todayPrayers).fourthPrayerTimeBefore(BeforeTimePrefs.getBeforeAshar()), PrayerAlarmType.ashar_before);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar_before);
        }
        if (AlarmSettings.isMagribBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib_before);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.fifthPrayerTimeBefore(BeforeTimePrefs.getBeforeMagrib()).getTimeInMillis() ? tomorrowPrayers : todayPrayers).fifthPrayerTimeBefore(BeforeTimePrefs.getBeforeMagrib()), PrayerAlarmType.magrib_before);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib_before);
        }
        if (AlarmSettings.isIsyakBeforeAlarm()) {
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak_before);
            long now = Calendar.getInstance().getTimeInMillis();
            AlarmScheduler.scheduleReminder((now > todayPrayers.sixthPrayerTimeBefore(BeforeTimePrefs.getBeforeIsyak()).getTimeInMillis() ? tomorrowPrayers : todayPrayers).sixthPrayerTimeBefore(BeforeTimePrefs.getBeforeIsyak()), PrayerAlarmType.isyak_before);
        } else {
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak_before);
        }
    }

    /**
     * Seeds defaults that are absent, then, when the network is up, starts OffsetFetchTask, whose
     * response CountryOffsetCallback stores. Keys already present are left as they are, so an
     * earlier choice of method survives.
     */
    private void initPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("calculation_method")) {
            // Records that AUTO was seeded on this launch rather than chosen earlier.
            defaultMethodSet = true;
            editor.putString("calculation_method", CalculationMethodEnum.AUTO.getValue());
        }
        if (!preferences.contains("country_specific_offsets")) {
            // Seeds country_specific_offsets as a JSON object keyed by country code, each value a
            // comma-separated string of seven integers. The remote fetch may replace it later.
            editor.putString("country_specific_offsets", "{\"MY\":\"-1, -1, 1, -1, 0, 0, 0\",\"TR\":\"-2, -7, 7, 4, 0, 9, 2\",\"KW\":\"3, 0, 0, 0, 0, 0, 2\"}");
        }
        // commit() is synchronous, so SettingPrefs sees the seeded values immediately.
        editor.commit();
        // Offline, the fetch is skipped and the seeded or last stored offsets stay in use.
        if (NetworkUtil.isConnected()) {
            new OffsetFetchTask(countryOffsetCallback).execute(new Void[0]);
        }
    }

    /**
     * Turns the latest coordinates into schedules and persists them; event 13 leads here after a
     * fix is stored. With the AUTO method it only builds gpsLocation and hands off to
     * CountryCodeThread, leaving geocoding, event 12, the dialog and alarms to handleMessage. With
     * any other method it does all of that here.
     */
    private void fetchLocation() {
        double lon;
        double lat;
        double alt;
        // With Play services, onResume or LocationUpdateListener has already written the fix to
        // SettingPrefs. Otherwise GPSTracker's static values are read directly.
        if (playServicesAvailable) {
            lon = SettingPrefs.getLongitudeGps(this);
            lat = SettingPrefs.getLatitudeGps(this);
            alt = SettingPrefs.getAltitudeGps(this);
        } else {
            lon = GPSTracker.getLongitude();
            lat = GPSTracker.getLatitude();
            alt = GPSTracker.getAltitude();
        }
        final double longitude = lon;
        final double latitude = lat;
        final double altitude = alt;
        // All three at 0.0 is treated as no fix. The user is told, location use is turned off,
        // ManualActivity opens, and no schedule is built.
        if (longitude == 0.0d && latitude == 0.0d && alt == 0.0d) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main.this.baseContext, Main.this.getString(R.string.tidak_dapat_coordinat_lokasi), Toast.LENGTH_LONG).show();
                    Toast.makeText(Main.this.baseContext, Main.this.getString(R.string.location_manual), Toast.LENGTH_LONG).show();
                }
            });
            SettingPrefs.setUseLocation(baseContext, false);
            startActivity(new Intent(baseContext, ManualActivity.class));
            return;
        }
        // Persisting before building lets onResume rebuild from these coordinates on the next pass
        // without waiting for a new fix.
        SettingPrefs.setLatitudeGps(baseContext, latitude);
        SettingPrefs.setLongitudeGps(baseContext, longitude);
        SettingPrefs.setAltitudeGps(baseContext, altitude);
        gpsLocation = new UserLocation();
        gpsLocation.setAltitude(altitude);
        gpsLocation.setLatitude(latitude);
        gpsLocation.setLongitude(longitude);
        // The zone id is the whole-hour offset worked out in onCreate, stored as text, for example
        // "7".
        gpsLocation.setZonaWaktuId(String.valueOf(timezoneOffset));
        if (SettingPrefs.getCalculationMethod(AppContext.context).equals(CalculationMethodEnum.AUTO)) {
            // Returning here means nothing below runs in AUTO mode. The thread's message drives
            // handleMessage, which builds the schedules instead.
            executor.execute(new CountryCodeThread(baseContext, gpsLocation, uiHandler));
            return;
        } else {
            todayPrayers = new PrayerSchedule(todayCalendar, gpsLocation, SettingPrefs.getCalculationMethod(AppContext.context));
            tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, gpsLocation, SettingPrefs.getCalculationMethod(AppContext.context));
            currentLocationName = SettingPrefs.getCity(baseContext);
            showNextPrayer(currentLocationName);
        }
        // Reverse-geocodes off the main thread because Geocoder can block. The schedule is already
        // on screen with the stored city, and it is reposted once the name resolves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(Main.this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    StringBuilder sb = new StringBuilder();
                    if (addresses.size() > 0) {
                        sb.append(addresses.get(0).getLocality());
                    }
                    Main.this.currentLocationName = sb.toString();
                    // getLocality may return null, which StringBuilder.append writes as the text
                    // "null". That and an empty result, as when no address is found, both fall
                    // back to the unknown-location label, which showNextPrayer shows without a
                    // place name.
                    if (Main.this.currentLocationName.equals("null") || TextUtils.isEmpty(Main.this.currentLocationName)) {
                        Main.this.currentLocationName = Main.this.getString(R.string.unknownlocation);
                    }
                    Main.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Main.this.showNextPrayer(Main.this.currentLocationName);
                        }
                    });
                    if (Main.this.currentLocationName.equals("null") || TextUtils.isEmpty(Main.this.currentLocationName)) {
                        SettingPrefs.setCity(Main.this.baseContext, Main.this.getString(R.string.unknownlocation));
                        Main.this.currentLocationName = Main.this.getString(R.string.unknownlocation);
                        return;
                    }
                    // The resolved name becomes the stored city that onResume and handleMessage
                    // read for the title.
                    SettingPrefs.setCity(Main.this.baseContext, Main.this.currentLocationName);
                } catch (IOException e) {
                    // geocoding failed, the stored city name is kept
                }
            }
        }).start();
        // These run right after the thread starts, without waiting for the name. For non-AUTO
        // methods, this is where the dialog is hidden and alarms are armed.
        EventBus.getInstance().post(12);
        loadingDialog.hide();
        if (!fromReceiver) {
            scheduleAlarms();
        }
    }

    /**
     * Gives GPSTracker 30,000 ms to produce any non-zero coordinate; if one has arrived, the
     * runnable does nothing. If all three are still 0.0, it hides the dialog, posts events 14 and
     * 17, and switches to manual location by opening ManualActivity. new Handler() binds to the
     * calling thread's looper, so this must be called from a looper thread, as the click listener
     * and onResume do on the main thread.
     */
    private void startLocationTimeout() {
        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                double longitude = GPSTracker.getLongitude();
                double latitude = GPSTracker.getLatitude();
                double altitude = GPSTracker.getAltitude();
                if (longitude != 0.0d || latitude != 0.0d || altitude != 0.0d) {
                    return;
                }
                Main.this.loadingDialog.hide();
                EventBus.getInstance().post(14);
                EventBus.getInstance().post(17);
                Main.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Main.this.baseContext, Main.this.getString(R.string.tidak_dapat_coordinat_lokasi), Toast.LENGTH_LONG).show();
                    }
                });
                SettingPrefs.setUseLocation(Main.this.baseContext, false);
                Main.this.startActivity(new Intent(Main.this.baseContext, ManualActivity.class));
            }
        }, 30000);
    }

    /**
     * Only SUCCESS counts. Any other status, such as an update being required, is treated as no
     * Play services, which sends location work to GPSTracker.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Both tasks start at delay 0 on the one Timer thread: blink every 3,000 ms and countdown
     * every 1,000 ms. The null check keeps a second call from adding another Timer.
     */
    private void startTimers() {
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new BlinkTask(), 0, 3000);
            timer.scheduleAtFixedRate(new CountdownTask(), 0, 1000);
        }
    }

    /**
     * Only two events are acted on. 13 runs fetchLocation with refreshRequested set, so AUTO mode
     * also re-geocodes the new fix. 18, posted by BlinkTask, re-animates the date of the page in
     * view. Any other type returns with no effect.
     */
    @Override
    public void onEvent(int eventType, Object... data) {
        if (eventType == 13) {
            refreshRequested = true;
            fetchLocation();
            return;
        }
        if (eventType != 18) {
            return;
        }
        if (currentPage == 0) {
            animateDate(todayCalendar);
        } else {
            animateDate(tomorrowCalendar);
        }
    }

    /**
     * Builds the request that requestLocationUpdates uses in the refresh button and onResume, from
     * the static timing fields. It is called once, when the Play services client is created.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setMaxWaitTime(maxWaitTime);
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setPriority(100);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
    }

    /**
     * Back first closes an open left drawer; only a press with the drawer shut leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty: the code that requests updates checks apiClient.isConnected() itself, so
     * connecting needs no action here.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    /**
     * A failure is only logged. onResume and the refresh button check isConnected and use
     * GPSTracker when the client is not connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        ErrorLogger.logError("Failed connect to google play service");
    }

    /**
     * Empty; nothing is paused or retried on suspension.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Wires views, preferences, the Play services client, the drawer menu and listeners, then
     * starts the timers; the first schedule build happens in onResume. The order matters:
     * uiHandler must exist before animateDate and startTimers post to it, and both calendars must
     * exist before the first onResume and onDateSet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        baseContext = getBaseContext();
        // A single thread, so CountryCodeThread jobs from onResume, onDateSet and fetchLocation
        // run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();
        autoStartHelper = new AutoStartHelper(baseContext);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Removes the start inset beside the navigation icon so the title sits right next to it.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        // The navigation icon opens the drawer from the start edge when it is shut; onBackPressed
        // closes it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_getting_location));
        // Cancelable, so the user can dismiss the wait; the location request keeps running.
        loadingDialog.setCancelable(true);
        // Runs before any SettingPrefs read below, so a fresh install already has AUTO as its
        // method.
        initPreferences();
        // With the background service enabled, the service is started, and its alarm is cancelled
        // and then scheduled anew on each creation.
        if (SettingPrefs.getUseBgService(this)) {
            startService(new Intent(this, AlarmBGService.class));
            AlarmScheduler.cancelServiceAlarm();
            AlarmScheduler.scheduleServiceAlarm();
        }
        // Built here but shown later, by the auto-start check below or in onResume. OK dismisses
        // the tip through AutoStartHelper and, on one manufacturer, also opens its auto-start
        // settings.
        permissionDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                .setMessage(autoStartHelper.getAutoStartTip())
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        autoStartHelper.dismissTip();
                        dialog.dismiss();
                        if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
                            autoStartHelper.openAutoStartSettings();
                        }
                    }
                }).create();
        // The runtime request applies from API level 23 (M) on, and only while location use is on.
        // permissionPending then holds onResume back until onRequestPermissionsResult.
        if (PrayerDisplayUtils.getSdkVersion() >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && SettingPrefs.getUseLocation(baseContext)) {
            permissionPending = true;
            new AlertDialog.Builder(this).setTitle(getString(R.string.permission_location_title)).setMessage(getString(R.string.permission_location_des)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both fine and coarse location are requested. onRequestPermissionsResult
                    // checks only the first result, fine location, under request code 1000.
                    String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                    ActivityCompat.requestPermissions(Main.this, permissions, 1000);
                }
            }).setCancelable(false).create().show();
        }
        // The auto-start tip waits while the permission dialog is up so that the two dialogs don't
        // stack.
        if (!permissionPending && autoStartHelper.isAutoStartRequired()) {
            permissionDialog.show();
        }
        // Receives the CountryCodeThread result for AUTO mode. The message data carries
        // calculation_method, a CalculationMethodEnum constant name, and country_code. Both are
        // persisted before the schedules are built from todayCalendar and tomorrowCalendar, which
        // may hold a picked date.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // The flag is read and cleared first, so each message resets it, including those
                // that return early.
                boolean showsPickedDate = datePicked;
                datePicked = false;
                // Enum.valueOf throws IllegalArgumentException for a name that is not a constant,
                // and NullPointerException when the key is missing.
                CalculationMethodEnum method = CalculationMethodEnum.valueOf(message.getData().getString("calculation_method"));
                String countryCode = message.getData().getString("country_code");
                // commit writes synchronously, so the country code is stored before the cached
                // method and the schedules that follow.
                PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit().putString("country_code", countryCode).commit();
                SettingPrefs.setCalculationMethodCached(AppContext.context, method);
                if (SettingPrefs.getUseLocation(Main.this)) {
                    // With no fix built yet, the manual location stands in. With neither location,
                    // only a toast appears and the schedules stay as they were.
                    if (gpsLocation == null) {
                        gpsLocation = savedLocation;
                    }
                    if (gpsLocation == null) {
                        Toast.makeText(AppContext.context, R.string.main_var_null, Toast.LENGTH_LONG).show();
                        return;
                    }
                    todayPrayers = new PrayerSchedule(todayCalendar, gpsLocation, method);
                    tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, gpsLocation, method);
                    loadingDialog.hide();
                    currentLocationName = SettingPrefs.getCity(baseContext);
                    showNextPrayer(currentLocationName);
                    // Only after event 13. In AUTO mode fetchLocation returned before its own
                    // geocoding, so the new fix's place name is looked up here.
                    if (refreshRequested) {
                        refreshRequested = false;
                        // Copied into finals so the thread keeps these coordinates even if
                        // gpsLocation is replaced meanwhile.
                        final double latitude = gpsLocation.getLatitude();
                        final double longitude = gpsLocation.getLongitude();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<Address> addresses = new Geocoder(Main.this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                                    StringBuilder sb = new StringBuilder();
                                    if (addresses.size() > 0) {
                                        sb.append(addresses.get(0).getLocality());
                                    }
                                    Main.this.currentLocationName = sb.toString();
                                    if (Main.this.currentLocationName.equals("null") || TextUtils.isEmpty(Main.this.currentLocationName)) {
                                        Main.this.currentLocationName = Main.this.getString(R.string.unknownlocation);
                                    }
                                    Main.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Main.this.showNextPrayer(Main.this.currentLocationName);
                                        }
                                    });
                                    if (Main.this.currentLocationName.equals("null") || TextUtils.isEmpty(Main.this.currentLocationName)) {
                                        SettingPrefs.setCity(baseContext, Main.this.getString(R.string.unknownlocation));
                                        currentLocationName = Main.this.getString(R.string.unknownlocation);
                                        return;
                                    }
                                    SettingPrefs.setCity(baseContext, currentLocationName);
                                } catch (IOException e) {
                                    ErrorLogger.logError(e);
                                }
                            }
                        }).start();
                    }
                    // Posted right after the schedules are replaced, before the geocoding thread
                    // finishes.
                    EventBus.getInstance().post(12);
                    // A launch with from_receiver, like a picked date, recomputes and displays the
                    // schedules but leaves alarm scheduling alone.
                    if (fromReceiver || showsPickedDate) {
                        return;
                    }
                } else {
                    // Mirror of the GPS branch: with no manual location yet, the last GPS fix is
                    // used.
                    if (savedLocation == null) {
                        savedLocation = gpsLocation;
                    }
                    if (savedLocation == null) {
                        Toast.makeText(AppContext.context, R.string.main_var_null, Toast.LENGTH_LONG).show();
                        return;
                    }
                    todayPrayers = new PrayerSchedule(todayCalendar, savedLocation, method);
                    tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, savedLocation, method);
                    // Keeps only the text before the first comma, so "City, Region" becomes
                    // "City"; a name without a comma is used whole.
                    String cityName = SettingPrefs.getCityName(baseContext).split(",")[0];
                    if (nextPrayerText == null) {
                        return;
                    }
                    showNextPrayer(cityName);
                    // Delayed by 50 ms, so the event and the dialog hide run after this message
                    // has finished.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(12);
                            loadingDialog.hide();
                        }
                    }, 50);
                    if (fromReceiver || showsPickedDate) {
                        return;
                    }
                }
                // Reached only when no early return fired: a location was available and neither
                // fromReceiver nor a picked date applies.
                Main.scheduleAlarms();
            }
        };

        // The client, the location request and locationListener are created once per activity, and
        // only with Play services; otherwise locationListener stays null. Connecting happens in
        // onStart.
        if (isPlayServicesAvailable()) {
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
                createLocationRequest();
                locationListener = new LocationUpdateListener();
            }
            playServicesAvailable = true;
        } else {
            playServicesAvailable = false;
        }
        menuList = (RecyclerView) findViewById(R.id.lv_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        this.menuList.setItemAnimator(new DefaultItemAnimator());
        ArrayList<MenuEntry> menuEntries = new ArrayList<MenuEntry>();
        // Entries with icon -1 have no action in the click handler below. The others open an
        // activity chosen by icon or, when a package link is set, that app's page through
        // IntentHelper.
        menuEntries.add(new MenuEntry(-1, R.string.app_menu, null));
        menuEntries.add(new MenuEntry(R.drawable.ic_mosque, R.string.app_mosque_nearby, null));
        menuEntries.add(new MenuEntry(R.drawable.ic_menu_tasbih, R.string.app_tasbih, null));
        menuEntries.add(new MenuEntry(R.drawable.ic_menu_dzikir, R.string.app_dzikir, null));
        menuEntries.add(new MenuEntry(-1, R.string.app_more, null));
        menuEntries.add(new MenuEntry(R.drawable.ic_kalenderhijriah, R.string.app_kalenderhijriah, "com.soltalor.doaanaksholeh"));
        menuEntries.add(new MenuEntry(R.drawable.ic_kumpulandoa, R.string.app_kumpulandoa, "com.soltalor.jadwal.imsyak.indonesia.terlengkap"));
        menuList.setAdapter(new MenuAdapter(this, menuEntries, new MenuAdapter.MenuClickListener() {
            @Override
            public void onMenuClick(int i) {
                // Entries are told apart by icon resource. A header entry, with icon -1 and no
                // link, matches no branch, so tapping it only closes the drawer.
                if (menuEntries.get(i).getLink() == null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    if (menuEntries.get(i).getIconRes() == R.drawable.ic_mosque) {
                        startActivity(new Intent(getBaseContext(), MapsActivity.class));
                    } else if (menuEntries.get(i).getIconRes() == R.drawable.ic_menu_tasbih) {
                        startActivity(new Intent(getBaseContext(), TasbihActivity.class));
                    } else if (menuEntries.get(i).getIconRes() == R.drawable.ic_menu_dzikir) {
                        startActivity(new Intent(getBaseContext(), DzikirListActivity.class));
                    }
                } else {
                    IntentHelper.openAppPage(Main.this, menuEntries.get(i).getLink());
                    // The activity finishes after opening the linked app's page.
                    finish();
                }
            }
        }));
        Calendar calendar = Calendar.getInstance();
        // ZONE_OFFSET is the raw offset without daylight saving, in milliseconds: 25,200,000 /
        // 1000 / 60 / 60 = 7. Integer division drops fractions, so 19,800,000 gives 5.
        timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 60;
        // Separate clones keep the two calendars independent: adding a day to one leaves the other
        // on today.
        todayCalendar = (Calendar) calendar.clone();
        calendar.add(Calendar.DATE, 1);
        tomorrowCalendar = (Calendar) calendar.clone();
        // Read once, at creation, from the launching intent.
        fromReceiver = getIntent().getBooleanExtra("from_receiver", false);
        compassLayout = (RelativeLayout) findViewById(R.id.rl_compass);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        refreshLayout = (RelativeLayout) findViewById(R.id.rl_refresh);
        refreshText = (TextView) findViewById(R.id.txt_refresh);
        calendarIcon = (ImageView) findViewById(R.id.img_calendar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (LinePageIndicator) findViewById(R.id.titles);
        remainingText = (TextView) findViewById(R.id.txt_remaining);
        holidayText = (TextView) findViewById(R.id.txt_holiday);
        nextPrayerText = (TextView) findViewById(R.id.txt_jam_next);
        countdownText = (TextView) findViewById(R.id.txt_jam_countdown);
        descriptionText = (TextView) findViewById(R.id.txt_keterangan);
        dateText = (TextView) findViewById(R.id.txt_jadwal_hari);
        // The map carries "remaining", the day count as an Integer, and "holiday", a string
        // resource id passed to setText. A count of 0 shows the today label; 12 shows "12 "
        // followed by the days label.
        HashMap nextHoliday = HijriCalendar.findNextHoliday(baseContext, Calendar.getInstance());
        if (((Integer) nextHoliday.get("remaining")).intValue() == 0) {
            remainingText.setText(R.string.nav_remaining_today);
        } else {
            remainingText.setText(nextHoliday.get("remaining") + " " + getString(R.string.nav_remaining_days));
        }
        holidayText.setText(((Integer) nextHoliday.get("holiday")).intValue());
        pagerAdapter = new PrayerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setSelectedColor(getResources().getColor(R.color.bg_footer));
        // Set on the indicator bound to the pager, so swipes update currentPage and re-animate the
        // date for that page.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                Calendar calendar;
                if (position == 0) {
                    calendar = todayCalendar;
                } else {
                    calendar = tomorrowCalendar;
                }
                animateDate(calendar);
            }
        });
        // Both fades last 250 ms, 500 ms together, well inside the 3,000 ms blink period.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(250);
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(250);
        // The first date is animated here, before the timers start.
        animateDate(todayCalendar);
        compassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a magnetic field sensor the compass screen is not opened.
                if (((SensorManager) getSystemService(SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
                    Toast.makeText(baseContext, Main.this.getString(R.string.compass_donthave), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), CompasActivity.class);
                if (SettingPrefs.getUseLocation(baseContext)) {
                    // CompasActivity receives latitude and longitude as floats: from the GPS prefs
                    // while location use is on, from the manual prefs otherwise.
                    float longitude = Double.valueOf(SettingPrefs.getLongitudeGps(baseContext)).floatValue();
                    intent.putExtra("latitude", Double.valueOf(SettingPrefs.getLatitudeGps(baseContext)).floatValue());
                    intent.putExtra("longitude", longitude);
                } else {
                    intent.putExtra("latitude", SettingPrefs.getLatitude(baseContext));
                    intent.putExtra("longitude", SettingPrefs.getLongitude(baseContext));
                }
                startActivity(intent);
            }
        });
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at todayCalendar's date, which is the last picked date once
                // onDateSet has run.
                new DatePickerDialog(Main.this, Main.this, todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the date line opens the same picker as the calendar icon.
                new DatePickerDialog(Main.this, Main.this, todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseContext, SettingActivity.class));
            }
        });
        // Gets a fresh fix on demand. Manual mode opens ManualActivity. With location services on,
        // it uses GPSTracker plus the 30-second timeout when the Play services client isn't
        // connected, and the fused client otherwise. With no location permission or with location
        // services off, it turns location use off and opens ManualActivity.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SettingPrefs.getUseLocation(baseContext)) {
                    startActivity(new Intent(getBaseContext(), ManualActivity.class));
                } else if (LocationResolver.isLocationEnabled(baseContext)) {
                    // The GPSTracker path also posts event 15 and shows a refreshing title until
                    // showNextPrayer replaces it.
                    if (!isPlayServicesAvailable() || apiClient == null || !apiClient.isConnected()) {
                        startService(new Intent(baseContext, GPSTracker.class));
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Main.this.setTitleText(Main.this.getString(R.string.loading_title_refresh_location));
                                Toast.makeText(baseContext, Main.this.getString(R.string.loading_refresh_location), Toast.LENGTH_LONG).show();
                            }
                        });
                        EventBus.getInstance().post(15);
                        loadingDialog.show();
                        startLocationTimeout();
                    } else if (ActivityCompat.checkSelfPermission(Main.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Main.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(baseContext, Main.this.getString(R.string.location_service), Toast.LENGTH_LONG).show();
                        SettingPrefs.setUseLocation(baseContext, false);
                        startActivity(new Intent(baseContext, ManualActivity.class));
                    } else {
                        // Updates arrive in LocationUpdateListener, which stores the fix and posts
                        // event 13, leading on to fetchLocation.
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(baseContext, Main.this.getString(R.string.loading_refresh_location), Toast.LENGTH_LONG).show();
                            }
                        });
                        loadingDialog.show();
                    }
                } else {
                    Toast.makeText(baseContext, Main.this.getString(R.string.location_service), Toast.LENGTH_LONG).show();
                    SettingPrefs.setUseLocation(baseContext, false);
                    startActivity(new Intent(baseContext, ManualActivity.class));
                }
            }
        });
        // Event 13 is unregistered and then registered again; onDestroy unregisters both 13 and
        // 18.
        EventBus.getInstance().unregister(this, 13);
        EventBus.getInstance().register(this, 13);
        EventBus.getInstance().register(this, 18);
        // Started last, once uiHandler, the date views and the animations the tasks touch all
        // exist.
        startTimers();
    }

    /**
     * Inflates R.menu.main, whose item ids onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Moves both calendars to the picked day and rebuilds the schedules for it; the month is
     * 0-based, as DatePicker delivers it. tomorrowCalendar gets the same fields plus one day, so
     * picking 31 December gives 1 January of the next year. Non-AUTO methods build directly from
     * gpsLocation or savedLocation, AUTO goes through CountryCodeThread, and alarms are not
     * touched here.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The calendars exist from onCreate on; the guards drop a pick that arrives without them.
        if (todayCalendar == null) {
            return;
        }
        if (tomorrowCalendar == null) {
            return;
        }
        todayCalendar.set(Calendar.YEAR, year);
        todayCalendar.set(Calendar.MONTH, month);
        todayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        tomorrowCalendar.set(Calendar.YEAR, year);
        tomorrowCalendar.set(Calendar.MONTH, month);
        tomorrowCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        tomorrowCalendar.add(Calendar.DATE, 1);
        if (SettingPrefs.getUseLocation(AppContext.context)) {
            if (!SettingPrefs.getCalculationMethod(AppContext.context).equals(CalculationMethodEnum.AUTO)) {
                todayPrayers = new PrayerSchedule(todayCalendar, gpsLocation, SettingPrefs.getCalculationMethod(AppContext.context));
                tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, gpsLocation, SettingPrefs.getCalculationMethod(AppContext.context));
            } else {
                // Clearing the flag keeps the AUTO handler from reverse-geocoding for a plain date
                // change, and datePicked keeps it from arming the alarms at the picked date.
                refreshRequested = false;
                datePicked = true;
                executor.execute(new CountryCodeThread(baseContext, gpsLocation, uiHandler));
            }
        } else if (!SettingPrefs.getCalculationMethod(AppContext.context).equals(CalculationMethodEnum.AUTO)) {
            todayPrayers = new PrayerSchedule(todayCalendar, savedLocation, SettingPrefs.getCalculationMethod(AppContext.context));
            tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, savedLocation, SettingPrefs.getCalculationMethod(AppContext.context));
        } else {
            refreshRequested = false;
            datePicked = true;
            executor.execute(new CountryCodeThread(baseContext, savedLocation, uiHandler));
        }
        // Posted at once; in AUTO mode this is before handleMessage has built the new schedules.
        EventBus.getInstance().post(12);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from posting into a destroyed activity. shutdownNow
        // interrupts a running CountryCodeThread and drops any queued ones. The location updates
        // and the Play services client end with the activity, and so does the loading dialog.
        if (timer != null) {
            timer.cancel();
        }
        executor.shutdownNow();
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            apiClient.disconnect();
        }
        loadingDialog.dismiss();
        // The listeners are removed before super.onDestroy, and event 14 is posted as the last
        // step of teardown.
        EventBus.getInstance().unregister(this, 18);
        EventBus.getInstance().unregister(this, 13);
        EventBus.getInstance().post(14);
        super.onDestroy();
    }

    /**
     * About, more apps and rate hand off to an activity or IntentHelper. Share and copy build the
     * same text and differ only in where it goes. Each path except the null guards returns super's
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_about) {
            startActivity(new Intent(getBaseContext(), AboutActivity.class));
        } else if (itemId == R.id.action_more) {
            IntentHelper.openMoreApps(this);
        } else if (itemId == R.id.action_rate) {
            IntentHelper.rateApp(this);
        } else if (itemId == R.id.action_share) {
            // Without schedules or calendars there is nothing to format, so the item is consumed
            // with a toast.
            if (todayPrayers == null || tomorrowPrayers == null || todayCalendar == null || tomorrowCalendar == null) {
                Toast.makeText(baseContext, R.string.main_var_null, Toast.LENGTH_LONG).show();
                return true;
            }
            StringBuilder sb = new StringBuilder();
            // The page in view decides the day: page 0 uses today's calendar and schedule, any
            // other page tomorrow's. The text is the app name, the date with its Hijri form, then
            // seven labelled HH:mm lines from imsyak to isyak.
            if (currentPage == 0) {
                sb.append(getString(R.string.app_name)).append("\n\n")
                        .append(TimeFormatUtils.formatDate(todayCalendar))
                        .append(" / ").append(HijriCalendar.formatHijri(todayCalendar))
                        .append("\n\n")
                        .append(getString(R.string.main_imsy)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.firstPrayerAlarm()))
                        .append("\n")
                        .append(getString(R.string.main_subuh)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.firstPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_terbit)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.secondPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_dzuhur)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.thirdPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_ashar)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.fourthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_magrib)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.fifthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_isyak)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.sixthPrayerTime()));
            } else {
                sb.append(getString(R.string.app_name)).append("\n\n")
                        .append(TimeFormatUtils.formatDate(tomorrowCalendar))
                        .append(" / ").append(HijriCalendar.formatHijri(tomorrowCalendar))
                        .append("\n\n")
                        .append(getString(R.string.main_imsy)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.firstPrayerAlarm()))
                        .append("\n")
                        .append(getString(R.string.main_subuh)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.firstPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_terbit)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.secondPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_dzuhur)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.thirdPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_ashar)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.fourthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_magrib)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.fifthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_isyak)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.sixthPrayerTime()));
            }
            // Closed with the app name and a fixed web address.
            sb.append("\n\n")
                    .append(getString(R.string.app_name)).append(" https://link.example/prayer");
            IntentHelper.shareText(this, sb.toString());
        } else if (itemId == R.id.action_copy) {
            if (todayPrayers == null || tomorrowPrayers == null || todayCalendar == null || tomorrowCalendar == null) {
                Toast.makeText(baseContext, R.string.main_var_null, Toast.LENGTH_LONG).show();
                return true;
            }
            // Same text as the share item, put on the clipboard and confirmed with a toast.
            StringBuilder sb = new StringBuilder();
            if (currentPage == 0) {
                sb.append(getString(R.string.app_name)).append("\n\n")
                        .append(TimeFormatUtils.formatDate(todayCalendar))
                        .append(" / ").append(HijriCalendar.formatHijri(todayCalendar))
                        .append("\n\n")
                        .append(getString(R.string.main_imsy)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.firstPrayerAlarm()))
                        .append("\n")
                        .append(getString(R.string.main_subuh)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.firstPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_terbit)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.secondPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_dzuhur)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.thirdPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_ashar)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.fourthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_magrib)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.fifthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_isyak)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(todayPrayers.sixthPrayerTime()));
            } else {
                sb.append(getString(R.string.app_name)).append("\n\n")
                        .append(TimeFormatUtils.formatDate(tomorrowCalendar))
                        .append(" / ").append(HijriCalendar.formatHijri(tomorrowCalendar))
                        .append("\n\n")
                        .append(getString(R.string.main_imsy)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.firstPrayerAlarm()))
                        .append("\n")
                        .append(getString(R.string.main_subuh)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.firstPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_terbit)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.secondPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_dzuhur)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.thirdPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_ashar)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.fourthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_magrib)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.fifthPrayerTime()))
                        .append("\n")
                        .append(getString(R.string.main_isyak)).append(" ")
                        .append(PrayerDisplayUtils.formatHourMinute(tomorrowPrayers.sixthPrayerTime()));
            }
            sb.append("\n\n")
                    .append(getString(R.string.app_name)).append(" https://link.example/prayer");
            IntentHelper.copyToClipboard(this, sb.toString());
            Toast.makeText(getBaseContext(), R.string.copy_clipboard, Toast.LENGTH_LONG).show();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Nothing is paused here; the timers and location updates stop only in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1000 is the location request from onCreate. Any other code belongs to the pager's
        // fragments and is passed to each of them before super.
        if (requestCode != 1000) {
            int i = 0;
            while (i < pagerAdapter.getCount()) {
                pagerAdapter.getItem(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
                i++;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied: location use is
        // turned off, ManualActivity opens and event 15 is posted.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            SettingPrefs.setUseLocation(baseContext, false);
            startActivity(new Intent(baseContext, ManualActivity.class));
            EventBus.getInstance().post(15);
            return;
        }
        permissionPending = false;
        // onResume is called directly, so the location flow it held back while permissionPending
        // was set runs now.
        onResume();
    }

    /**
     * Chooses the location source and builds the schedules on each return to the screen. With
     * location use on, location services off lead to manual mode; otherwise stored GPS coordinates
     * are reused, and failing that GPSTracker with the timeout, or the fused client's last
     * location and fresh updates. With location use off, the manual coordinates are used. Paths
     * that only assign intent end by opening ManualActivity.
     */
    @Override
    protected void onResume() {
        Intent intent;
        if (SettingPrefs.getUseLocation(this)) {
            // The refresh button reads as refresh with location on and as manual entry otherwise.
            // It is set even while the permission dialog is pending.
            refreshText.setText(getString(R.string.main_refresh));
        } else {
            refreshText.setText(getString(R.string.main_manual));
        }
        if (permissionPending) {
            super.onResume();
            return;
        }
        // The auto-start tip shows on each resume while AutoStartHelper reports it as required.
        if (autoStartHelper.isAutoStartRequired()) {
            permissionDialog.show();
        }
        if (SettingPrefs.getUseLocation(baseContext)) {
            if (!LocationResolver.isLocationEnabled(baseContext)) {
                Toast.makeText(baseContext, getString(R.string.location_service), Toast.LENGTH_LONG).show();
                SettingPrefs.setUseLocation(baseContext, false);
                intent = new Intent(baseContext, ManualActivity.class);
            } else if (SettingPrefs.getLatitudeGps(baseContext) != 0.0d || SettingPrefs.getLongitudeGps(baseContext) != 0.0d) {
                double latitudeGps = SettingPrefs.getLatitudeGps(baseContext);
                double longitudeGps = SettingPrefs.getLongitudeGps(baseContext);
                double altitudeGps = SettingPrefs.getAltitudeGps(baseContext);
                gpsLocation = new UserLocation();
                gpsLocation.setAltitude(altitudeGps);
                gpsLocation.setLatitude(latitudeGps);
                gpsLocation.setLongitude(longitudeGps);
                gpsLocation.setZonaWaktuId(String.valueOf(timezoneOffset));
                // The same values are written back unchanged.
                SettingPrefs.setLatitudeGps(baseContext, latitudeGps);
                SettingPrefs.setLongitudeGps(baseContext, longitudeGps);
                SettingPrefs.setAltitudeGps(baseContext, altitudeGps);
                if (SettingPrefs.getCalculationMethod(AppContext.context).equals(CalculationMethodEnum.AUTO)) {
                    // Cleared so that handleMessage treats this as a recompute and doesn't
                    // geocode.
                    refreshRequested = false;
                    executor.execute(new CountryCodeThread(baseContext, gpsLocation, uiHandler));
                } else {
                    todayPrayers = new PrayerSchedule(todayCalendar, gpsLocation, SettingPrefs.getCalculationMethod(AppContext.context));
                    tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, gpsLocation, SettingPrefs.getCalculationMethod(AppContext.context));
                    currentLocationName = SettingPrefs.getCity(baseContext);
                    if (nextPrayerText == null) {
                        return;
                    }
                    showNextPrayer(currentLocationName);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(12);
                            loadingDialog.hide();
                        }
                    }, 50);
                    // A receiver launch shows the times but does not arm alarms.
                    if (fromReceiver) {
                        super.onResume();
                        return;
                    }
                    scheduleAlarms();
                }
                super.onResume();
                return;
            } else if (apiClient == null || !apiClient.isConnected()) {
                startService(new Intent(baseContext, GPSTracker.class));
                // Without the permission GPSTracker checks, control falls through to manual mode
                // below.
                if (GPSTracker.hasCoarseLocationPermission()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(baseContext, Main.this.getString(R.string.loading_refresh_location), Toast.LENGTH_LONG).show();
                        }
                    });
                    loadingDialog.show();
                    startLocationTimeout();
                    super.onResume();
                    return;
                }
                Toast.makeText(baseContext, getString(R.string.location_service), Toast.LENGTH_LONG).show();
                SettingPrefs.setUseLocation(baseContext, false);
                intent = new Intent(baseContext, ManualActivity.class);
            } else if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(baseContext, getString(R.string.location_service), Toast.LENGTH_LONG).show();
                SettingPrefs.setUseLocation(baseContext, false);
                intent = new Intent(baseContext, ManualActivity.class);
            } else {
                // getLastLocation can return null when no fix is cached, and then only the update
                // request below runs. A cached fix is stored, and event 13 sends it through
                // fetchLocation at once.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (lastLocation != null) {
                    double altitude = lastLocation.getAltitude();
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();
                    gpsLocation = new UserLocation();
                    gpsLocation.setAltitude(altitude);
                    gpsLocation.setLatitude(latitude);
                    gpsLocation.setLongitude(longitude);
                    gpsLocation.setZonaWaktuId(String.valueOf(timezoneOffset));
                    SettingPrefs.setLatitudeGps(baseContext, latitude);
                    SettingPrefs.setLongitudeGps(baseContext, longitude);
                    SettingPrefs.setAltitudeGps(baseContext, altitude);
                    EventBus.getInstance().post(13);
                }
                // Updates keep arriving in LocationUpdateListener until onDestroy removes them.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseContext, Main.this.getString(R.string.loading_refresh_location), Toast.LENGTH_LONG).show();
                    }
                });
                loadingDialog.show();
                super.onResume();
                return;
            }
        } else {
            // Manual mode rebuilds savedLocation from the stored coordinates on each resume, with
            // the whole-hour zone from onCreate.
            double longitude = SettingPrefs.getLongitude(baseContext);
            double latitude = SettingPrefs.getLatitude(baseContext);
            double altitude = SettingPrefs.getAltitude(baseContext);
            savedLocation = new UserLocation();
            savedLocation.setAltitude(altitude);
            savedLocation.setLatitude(latitude);
            savedLocation.setLongitude(longitude);
            savedLocation.setZonaWaktuId(String.valueOf(timezoneOffset));
            if (SettingPrefs.getCalculationMethod(AppContext.context).equals(CalculationMethodEnum.AUTO)) {
                refreshRequested = false;
                executor.execute(new CountryCodeThread(baseContext, savedLocation, uiHandler));
            } else {
                todayPrayers = new PrayerSchedule(todayCalendar, savedLocation, SettingPrefs.getCalculationMethod(AppContext.context));
                tomorrowPrayers = new PrayerSchedule(tomorrowCalendar, savedLocation, SettingPrefs.getCalculationMethod(AppContext.context));
                String cityName = SettingPrefs.getCityName(baseContext).split(",")[0];
                if (nextPrayerText == null) {
                    super.onResume();
                    return;
                }
                showNextPrayer(cityName);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(12);
                        loadingDialog.hide();
                    }
                }, 50);
                if (fromReceiver) {
                    super.onResume();
                    return;
                }
                scheduleAlarms();
            }
            super.onResume();
            return;
        }
        // Reached only by the branches that assigned intent, each of which turned location use off
        // first.
        startActivity(intent);
        super.onResume();
    }

    /**
     * Connects the Play services client on each start; apiClient is null without Play services.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Accepts a fix with any non-zero coordinate and stores it. It clears the stored city so the
     * next geocode sets it anew, then posts events 13, 17 and 14 in that order; 13 makes onEvent
     * run fetchLocation.
     */
    class LocationUpdateListener implements LocationListener {
        private LocationUpdateListener() {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location.getLongitude() != 0.0d || location.getLatitude() != 0.0d || location.getAltitude() != 0.0d) {
                SettingPrefs.setLatitudeGps(AppContext.context, location.getLatitude());
                SettingPrefs.setLongitudeGps(AppContext.context, location.getLongitude());
                SettingPrefs.setAltitudeGps(AppContext.context, location.getAltitude());
                SettingPrefs.setCity(AppContext.context, null);
                EventBus.getInstance().post(13);
                EventBus.getInstance().post(17);
                EventBus.getInstance().post(14);
            }
        }
    }

    /**
     * Runs on the Timer thread every 3,000 ms. Flipping blinkVisible before posting 18 makes each
     * tick show the other date format from the one before.
     */
    class BlinkTask extends TimerTask {
        private BlinkTask() {
        }

        @Override
        public void run() {
            boolean next;
            if (blinkVisible) {
                next = false;
            } else {
                next = true;
            }
            blinkVisible = next;
            EventBus.getInstance().post(18);
        }
    }

    /**
     * Each second it posts to the main looper a fresh countdown toward nextEventMillis, wrapped in
     * "-(" and ")". The Timer thread never touches the view itself.
     */
    class CountdownTask extends TimerTask {
        private CountdownTask() {
        }

        @Override
        public void run() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    countdownText.setText("-(" + TimeFormatUtils.formatCountdown(nextEventMillis, true) + ")");
                }
            });
        }
    }

    /**
     * Stores the fetched offsets only when they differ from the stored ones, with apply, which
     * writes in the background. onError keeps the stored or seeded value.
     */
    class CountryOffsetCallback implements OffsetFetchTask.Callback {
        CountryOffsetCallback() {
        }

        @Override
        public void onSuccess(String response) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
            if (!prefs.getString("country_specific_offsets", "").equals(response)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("country_specific_offsets", response);
                editor.apply();
            }
        }

        @Override
        public void onError() {
        }
    }
}
