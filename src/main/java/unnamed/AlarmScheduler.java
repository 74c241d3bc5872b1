/*
 * Registers and cancels AlarmManager broadcasts: a repeating half-hour wake-up alarm aimed at
 * ServiceReceiver, and one-shot reminders aimed at ReminderReceiver for each PrayerAlarmType. Each
 * reminder type maps to its own PendingIntent request code, so alarms of different types coexist,
 * while scheduling the same type again replaces its earlier alarm. scheduleReminder also records
 * the trigger time through the matching AlarmSettings setter. Cancelling works only because the
 * cancel methods rebuild a PendingIntent with the same receiver class, action and request code as
 * the schedule methods, so a change on one side must be mirrored on the other.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.system.receiver.ReminderReceiver;
import com.soltalor.waktusholat.system.receiver.ServiceReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * The first trigger is the current time, so the receiver fires almost at once and then about
     * every half hour; calling this again with the same intent and request code replaces the
     * existing alarm rather than adding a second one.
     */
    public static void scheduleServiceAlarm() {
        AlarmManager am = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(AppContext.context, ServiceReceiver.class);
        intent.setAction("com.soltalor.waktusholat.SERVICE_ALARM");
        // Request code 87123 and the SERVICE_ALARM action must match cancelServiceAlarm exactly,
        // since AlarmManager identifies an alarm by an equal PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(AppContext.context, 87123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        assert am != null;
        am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
    }

    /**
     * Schedules a prayer time alarm.
     * Uses different AlarmManager methods based on API level:
     * - API ≤ 18: basic set()
     * - API ≤ 22: setExact()
     * - API ≥ 23: setExactAndAllowWhileIdle() (Doze mode)
     */
    public static void scheduleReminder(Calendar time, PrayerAlarmType alarmType) {
        AlarmManager am = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AppContext.context, ReminderReceiver.class);
        intent.setAction("com.soltalor.waktusholat.ALARM");
        // Extras take no part in PendingIntent matching, so the "alarmtype" text only informs the
        // receiver; the request code chosen below is what keeps alarms of different types apart.
        intent.putExtra("alarmtype", alarmType.toString());

        // Prayer-time types get codes 411–417 and the *_before types get 211–217, with the same
        // last digit per prayer, for example subuh 412 and subuh_before 212; a type in neither
        // chain keeps 0 and stores no time.
        int id = 0;
        if (alarmType.equals(PrayerAlarmType.imsyakiyah)) {
            AlarmSettings.setImsyakTime(time.getTimeInMillis());
            id = 411;
        } else if (alarmType.equals(PrayerAlarmType.subuh)) {
            AlarmSettings.setSubuhTime(time.getTimeInMillis());
            id = 412;
        } else if (alarmType.equals(PrayerAlarmType.dzuhur)) {
            id = 414;
            AlarmSettings.setDzuhurTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.ashar)) {
            id = 415;
            AlarmSettings.setAsharTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.magrib)) {
            id = 416;
            AlarmSettings.setMagribTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.isyak)) {
            id = 417;
            AlarmSettings.setIsyakTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.terbit)) {
            id = 413;
            AlarmSettings.setTerbitTime(time.getTimeInMillis());
        }

        if (alarmType.equals(PrayerAlarmType.imsyakiyah_before)) {
            id = 211;
            AlarmSettings.setImsyakBeforeTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.subuh_before)) {
            id = 212;
            AlarmSettings.setSubuhBeforeTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.dzuhur_before)) {
            id = 214;
            AlarmSettings.setDzuhurBeforeTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.ashar_before)) {
            id = 215;
            AlarmSettings.setAsharBeforeTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.magrib_before)) {
            id = 216;
            AlarmSettings.setMagribBeforeTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.isyak_before)) {
            id = 217;
            AlarmSettings.setIsyakBeforeTime(time.getTimeInMillis());
        } else if (alarmType.equals(PrayerAlarmType.terbit_before)) {
            id = 213;
            AlarmSettings.setTerbitBeforeTime(time.getTimeInMillis());
        }

        // FLAG_UPDATE_CURRENT reuses any PendingIntent already held for this request code and
        // overwrites its extras, so the alarm for this type moves to the new time.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(AppContext.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 19 set() may deliver late, so exact timing there needs setExact; from API 23
        // only setExactAndAllowWhileIdle still fires while the device is idle.
        if (Build.VERSION.SDK_INT <= 18) {
            assert am != null;
            am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);
        } else if (Build.VERSION.SDK_INT <= 22) {
            assert am != null;
            am.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);
        } else {
            assert am != null;
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);
        }
    }


    /**
     * Must yield the same request code per type as scheduleReminder; this id table duplicates that
     * one, so adding or renumbering a type means editing both.
     */
    public static void cancelReminder(PrayerAlarmType alarmType) {
        AlarmManager am = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AppContext.context, ReminderReceiver.class);
        intent.setAction("com.soltalor.waktusholat.ALARM");
        intent.putExtra("alarmtype", alarmType.toString());

        int id = 0;
        if (alarmType.equals(PrayerAlarmType.imsyakiyah)) {
            id = 411;
        } else if (alarmType.equals(PrayerAlarmType.subuh)) {
            id = 412;
        } else if (alarmType.equals(PrayerAlarmType.dzuhur)) {
            id = 414;
        } else if (alarmType.equals(PrayerAlarmType.ashar)) {
            id = 415;
        } else if (alarmType.equals(PrayerAlarmType.magrib)) {
            id = 416;
        } else if (alarmType.equals(PrayerAlarmType.isyak)) {
            id = 417;
        } else if (alarmType.equals(PrayerAlarmType.terbit)) {
            id = 413;
        }

        if (alarmType.equals(PrayerAlarmType.imsyakiyah_before)) {
            id = 211;
        } else if (alarmType.equals(PrayerAlarmType.subuh_before)) {
            id = 212;
        } else if (alarmType.equals(PrayerAlarmType.dzuhur_before)) {
            id = 214;
        } else if (alarmType.equals(PrayerAlarmType.ashar_before)) {
            id = 215;
        } else if (alarmType.equals(PrayerAlarmType.magrib_before)) {
            id = 216;
        } else if (alarmType.equals(PrayerAlarmType.isyak_before)) {
            id = 217;
        } else if (alarmType.equals(PrayerAlarmType.terbit_before)) {
            id = 213;
        }

        PendingIntent alarmIntent = PendingIntent.getBroadcast(AppContext.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        assert am != null;
        // Only an alarm with a matching PendingIntent is removed; if none was scheduled for this
        // type, nothing changes.
        am.cancel(alarmIntent);
    }

    public static void cancelServiceAlarm() {
        AlarmManager am = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(AppContext.context, ServiceReceiver.class);
        intent.setAction("com.soltalor.waktusholat.SERVICE_ALARM");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(AppContext.context, 87123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        assert am != null;
        am.cancel(alarmIntent);
    }
}
