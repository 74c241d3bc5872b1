package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Hijri date of a Gregorian day, taken from the moon's conjunction and crescent computed for Mecca
 * (UTC+3). Months and days are 1-based after construction.
 */
public class HijriCalendar {

    public Calendar calendar;

    // Julian Date of the Hijri epoch
    final double HIJRI_EPOCH = 1948083.1284733997;
    final double rootTolerance = 0.00034722222222222224;
    private int month, day, year, monthIndex;
    private double conjunction, tCrescent, moonAge;
    public static String blank = "";

    /**
     * The caller's calendar itself is changed and left at hour 12. The day shift from
     * manual_correction is undone before returning.
     */
    public static HijriCalendar fromCalendar(Calendar calendar, Context context){

        //Pengesetan metode pemrosesan di kainkan dengan menu pengaturan ayunan hijriah
        // "Tashih +/-" (manual_correction)
        //set jam
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        // manual_correction defaults to 0. A value of 1 computes the Hijri date of the following
        // Gregorian day, -1 of the previous one.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int adjust = settings.getInt("manual_correction", 0);
        calendar.add(Calendar.DAY_OF_MONTH, adjust);

        double jd = AstroTime.toJulianDate (calendar);
        double deltaT = AstroTime.deltaT(jd);
        //Mekkah
        double timezone = 3.0;
        double latitude = 21.4166;
        double longitude= 39.816;
        //Perhitungan data astronomi (zenith)
        double[] sunTimes = new SunPosition().computeTimes(jd, latitude, longitude, timezone, deltaT);
        // The third value of the computed times (the transit) is passed as transitTime and moves
        // the day boundary in the constructor.
        HijriCalendar result = new HijriCalendar(jd, timezone, sunTimes[2], deltaT);

        // Undo the manual correction
        calendar.add(Calendar.DAY_OF_MONTH, adjust * -1);

        //Tag calendar
        result.calendar = calendar;
        return result;
    }

    public static HijriDate hijriDateOf(Calendar c, Context context) {
        HijriCalendar hijriCalendar = HijriCalendar.fromCalendar(c, context);
        return new HijriDate(hijriCalendar.getYear(), hijriCalendar.getMonth(), hijriCalendar.getDay());
    }

    public static String formatHijri(Calendar cal){
        String suffix = "H";
        HijriCalendar hc = HijriCalendar.fromCalendar(cal, AppContext.instance);

        return hc.getDayName(cal.get(Calendar.DAY_OF_WEEK)) + ", " + hc.getDay() + " " + hc.getMonthName() + " " + hc.getYear() + suffix;
    }

    private String[] arabicDigits = new String[]
            {"٠", "١", "٢", "٣", "٤","٥", "٦", "٧", "٨", "٩","١٠",
                    "١١","١٢", "١٣", "١٤", "١٥","١٦", "١٧", "١٨",
                    "١٩","٢٠", "٢١", "٢٢", "٢٣", "٢٤","٢٥","٢٦",
                    "٢٧","٢٨", "٢٩", "٣٠", "٣١", "٣٢", "٣٣"};

    final double weekLength = 7.0;
    private byte weekdayIndex;
    private boolean[] foundFlags;
    final double timezone = 3;
    final double synodicMonth = 29.530588861;
    /**
     * Moves the given calendar forward one day at a time until a holiday is found. "remaining" is
     * 0 when the start day is already a holiday; "holiday" is its string resource id.
     */
    public static HashMap<String, Integer> findNextHoliday(Context context, Calendar calendar){
        HashMap<String, Integer> next = new HashMap<>();

        HijriDate date = hijriDateOf(calendar, context);
        int remain = 0;
        //Cari hari selanjutnya
        while (holidayNameId(date.getMonth(), date.getDay(), calendar.get(Calendar.DAY_OF_WEEK)) == 0){
            remain++;
            calendar.add(Calendar.DATE, 1);
            date = hijriDateOf(calendar, context);
        }
        next.put("remaining", remain);
        next.put("holiday", holidayNameId(date.getMonth(), date.getDay(), calendar.get(Calendar.DAY_OF_WEEK)));
        return next;
    }

