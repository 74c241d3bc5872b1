/*
 * Broadcast receiver that schedules every enabled prayer reminder at its next occurrence. It reads
 * the GPS or manual coordinates from SettingPrefs and builds a PrayerSchedule for now and another
 * for the same clock time tomorrow. For each enabled reminder type it checks whether today's time
 * has passed, scheduling today's time if not and tomorrow's if so. It ends by starting
 * AlarmBGService in the foreground when the background-service setting is on.
 */
package com.soltalor.waktusholat.system.receiver;

import android.support.v4.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.system.service.AlarmBGService;

import java.util.Calendar;

import unnamed.AlarmScheduler;
import unnamed.AlarmSettings;
import unnamed.BeforeTimePrefs;
import unnamed.PrayerSchedule;
import unnamed.PrayerAlarmType;
import unnamed.SettingPrefs;

public class ReminderActivator extends BroadcastReceiver {

    /**
     * Held as fields but rebuilt on every onReceive, so nothing carries over between broadcasts.
     */
    PrayerSchedule todayPrayers;
    PrayerSchedule tomorrowPrayers;
    Calendar today;
    Calendar tomorrow;
    /**
     * Whole hours east of UTC. The initial 7 is always replaced in onReceive before it is used.
     */
    int timezoneOffset = 7;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent inIntent) {
        //get location
        double latitude =0.0;
        double longitude = 0;
        double altitude = 0;
        // The use-location setting picks the GPS fix saved by GPSTracker over the manually entered
        // coordinates.
        if(SettingPrefs.getUseLocation(AppContext.context)){
            latitude = SettingPrefs.getLatitudeGps(AppContext.context);
            longitude = SettingPrefs.getLongitudeGps(AppContext.context);
            altitude = SettingPrefs.getAltitudeGps(AppContext.context);
        }else{
            latitude = SettingPrefs.getLatitude(AppContext.context);
            longitude = SettingPrefs.getLongitude(AppContext.context);
            altitude = SettingPrefs.getAltitude(AppContext.context);
        }
        //set time
        Calendar now = Calendar.getInstance();
        // ZONE_OFFSET is the raw offset in milliseconds, without daylight saving. Dividing by
        // 1000, 60 and 60 gives hours, and integer division drops any fraction: 25,200,000 ms
        // gives 7, while 19,800,000 ms (UTC+5:30) gives 5.
        int timezone= now.get(Calendar.ZONE_OFFSET);
        timezoneOffset = timezone/1000/60/60;
        // Cloned before the add below because add changes now in place; without the copy, today
        // would also move to tomorrow.
        today = (Calendar) now.clone();
        //add one day
        now.add(Calendar.DATE, 1);
        // tomorrow is the current moment plus one calendar day, not midnight.
        tomorrow = (Calendar) now.clone();

        UserLocation location = new UserLocation();
        location.setAltitude(altitude);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The zone is stored as text built from the whole-hour offset, for example "7".
        location.setZonaWaktuId(String.valueOf(timezoneOffset));
        // Both schedules share one location and method, so only the date differs.
        // A fixed method is used as set; AUTO takes the method Main last resolved for it.
        CalculationMethodEnum method = SettingPrefs.getCalculationMethod(AppContext.context);
        if (method == CalculationMethodEnum.AUTO) method = SettingPrefs.getCalculationMethodCached(AppContext.context);
        todayPrayers = new PrayerSchedule(today,location, method);
        tomorrowPrayers = new PrayerSchedule(tomorrow,location, method);
        //schedule each enabled reminder at its next occurrence
        if(AlarmSettings.isImsyakAlarm()) {
            // The current time is read afresh for each reminder and compared strictly. If now is
            // 05:00 and today's time is 04:20, tomorrow's schedule is used; a time exactly equal
            // to now stays on today.
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.firstPrayerAlarm().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar imsyakTime = prayerSchedule.firstPrayerAlarm();
            AlarmScheduler.scheduleReminder(imsyakTime, PrayerAlarmType.imsyakiyah);
        }
        if(AlarmSettings.isSubuhAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.firstPrayerTime().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar subuhTime = prayerSchedule.firstPrayerTime();
            AlarmScheduler.scheduleReminder(subuhTime, PrayerAlarmType.subuh);

        }
        if(AlarmSettings.isDzuhurAlarm()){
            // Example: at 13:00, with today's third prayer time at 12:05, tomorrow's third prayer
            // time is scheduled; at 11:00, today's is.
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.thirdPrayerTime().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar dzuhurTime = prayerSchedule.thirdPrayerTime();
            AlarmScheduler.scheduleReminder(dzuhurTime, PrayerAlarmType.dzuhur);
        }

        if(AlarmSettings.isAsharAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.fourthPrayerTime().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar asharTime = prayerSchedule.fourthPrayerTime();
            AlarmScheduler.scheduleReminder(asharTime, PrayerAlarmType.ashar);
        }
        if(AlarmSettings.isMagribAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.fifthPrayerTime().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar magribTime = prayerSchedule.fifthPrayerTime();
            AlarmScheduler.scheduleReminder(magribTime, PrayerAlarmType.magrib);
        }
        if(AlarmSettings.isIsyakAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.sixthPrayerTime().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar isyakTime = prayerSchedule.sixthPrayerTime();
            AlarmScheduler.scheduleReminder(isyakTime, PrayerAlarmType.isyak);
        }
        if(AlarmSettings.isTerbitAlarm()){
            // Checked after the six prayer times but independent of them; the order of the
            // scheduleReminder calls does not change which day is chosen.
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.secondPrayerTime().getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar terbitTime = prayerSchedule.secondPrayerTime();
            AlarmScheduler.scheduleReminder(terbitTime, PrayerAlarmType.terbit);
        }
        if(AlarmSettings.isImsyakBeforeAlarm()){
            // Each before variant compares the value PrayerSchedule returns for the
            // BeforeTimePrefs amount, not the plain prayer time, so its day is chosen
            // independently of the matching plain reminder.
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.firstPrayerAlarmBefore(BeforeTimePrefs.getBeforeImsyak()).getTimeInMillis())? tomorrowPrayers : todayPrayers;
            // The amount is read from BeforeTimePrefs again for the scheduled time, with the same
            // call used for the comparison.
            Calendar imsyakBeforeTime = prayerSchedule.firstPrayerAlarmBefore(BeforeTimePrefs.getBeforeImsyak());
            AlarmScheduler.scheduleReminder(imsyakBeforeTime, PrayerAlarmType.imsyakiyah_before);
        }
        if(AlarmSettings.isSubuhBeforeAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.firstPrayerTimeBefore(BeforeTimePrefs.getBeforeSubuh()).getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar subuhBeforeTime = prayerSchedule.firstPrayerTimeBefore(BeforeTimePrefs.getBeforeSubuh());
            AlarmScheduler.scheduleReminder(subuhBeforeTime, PrayerAlarmType.subuh_before);
        }
        if(AlarmSettings.isDzuhurBeforeAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.thirdPrayerTimeBefore(BeforeTimePrefs.getBeforeDzuhur()).getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar dzuhurBeforeTime = prayerSchedule.thirdPrayerTimeBefore(BeforeTimePrefs.getBeforeDzuhur());
            AlarmScheduler.scheduleReminder(dzuhurBeforeTime, PrayerAlarmType.dzuhur_before);
        }

        if(AlarmSettings.isAsharBeforeAlarm()) {
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.fourthPrayerTimeBefore(BeforeTimePrefs.getBeforeAshar()).getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar asharBeforeTime = prayerSchedule.fourthPrayerTimeBefore(BeforeTimePrefs.getBeforeAshar());
            AlarmScheduler.scheduleReminder(asharBeforeTime, PrayerAlarmType.ashar_before);
        }
        if(AlarmSettings.isMagribBeforeAlarm()){
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.fifthPrayerTimeBefore(BeforeTimePrefs.getBeforeMagrib()).getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar magribBeforeTime = prayerSchedule.fifthPrayerTimeBefore(BeforeTimePrefs.getBeforeMagrib());
            AlarmScheduler.scheduleReminder(magribBeforeTime, PrayerAlarmType.magrib_before);
        }

        if(AlarmSettings.isIsyakBeforeAlarm()) {
            PrayerSchedule prayerSchedule = (Calendar.getInstance().getTimeInMillis()> todayPrayers.sixthPrayerTimeBefore(BeforeTimePrefs.getBeforeIsyak()).getTimeInMillis())? tomorrowPrayers : todayPrayers;
            Calendar isyakBeforeTime = prayerSchedule.sixthPrayerTimeBefore(BeforeTimePrefs.getBeforeIsyak());
            AlarmScheduler.scheduleReminder(isyakBeforeTime, PrayerAlarmType.isyak_before);
        }
        if(AlarmSettings.isTerbitBeforeAlarm()){
            // Makes the same choice as the other reminders, written as an if/else: tomorrow when
            // the time has passed, today otherwise.
            PrayerSchedule prayerSchedule = todayPrayers;
            if(Calendar.getInstance().getTimeInMillis()> todayPrayers.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit()).getTimeInMillis()) {
                prayerSchedule = tomorrowPrayers;
                Calendar terbitBeforeTime = prayerSchedule.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit());
                AlarmScheduler.scheduleReminder(terbitBeforeTime, PrayerAlarmType.terbit_before);
            }else{
                Calendar terbitBeforeTime = prayerSchedule.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit());
                AlarmScheduler.scheduleReminder(terbitBeforeTime, PrayerAlarmType.terbit_before);
            }

        }
        //start Bg service
        if(SettingPrefs.getUseBgService(AppContext.context)){
            // Uses the app-wide context instead of the context passed to onReceive, as the
            // settings reads above do.
            Intent serviceIntent = new Intent(AppContext.context,AlarmBGService.class);
            // ContextCompat calls startForegroundService on Android 8.0 and later and startService
            // before that.
            ContextCompat.startForegroundService(AppContext.context,serviceIntent);
        }
    }
}
