/*
 * Computes one day's prayer times for a location and exposes them by position. It also finds which
 * entry of a Jadwal list is current or next relative to the clock. The constructor gathers the
 * user corrections, country offsets, Hijri date, Asr method and stored country code, and hands
 * them with the location to PrayerTimeCalculator. The static finders share the static
 * currentJadwal field, so findCurrentJadwal depends on findNextJadwal (and, when needed,
 * findNextJadwalTomorrow) running first and setting it.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.model.AsrCalculationEnum;
import com.soltalor.waktusholat.model.CalculationMethodEnum;
import com.soltalor.waktusholat.model.Jadwal;
import com.soltalor.waktusholat.model.JadwalType;
import com.soltalor.waktusholat.model.PrayerTime;
import com.soltalor.waktusholat.model.UserLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class PrayerSchedule {
    private UserLocation userLocation;
    private List<PrayerTime> prayerTimes = new ArrayList<>();
    private static Jadwal currentJadwal;
    private Calendar calendar;

    public PrayerSchedule(Calendar calendar,
                          UserLocation userLocation,
                          CalculationMethodEnum cm){
        this.calendar = calendar;
        this.userLocation = userLocation;

        int fajrCorrection = PrayerCorrectionPrefs.getFajr();
        int dzuhurCorrection = PrayerCorrectionPrefs.getDzuhur();
        int asharCorrection = PrayerCorrectionPrefs.getAshar();
        int magribCorrection = PrayerCorrectionPrefs.getMagrib();
        int isyakCorrection = PrayerCorrectionPrefs.getIsyak();
        // The corrections are passed by position in the order fajr, dzuhur, ashar, magrib, isyak.
        int prayersCorrection[] = {
                fajrCorrection,
                dzuhurCorrection,
                asharCorrection,
                magribCorrection,
                isyakCorrection
        };

        HashMap<String,int[]> offsets = CalculationMethodResolver.loadCountryOffsets(AppContext.context);
        HijriDate hijriDate = HijriCalendar.hijriDateOf(calendar, AppContext.context);
        AsrCalculationEnum asrCalculation = SettingPrefs.getAsrMethod(AppContext.context);
        String countryCode = PreferenceManager.getDefaultSharedPreferences(AppContext.context)
                .getString("country_code", null);
        this.prayerTimes = PrayerTimeCalculator.calculate(
                calendar,
                userLocation.getLatitude(),
                userLocation.getLongitude(),
                TimeZone.getDefault(),
                cm,
                asrCalculation,
                prayersCorrection,
                countryCode,
                offsets,
                hijriDate,
                userLocation.getAlamat()
                );
    }

    /**
     * Returns the first entry whose time is still ahead of now, or null when all have passed or
     * the list is empty. Along the way currentJadwal ends up as the last entry that has passed, or
     * as the first entry when none has passed yet.
     */
    public static Jadwal findNextJadwal(List<Jadwal> allJadwals) {
        if (allJadwals.size() == 0) return  null;

        Calendar now = Calendar.getInstance();
        currentJadwal = allJadwals.get(0);
        for (Jadwal jadwal : allJadwals) {
            if (now.getTimeInMillis() < jadwal.getCalendar().getTimeInMillis()) {
                return jadwal;
            }
            currentJadwal = jadwal;
        }

        return null;
    }

    /**
     * Runs the same scan over each entry's next-day time and keeps moving currentJadwal forward.
     * findCurrentJadwal calls it only when every entry for today has passed.
     */
    public static Jadwal findNextJadwalTomorrow(List<Jadwal> tomorrowJadwals) {
        if (tomorrowJadwals.size() == 0) return  null;

        Calendar now = Calendar.getInstance();
        for (Jadwal jadwal : tomorrowJadwals) {
            if (now.getTimeInMillis() < jadwal.getCalendar_besok().getTimeInMillis()) {
                return jadwal;
            }
            currentJadwal = jadwal;
        }

        return null;
    }

    /**
     * For example, with imsyakiyah at 04:20 and subuh at 04:30, at 04:25 the scan stops at subuh
     * with currentJadwal set to imsyakiyah, so null is returned. Sunrise and imsyakiyah never
     * count as the current prayer.
     */
    public static Jadwal findCurrentJadwal(List<Jadwal> allJadwals) {
        currentJadwal = null;
        if (allJadwals.size() == 0) return  null;

        if (findNextJadwal(allJadwals) == null) {
            findNextJadwalTomorrow(allJadwals);
        }

        if (currentJadwal == null) return null;
        if (currentJadwal.getJadwalType().equals(JadwalType.terbit)) return null;
        if (currentJadwal.getJadwalType().equals(JadwalType.imsyakiyah)) return null;

        return currentJadwal;
    }

    public Calendar firstPrayerAlarm(){
        // The time is cloned so that subtracting ten minutes does not move the stored first prayer
        // time; seconds are kept.
        Calendar alarm = (Calendar)firstPrayerTime().clone();
        alarm.add(Calendar.MINUTE,-10);
        return alarm;
    }

    /**
     * For example, a first time of 04:30:20 with minutes 15 gives 04:15:20 from
     * firstPrayerTimeBefore. The extra ten minutes and zeroed seconds then give 04:05:00. The
     * clone keeps this alarm apart from the shared calendar.
     */
    public Calendar firstPrayerAlarmBefore(int minutes){
        Calendar alarm = (Calendar)firstPrayerTimeBefore(minutes).clone();
        alarm.add(Calendar.MINUTE,-10);
        alarm.set(Calendar.SECOND, 0);
        return alarm;
    }

    /**
     * Indexes 0 to 5 follow the order of the list returned by PrayerTimeCalculator.calculate. If
     * it has fewer than six entries, the higher accessors throw.
     */
    public Calendar firstPrayerTime(){
        return prayerTimes.get(0).getTime();
    }

    /**
     * Writes into and returns the shared calendar field, so any later ...Before call changes a
     * Calendar returned earlier; copy it to keep it. minutes*60*1000 is computed as an int, which
     * stays in range for minutes up to 35791.
     */
    public Calendar firstPrayerTimeBefore(int minutes){
        long fajrTime = prayerTimes.get(0).getTime().getTimeInMillis();
        fajrTime -= minutes*60*1000;
        calendar.setTimeInMillis(fajrTime);
        return calendar;
    }

    public Calendar secondPrayerTime(){
        return prayerTimes.get(1).getTime();
    }

    public Calendar secondPrayerTimeBefore(int minutes){
        long secondPrayerTime = prayerTimes.get(1).getTime().getTimeInMillis();
        secondPrayerTime -= minutes*60*1000;
        calendar.setTimeInMillis(secondPrayerTime);
        return calendar;
    }

    public Calendar thirdPrayerTime(){
        return prayerTimes.get(2).getTime();
    }

    public Calendar thirdPrayerTimeBefore(int minutes){
        long thirdPrayerTime = prayerTimes.get(2).getTime().getTimeInMillis();
        thirdPrayerTime -= minutes*60*1000;
        calendar.setTimeInMillis(thirdPrayerTime);
        return calendar;
    }

    public Calendar fourthPrayerTime(){
        return prayerTimes.get(3).getTime();
    }

    public Calendar fourthPrayerTimeBefore(int minutes){
        long fourthPrayerTime = prayerTimes.get(3).getTime().getTimeInMillis();
        fourthPrayerTime -= minutes*60*1000;
        calendar.setTimeInMillis(fourthPrayerTime);
        return calendar;
    }

    public Calendar fifthPrayerTime(){
        return prayerTimes.get(4).getTime();
    }

    public Calendar fifthPrayerTimeBefore(int minutes){
        long fifthPrayerTime = prayerTimes.get(4).getTime().getTimeInMillis();
        fifthPrayerTime -= minutes*60*1000;
        calendar.setTimeInMillis(fifthPrayerTime);
        return calendar;
    }

    public Calendar sixthPrayerTime(){
        return prayerTimes.get(5).getTime();
    }

    public Calendar sixthPrayerTimeBefore(int minutes){
        long sixthPrayerTime = prayerTimes.get(5).getTime().getTimeInMillis();
        sixthPrayerTime -= minutes*60*1000;
        calendar.setTimeInMillis(sixthPrayerTime);
        return calendar;
    }

}