    /**
     * Returns a string resource id, or 0 when the day is no holiday. dow uses Calendar.DAY_OF_WEEK
     * numbering, so 6 is Friday.
     */
    public static int holidayNameId(int mMonth, int mDay, int dow) {
        switch (mMonth) {
            case 1: //Muharram
                if (mDay == 1)
                    return R.string.sp_new_year;
                else if (mDay == 10)
                    return R.string.sp_asyuro;
                break;
            case 3: //R. Awal
                if (mDay == 11 || mDay == 12) {
                    return R.string.sp_maulid_nabi;
                }
                break;
            case 7: //Rajab
                if (dow == 6 && mDay < 7) {
                    return R.string.sp_lailatul_raghaib;
                }
                else if (mDay == 27){
                    return R.string.sp_lailatul_miraj;
                }
                break;
            case 12: //Dzulhijjah
                if (mDay == 9){
                    return R.string.sp_arafa;
                }
                else if (mDay == 10){
                    return R.string.sp_eid_adha;
                }
                else if (mDay == 11 || mDay == 12 || mDay == 13){
                    return R.string.sp_tasyriq;
                }
                break;
            case 8: //Syaban
                if (mDay == 14 || mDay == 15)
                    return R.string.sp_nisfu_syaban;
                break;
            case 9: //Ramadhan
                if (mDay == 1)
                    return R.string.sp_start_of_holy_month;
                else if (mDay == 27)
                    return R.string.sp_lailatul_qadr;
                break;
            case 10: //Syawal
                if (mDay == 1)
                    return R.string.sp_eid_fitri;
                break;
        }

        return 0;
    }

    /**
     * Finds the last conjunction on or before jd, then the crescent time after it, and derives the
     * day, month and year from them.
     */
    public HijriCalendar(double jd, double timeZone, double transitTime, double deltaT){
        // new moon
        double jd0=jd-weekLength, jd1=jd;
        foundFlags = new boolean[]{false};

        //Jd0
        MoonCalc moonCalc = new MoonCalc();
        double e0 = moonCalc.elongation(jd0, deltaT, 0);
        //jd1
        double e1 = moonCalc.elongation(jd1, deltaT, 0);
        // Step back a week at a time until the conjunction lies between jd0 and jd1
        while (true) {
            // Stops once elongation goes from non-positive at jd0 to non-negative at jd1, so the
            // bracket holds one rising zero crossing.
            if (e0 * e1 <= 0 && e1 >= e0)
                break;
            else {
                jd1 = jd0;
                jd0 -= weekLength;
                e1 = e0;
                e0 = moonCalc.elongation(jd0, deltaT, 0);
            }
        }
        // solveRoot reports success in foundFlags[0]. If nothing is found, tCrescent keeps its
        // default of 0.
        conjunction = AstroTime.solveRoot(moonCalc, jd0, jd1, deltaT, this.rootTolerance, foundFlags, 0);

        if (foundFlags[0]) {
            tCrescent = AstroTime.solveRoot(moonCalc, conjunction, conjunction + 3, deltaT, this.rootTolerance, foundFlags, 8);
        }
        // Days elapsed since the conjunction.
        moonAge = jd - conjunction;
        // Date dependent correction of the crescent time
        double constant = adjustForEpoch(jd, 0.2208333333333);
        // The day boundary is moved by (24 + timeZone - transitTime) hours. For example, with
        // timeZone 3 and transitTime 12, 0.625 is added to jd before rounding.
        int jdShifted0h = (int)Math.round((24.0 + timeZone - transitTime) / 24.0 + jd);
        // Weekday as the rounded day number modulo 7.
        weekdayIndex = (byte) (jdShifted0h % weekLength);
        int tCrescentRound = (int)Math.round(tCrescent - constant);
        // Counts whole synodic months from the epoch. Example: tCrescent = epoch + 300 gives
        // floor(307 / 29.53) = 10, so year 0 and month 11.
        monthIndex = (int) Math.floor((tCrescent + weekLength - HIJRI_EPOCH) / synodicMonth);
        year = (int)Math.floor(monthIndex / 12.);
        // Java's % keeps the sign of the dividend, so a negative monthIndex is brought back into
        // 0..11 before the 1-based increment.
        month = ((monthIndex % 12));
        if (month < 0)
            month += 12;
        month++;
        day = jdShifted0h - tCrescentRound;

        if (jdShifted0h == 2457279 || jdShifted0h == 2457280){
            Log.d("XCALENDAR", "jd:" + jd + ",constant:" +  constant + ",jdShifted0h:" + jdShifted0h + ",tCrescentRound:" + tCrescentRound + ",tCrescent:" + tCrescent + ",hijri:" + day);
        }
        // A day of 0 means the crescent rounds to this same day, so the count is redone from the
        // previous month's conjunction. The month is decremented, with 1 wrapping to 12 of the
        // previous year.
        if (day == 0) {
            tCrescent = AstroTime.solveRoot(moonCalc, conjunction - synodicMonth, conjunction - synodicMonth + 3, deltaT, this.rootTolerance, foundFlags, 8);
            tCrescentRound = (int) Math.round(tCrescent - constant);
            day = jdShifted0h - tCrescentRound;
            if (jdShifted0h == 2457279 || jdShifted0h == 2457280) {
                Log.d("XCALENDAR", "jd2:" + jd + ":" + jdShifted0h + ":" + tCrescentRound + ":" + tCrescent + ":" + day);
            }
            month--;
            if (month == 0) {
                month = 12;
                year--;
            }

        }
    }

