package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prayer times of one day from the sun's declination and the equation of time (SunPosition).
 * getPrayerTimes returns seven "HH:mm" strings in the order Fajr, Sunrise, Dhuhr, Asr, Sunset,
 * Maghrib, Isha. Sunrise and sunset are taken at a sun's-centre altitude of -0.833 degrees.
 */
public class SolarTimeCalculator {

    /**
     * High-latitude rule used unless a method asks for another: Fajr no earlier and Isha no later
     * than the middle of the night (sunset to sunrise).
     */
    public final int highLatsDefault = 0;

    /**
     * High-latitude rule of the UOIF method: the twilight angle over 60 gives the largest part of
     * the night between Fajr and sunrise and between sunset and Isha (12 degrees gives a fifth).
     */
    public final int highLatsUoif = 1;

    private static final int TIME_24 = 0;

    private static final int ASR_STANDARD = 0;
    private static final int ASR_HANAFI = 1;

    private static final int IMS = 0;
    private static final int MWL = 1;
    private static final int ISNA = 2;
    private static final int EGYPT = 3;
    private static final int MAKKAH = 4;
    private static final int KARACHI = 5;
    private static final int TEHRAN = 6;
    private static final int JAFARI = 7;
    private static final int QATAR = 8;
    private static final int UOIF = 9;

    // Per method, indexed by the ids above: Fajr angle, Maghrib angle (0: at sunset), Isha angle
    // (0: a fixed interval), Isha minutes after Maghrib. Angles are degrees below the horizon.
    private static final double[][] METHODS = {
            {20.0, 0.0, 18.0, 0.0},
            {18.0, 0.0, 17.0, 0.0},
            {15.0, 0.0, 15.0, 0.0},
            {19.5, 0.0, 17.5, 0.0},
            {18.5, 0.0, 0.0, 90.0},
            {18.0, 0.0, 18.0, 0.0},
            {17.7, 4.5, 14.0, 0.0},
            {16.0, 4.0, 14.0, 0.0},
            {18.0, 0.0, 0.0, 90.0},
            {12.0, 0.0, 12.0, 0.0}
    };

    // Slots of the result.
    private static final int FAJR = 0;
    private static final int SUNRISE = 1;
    private static final int DHUHR = 2;
    private static final int ASR = 3;
    private static final int SUNSET = 4;
    private static final int MAGHRIB = 5;
    private static final int ISHA = 6;

    private int calcMethod = IMS;
    private int asrJuristic = ASR_STANDARD;
    private int adjustHighLats = highLatsDefault;
    private int[] offsets = {0, 0, 0, 0, 0, 0, 0};

    public int getIms() {
        return IMS;
    }

    public int getMwl() {
        return MWL;
    }

    public int getIsna() {
        return ISNA;
    }

    public int getEgypt() {
        return EGYPT;
    }

    public int getMakkah() {
        return MAKKAH;
    }

    public int getKarachi() {
        return KARACHI;
    }

    public int getTehran() {
        return TEHRAN;
    }

    public int getJafari() {
        return JAFARI;
    }

    public int getQatar() {
        return QATAR;
    }

    public int getUoif() {
        return UOIF;
    }

    /** Shadow factor 1 for Asr. */
    public int getStandard() {
        return ASR_STANDARD;
    }

    /** Shadow factor 2 for Asr. */
    public int getHanafi() {
        return ASR_HANAFI;
    }

    public int getTime24() {
        return TIME_24;
    }

    /** method is one of the ids from getIms() to getUoif(). */
    public void setCalcMethod(int method) {
        if (method < 0 || method >= METHODS.length) {
            throw new IllegalArgumentException("unknown calculation method " + method);
        }
        calcMethod = method;
    }

    /** juristic is getStandard() or getHanafi(). */
    public void setAsrJuristic(int juristic) {
        asrJuristic = juristic;
    }

    /** rule is highLatsDefault or highLatsUoif. */
    public void setAdjustHighLats(int rule) {
        adjustHighLats = rule;
    }

    /** Only the 24-hour format, getTime24(), is produced; any other value is refused. */
    public void setTimeFormat(int format) {
        if (format != TIME_24) {
            throw new IllegalArgumentException("only the 24-hour format is supported");
        }
    }

    /**
     * Minutes added to the seven times, in the order of the result. The array is copied.
     */
    public void tune(int[] minutes) {
        offsets = minutes.clone();
    }

