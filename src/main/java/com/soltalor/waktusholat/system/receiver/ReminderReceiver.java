/*
 * Broadcast receiver that handles one fired prayer reminder, named by the "alarmtype" extra. It
 * builds a PrayerSchedule for tomorrow from the saved coordinates and calculation method. It then
 * finds the branch whose type matches and whose reminder setting is still on; that branch shows a
 * notification when no ringtone is set for the type, cancels the type's pending alarm and
 * schedules it again at tomorrow's time. When a branch ran but showed no notification, it opens
 * Main and then ActivityReminderAlert.
 */
package com.soltalor.waktusholat.system.receiver;

import android.support.v4.content.ContextCompat;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.Main;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.UserLocation;
import com.soltalor.waktusholat.ui.ActivityReminderAlert;

import java.util.Calendar;

import unnamed.AlarmScheduler;
import unnamed.AlarmSettings;
import unnamed.BeforeTimePrefs;
import unnamed.NotificationFactory;
import unnamed.PrayerSchedule;
import unnamed.PrayerAlarmType;
import unnamed.RingtonePrefs;
import unnamed.SettingPrefs;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Every reminder type posts with this id and the tag "Jadwal", so a new reminder notification
     * replaces one that is still showing.
     */
    final int notificationId = 12223;
    NotificationManager notificationManager;
    /**
     * Both flags start false and are only ever set to true inside onReceive. Together they choose
     * the ending: no branch matched, a notification was shown, or the activities are launched.
     */
    boolean notificationShown= false;
    boolean alarmTriggered = false;
    int timezoneOffset;
    Calendar today;
    PrayerSchedule prayerTimes;
    String alarmType;
    Context context;

    @Override
    public void onReceive(Context context, Intent inIntent) {
        // Without an intent or an alarmtype extra there is nothing to match, so the receiver
        // returns before reading any settings.
        if (inIntent == null) {return; }
        alarmType = inIntent.getStringExtra("alarmtype");
        //if alarmType is null return immediately
        if (alarmType==null){
            return;
        }
        // Kept in a field for the notification manager lookup. The coordinate reads use the passed
        // context, while the calculation method reads use AppContext.context.
        this.context = context;
        //get location
        double latitude =0.0;
        double longitude = 0;
        double altitude = 0;
        // The use-location setting picks the GPS-saved fix over the manually entered coordinates,
        // the same choice ReminderActivator makes.
        if(SettingPrefs.getUseLocation(context)){
            latitude = SettingPrefs.getLatitudeGps(context);
            longitude = SettingPrefs.getLongitudeGps(context);
            altitude = SettingPrefs.getAltitudeGps(context);
        }else{
            latitude = SettingPrefs.getLatitude(context);
            longitude = SettingPrefs.getLongitude(context);
            altitude = SettingPrefs.getAltitude(context);
        }
        //set time
        today = Calendar.getInstance();
        int timezone= today.get(Calendar.ZONE_OFFSET);
        // Converts milliseconds to whole hours by integer division, without daylight saving: UTC+7
        // gives 25,200,000 / 1000 / 60 / 60 = 7, and a half-hour zone such as UTC+5:30 drops to 5.
        timezoneOffset = timezone/1000/60/60;
        //add one day
        today.add(Calendar.DATE, 1);
        // Looked up before any branch runs, even though only the branches with no ringtone use it.
        notificationManager=(NotificationManager)this.context.getSystemService(this.context.NOTIFICATION_SERVICE);
        UserLocation location = new UserLocation();
        location.setAltitude(altitude);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setZonaWaktuId(String.valueOf(timezoneOffset));
        // Built for tomorrow's date: the alarm is firing now, so its next occurrence is tomorrow.
        // A reminder that fires early or late still gets tomorrow's time.
        // A fixed method is used as set; AUTO takes the method Main last resolved for it.
        CalculationMethodEnum method = SettingPrefs.getCalculationMethod(AppContext.context);
        if (method == CalculationMethodEnum.AUTO) method = SettingPrefs.getCalculationMethodCached(AppContext.context);
        // The method is resolved the same way as in ReminderActivator, so a reminder rescheduled
        // here uses the same method as the initial schedule unless the settings changed in
        // between.
        prayerTimes = new PrayerSchedule(today,location, method);
        //handle the triggered reminder and schedule its next occurrence
        if(alarmType.equals(PrayerAlarmType.imsyakiyah.toString()) && AlarmSettings.isImsyakAlarm()) {
            alarmTriggered = true;
            // A null ringtone for the type means a notification is shown. With a ringtone set,
            // notificationShown stays false and the alert activity is started after the branches
            // instead.
            if(RingtonePrefs.getRingImsyak()==null) {
                notificationShown = true;
                // valueOf looks up the enum constant by the extra's text. Each type passes its own
                // number to buildNotification, 311 here up to 324 for isyak_before.
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 311));
            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah);
            Calendar imsyakTime = prayerTimes.firstPrayerAlarm();
            AlarmScheduler.scheduleReminder(imsyakTime, PrayerAlarmType.imsyakiyah);
        }else if(alarmType.equals(PrayerAlarmType.subuh.toString()) && AlarmSettings.isSubuhAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingSubuh()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 312));
            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh);
            Calendar subuhTime = prayerTimes.firstPrayerTime();
            AlarmScheduler.scheduleReminder(subuhTime,PrayerAlarmType.subuh);
        }else if(alarmType.equals(PrayerAlarmType.terbit.toString()) && AlarmSettings.isTerbitAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingTerbit()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 313));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit);
            // secondPrayerTime is the same call ReminderActivator uses for terbit, so both
            // receivers schedule this type from the same slot of the schedule.
            Calendar terbitTime = prayerTimes.secondPrayerTime();
            AlarmScheduler.scheduleReminder(terbitTime, PrayerAlarmType.terbit);
        }else if(alarmType.equals(PrayerAlarmType.dzuhur.toString()) && AlarmSettings.isDzuhurAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingDzuhur()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 314));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur);
            Calendar dzuhurTime = prayerTimes.thirdPrayerTime();
            AlarmScheduler.scheduleReminder(dzuhurTime, PrayerAlarmType.dzuhur);
        }else if(alarmType.equals(PrayerAlarmType.ashar.toString()) && AlarmSettings.isAsharAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingAshar()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 315));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar);
            Calendar asharTime = prayerTimes.fourthPrayerTime();
            AlarmScheduler.scheduleReminder(asharTime, PrayerAlarmType.ashar);
        }else if(alarmType.equals(PrayerAlarmType.magrib.toString()) && AlarmSettings.isMagribAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingMagrib()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 316));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib);
            Calendar magribTime = prayerTimes.fifthPrayerTime();
            AlarmScheduler.scheduleReminder(magribTime, PrayerAlarmType.magrib);
        }else if(alarmType.equals(PrayerAlarmType.isyak.toString()) && AlarmSettings.isIsyakAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingIsyak()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 317));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak);
            Calendar isyakTime = prayerTimes.sixthPrayerTime();
            AlarmScheduler.scheduleReminder(isyakTime, PrayerAlarmType.isyak);
        }else if(alarmType.equals(PrayerAlarmType.imsyakiyah_before.toString()) && AlarmSettings.isImsyakBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingImsyakBefore()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 318));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.imsyakiyah_before);
            // The before amount is read from BeforeTimePrefs at the moment of rescheduling, so a
            // change to it takes effect from tomorrow's alarm on.
            Calendar imsyakBeforeTime = prayerTimes.firstPrayerAlarmBefore(BeforeTimePrefs.getBeforeImsyak());
            AlarmScheduler.scheduleReminder(imsyakBeforeTime, PrayerAlarmType.imsyakiyah_before);
        }else if(alarmType.equals(PrayerAlarmType.subuh_before.toString()) && AlarmSettings.isSubuhBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingSubuhBefore()==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 319));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.subuh_before);
            Calendar subuhBeforeTime = prayerTimes.firstPrayerTimeBefore(BeforeTimePrefs.getBeforeSubuh());
            AlarmScheduler.scheduleReminder(subuhBeforeTime, PrayerAlarmType.subuh_before);
        }else if(alarmType.equals(PrayerAlarmType.terbit_before.toString()) && AlarmSettings.isTerbitBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingTerbitBefore() ==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 320));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.terbit_before);
            Calendar terbitBeforeTime = prayerTimes.secondPrayerTimeBefore(BeforeTimePrefs.getBeforeTerbit());
            AlarmScheduler.scheduleReminder(terbitBeforeTime, PrayerAlarmType.terbit_before);

        }
        else if(alarmType.equals(PrayerAlarmType.dzuhur_before.toString()) && AlarmSettings.isDzuhurBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingDzuhurBefore() ==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId,NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 321));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.dzuhur_before);
            Calendar dzuhurBeforeTime = prayerTimes.thirdPrayerTimeBefore(BeforeTimePrefs.getBeforeDzuhur());
            AlarmScheduler.scheduleReminder(dzuhurBeforeTime, PrayerAlarmType.dzuhur_before);
        }else if(alarmType.equals(PrayerAlarmType.ashar_before.toString()) && AlarmSettings.isAsharBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingAsharBefore() ==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 322));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.ashar_before);
            Calendar asharBeforeTime = prayerTimes.fourthPrayerTimeBefore(BeforeTimePrefs.getBeforeAshar());
            AlarmScheduler.scheduleReminder(asharBeforeTime, PrayerAlarmType.ashar_before);
        }else if(alarmType.equals(PrayerAlarmType.magrib_before.toString()) && AlarmSettings.isMagribBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingMagribBefore() ==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 323));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.magrib_before);
            Calendar magribBeforeTime = prayerTimes.fifthPrayerTimeBefore(BeforeTimePrefs.getBeforeMagrib());
            AlarmScheduler.scheduleReminder(magribBeforeTime, PrayerAlarmType.magrib_before);
        }else if(alarmType.equals(PrayerAlarmType.isyak_before.toString()) && AlarmSettings.isIsyakBeforeAlarm()){
            alarmTriggered = true;
            if(RingtonePrefs.getRingIsyakBefore() ==null) {
                notificationShown = true;
                notificationManager.notify("Jadwal", notificationId, NotificationFactory.buildNotification(context,PrayerAlarmType.valueOf(alarmType), 324));

            }
            //cancel the current alarm if exist
            AlarmScheduler.cancelReminder(PrayerAlarmType.isyak_before);
            // The last branch. An alarmtype extra with any other text matches none and ends at the
            // check below.
            Calendar isyakBeforeTime = prayerTimes.sixthPrayerTimeBefore(BeforeTimePrefs.getBeforeIsyak());
            AlarmScheduler.scheduleReminder(isyakBeforeTime, PrayerAlarmType.isyak_before);
        }
        // No matching, enabled branch means no notification and no activity launch; the early
        // return ends the broadcast there.
        if(!alarmTriggered){
            return;
        }else{
            //no notification was shown, so open the app
            if(!notificationShown){
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver, which
                // has no activity task of its own. The from_receiver extra marks this launch as
                // coming from the receiver.
                Intent mainIntent = new Intent(context,Main.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("from_receiver", true);
                ContextCompat.startActivity(context,mainIntent,null);
                //show playing alert (because the notification is not shown)
                Intent alertIntent = new Intent(context,ActivityReminderAlert.class);
                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The alert carries the same alarmtype text this receiver received.
                alertIntent.putExtra("alarmtype", alarmType);
                // Started after Main, so the alert is the later of the two launches.
                ContextCompat.startActivity(context,alertIntent,null);
            }
        }

    }
}