    /**
     * The checks are not else-if, so every threshold below jd adds its delta. Example: jd 2457000
     * turns 0.2208333 into 0.2208333 + 0.134 - 0.015 - 0.207 - 0.237 + 0.26 = 0.1558333.
     */
    public double adjustForEpoch(double jd, double constant){
        // Stepwise corrections of the crescent constant by Julian Date
        if (jd > 2429373.0) {     constant += 0.134;}
        if (jd > 2448332.0) {     constant -= 0.015;}
        if (jd > 2456600.0) {     constant -= 0.207;}
        if (jd > 2456836.0) {     constant -= 0.237;}
        if (jd > 2456925.0) {     constant += 0.26;}
        if (jd > 2457190.0) {     constant += 0.065;}
        if (jd > 2457279.0) {     constant -= 0.27;}
        if (jd > 2465164.0){      constant += 0.088;}
        if (jd > 2466994.0){
            constant += 0.346;
            constant += 0.096;
        }
        if (jd > 2472812.0)     {constant -= 0.254;}
        if (jd > 2472841.0)     {constant += 0.097;}
        if (jd > 2484890.0)     {constant += 0.006;}
        return constant;
    }

    public int getYear(){
        return year;
    }

    /**
     * dow must be 1..7 in Calendar.DAY_OF_WEEK numbering. Index 0 is a blank filler.
     */
    public String getDayName(int dow){
        String[] dayNames = new String[]{"", "Ahad", "Ithnin", "Thulatha", "Arbaa", "Khams", "Jumuah", "Sabt"};
        return dayNames[dow];
    }

    public int getDay(){
        return day;
    }

    private String[] monthNames = new String[]{"Muharram", "Safar", "Rabiul Awwal", "Rabiul Akhir", "Jumadal Ula", "Jumadal Akhira", "Rajab", "Shaaban", "Ramadhan", "Shawwal", "Dhulqaida", "Dhulhijja"};
    private int[] monthNameIds = new int[]{R.string.muharram, R.string.safar, R.string.rabiul_awal, R.string.rabiul_akhir, R.string.jumadil_awal, R.string.jumadil_akhir, R.string.rajab, R.string.syaban, R.string.ramadhan, R.string.syawal, R.string.dzulqaidah, R.string.dzulhizah};

    /**
     * month must already be 1..12, or this throws ArrayIndexOutOfBoundsException.
     */
    public String getMonthName(){
        return monthNames[month - 1];
    }

    public int getMonth() {
        return month;
    }
}