    /**
     * Times for the calendar day of date (its year, month and day fields), at latitude and
     * longitude in degrees (east positive), as clock times in a zone timeZone hours east of UT.
     * Each is rounded to the nearest minute and given modulo 24 hours, so a time past midnight
     * reads "00:15". A time that does not exist, like sunrise in polar night, is "--:--".
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        double[] times = computeTimes(date, latitude, longitude, timeZone);
        ArrayList<String> result = new ArrayList<String>();
        for (double time : times) {
            result.add(formatTime(time));
        }
        return result;
    }

    private double[] computeTimes(Calendar date, double lat, double lng, double tz) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Julian Date of 00:00 local time.
        double jdMidnight = AstroTime.toJulianDate(utc) - tz / 24.0;
        double deltaT = AstroTime.deltaT(jdMidnight);
        double[] method = METHODS[calcMethod];

        double[] times = new double[7];
        times[FAJR] = SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 5.0, -method[0], -1);
        times[SUNRISE] = SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 6.0, SunPosition.HORIZON_ALTITUDE, -1);
        times[DHUHR] = SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 12.0, 0.0, 0);
        times[ASR] = SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 15.0, asrAltitude(jdMidnight + times[DHUHR] / 24.0, lat, deltaT), 1);
        times[SUNSET] = SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 18.0, SunPosition.HORIZON_ALTITUDE, 1);
        times[MAGHRIB] = method[1] > 0
                ? SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 18.0, -method[1], 1)
                : times[SUNSET];
        times[ISHA] = method[2] > 0
                ? SunPosition.eventTime(jdMidnight, lat, lng, tz, deltaT, 19.0, -method[2], 1)
                : times[MAGHRIB] + method[3] / 60.0;

        adjustHighLatitudes(times, method);

        for (int i = 0; i < times.length; i++) {
            times[i] += offsets[i] / 60.0;
        }
        return times;
    }

    /**
     * Altitude of the sun when a stick's shadow is the noon shadow plus once (standard) or twice
     * (Hanafi) the stick's length; jdNoon is the Julian Date (UT) of the transit. NaN when the
     * sun stays below the horizon at noon, as in polar night.
     */
    private double asrAltitude(double jdNoon, double lat, double deltaT) {
        double shadow = asrJuristic == ASR_HANAFI ? 2.0 : 1.0;
        double noonDeclination = SunPosition.equatorial(jdNoon, deltaT)[0];
        if (Math.abs(lat - noonDeclination) >= 90.0) {
            return Double.NaN;
        }
        double noonShadow = Math.tan(Math.toRadians(Math.abs(lat - noonDeclination)));
        return Math.toDegrees(FastMath.atan(1.0 / (shadow + noonShadow)));
    }

    /**
     * Keeps angle-based times within a part of the night of the sunrise or sunset they are
     * measured from, and fills them in where the sun does not get that low at all.
     */
    private void adjustHighLatitudes(double[] times, double[] method) {
        // Sunset to the next sunrise, taking that sunrise at today's clock time.
        double night = 24.0 - (times[SUNSET] - times[SUNRISE]);
        if (Double.isNaN(night)) {
            return;
        }
        times[FAJR] = limit(times[FAJR], times[SUNRISE], -1, nightPart(method[0]) * night);
        if (method[1] > 0) {
            times[MAGHRIB] = limit(times[MAGHRIB], times[SUNSET], 1, nightPart(method[1]) * night);
        }
        if (method[2] > 0) {
            times[ISHA] = limit(times[ISHA], times[SUNSET], 1, nightPart(method[2]) * night);
        }
    }

    private double nightPart(double angle) {
        if (adjustHighLats == highLatsUoif) {
            return angle / 60.0;
        }
        return 0.5;
    }

    /**
     * time lies on the side (-1 before, 1 after) of base; it is moved to base + side * maxGap
     * when it is farther away than that or missing.
     */
    private static double limit(double time, double base, int side, double maxGap) {
        if (Double.isNaN(time) || side * (time - base) > maxGap) {
            return base + side * maxGap;
        }
        return time;
    }

    /** 4.5 hours gives "04:30"; NaN gives "--:--". */
    private static String formatTime(double hours) {
        if (Double.isNaN(hours)) {
            return "--:--";
        }
        long minutes = Math.round(hours * 60.0);
        minutes = ((minutes % 1440) + 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
