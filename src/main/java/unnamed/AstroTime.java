/*
 * Converts between calendar dates and Julian dates, evaluates a piecewise polynomial of decimal
 * year (deltaT), and finds roots of a MoonCalc elongation function, with small polynomial and
 * angle helpers. deltaT calls toCalendarFields to get the year and month that select its segment.
 * solveRoot only calls back into the MoonCalc it is given. Every method is static and no state is
 * kept between calls.
 */
package unnamed;

import java.util.Calendar;

public class AstroTime {

    static double toJulianCenturies(double jd) {
        // Days since Julian date 2451545.0 in units of 36525 days, so 2451545.0 + 36525 gives 1.0.
        return (jd - 2451545.0) / 36525.0;
    }

    static double addSecondsToDay(double jd, double sec) {
        // Seconds become a fraction of an 86400-second day, so 43200 seconds moves the date by
        // 0.5.
        return jd + sec / 86400.0;
    }

    static double evalCubic(double coefA, double coefB, double coefC, double coefD, double x) {
        return ((coefA * x + coefB) * x + coefC) * x + coefD;
    }

    public static double toJulianDate(Calendar cal) {

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int tzOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        // Day of month with the time as a fraction, moved to UTC by subtracting the zone offset
        // converted from milliseconds to hours; Calendar months start at zero, hence the +1 above.
        double d = day + (hour - tzOffset / 3600000d + (min + sec / 60d) / 60d) / 24d;

        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }

        // For 2000-01-01 12:00 UTC the inputs are year 1999, month 13 and d 1.5, giving 2452653 +
        // 428 + 1.5 - 1524.5 = 2451558 before the century correction.
        double a = Math.floor(365.25 * (year + 4716));
        a += Math.floor(30.6001 * (month + 1));
        a += d - 1524.5;

        // Results up to 2299160 skip the Gregorian century correction and are read as
        // Julian-calendar dates.
        if (a <= 2299160.0) {
            return a;
        }

        // year / 100 is integer division; in the example b = 19, so the correction 2 - 19 + 4 =
        // -13 yields 2451545.
        double b = Math.floor(year / 100);
        return a + (2 - b + Math.floor(b / 4));
    }

    /**
     * Secant-style root search on mc.elongation(jd, deltaT, type). It needs a sign change between
     * jd0 and jd1, otherwise it returns jd0 with ok[0] false. ok[0] becomes true once the bracket
     * width is within difflimit. After 30 rounds it returns the best point so far with ok[0] false.
     */
    public static double solveRoot(MoonCalc mc, double jd0, double jd1, double deltaT,
            double difflimit, boolean[] ok, int type) {

        double result = 0;
        double jd2;
        double y0 = mc.elongation(jd0, deltaT, type);
        double y1 = mc.elongation(jd1, deltaT, type);

        ok[0] = false;

        if (y0 * y1 < 0) {
            // sign change, there must be single root
            int i = 0;
            while (true) {
                // Secant step: the x-intercept of the line through (jd0, y0) and (jd1, y1).
                jd2 = jd1 - y1 / ((y1 - y0) / (jd1 - jd0));
                double y2 = mc.elongation(jd2, deltaT, type);
                // When y2 and y1 differ in sign or y2 is zero, the old jd1 becomes the far
                // endpoint; otherwise jd0 stays and only its stored value shrinks, which keeps the
                // root bracketed.
                if (y2 * y1 <= 0) {
                    // root between jd2 and jd1
                    jd0 = jd1;
                    y0 = y1;
                } else {
                    // root between jd0 and jd2, scale down the value kept at jd0
                    y0 = y0 * y1 / (y1 + y2);
                }
                // Reports whichever endpoint of the bracket has the smaller absolute value.
                result = (Math.abs(y0) < Math.abs(y2)) ? jd0 : jd2;
                // Uses the updated jd0, so this measures the new bracket from jd0 to jd2.
                ok[0] = (Math.abs(jd2 - jd0) <= difflimit);
                i++;
                if (ok[0] || i >= 30) {
                    return result;
                }
                jd1 = jd2;
                y1 = y2;
            }
        }
        return jd0;
    }

    static double scaleByTen(double x) {
        return x / 10.0;
    }

    public static double deltaT(double jt) {
        // The date is truncated to a whole number before splitting.
        int[] elems = toCalendarFields((int) jt);
        // Decimal year at mid-month, e.g. March 2010 gives 2010 + 2.5/12 ≈ 2010.208.
        double ymd = elems[0] + (elems[1] - 0.5d) / 12.0;

        /* delta T polynomials, piecewise by decimal year */
        double dt = 0;
        double t;
        int[] dtYears = {500, 1600, 1700, 1800, 1860, 1900, 1920, 1941, 1961, 1986, 2005, 2050, 2150};
        int dtLength = dtYears.length;
        int i = 0;

        // i ends as the index of the first boundary above ymd, or 13 if there is none, so case i
        // covers the years from dtYears[i-1] up to dtYears[i].
        for (i = 0; i < dtLength; i++) {
            if (dtYears[i] > ymd) {
                break;
            }
        }

        // Example: ymd 2010.208 stops at 2050 (index 11), so t = 10.208 and the result is 62.92 +
        // (0.32217 + 0.005589*10.208)*10.208 ≈ 66.79.
        switch (i) {

            // year < 500
            case 0:
                // Years before 500 here, and from 2150 on in the default branch, return 0 with no
                // polynomial.
                dt = 0;
                break;
            // 500 <= year < 1600
            case 1:
                // Here t counts centuries from 1000; the later segments use years from their own
                // reference year.
                t = (ymd - 1000) / 100d;
                dt = 1574.2 + (-556.01 + (71.23472
                        + (0.319781 + (-0.8503463 + (-0.005050998 + 0.0083572073 * t) * t) * t) * t) * t) * t;
                break;
            // 1600 <= year < 1700
            case 2:
                t = ymd - 1600;
                dt = 120.0 + (-0.9808 + (-0.01532 + 0.00014027212792818068 * t) * t) * t;
                break;
            // 1700 <= year < 1800
            case 3:
                t = ymd - 1700;
                dt = 8.83 + (0.1603 + (-0.0059285 + (0.00013336 + -8.517887563884157e-07 * t) * t) * t) * t;
                break;
            // 1800 <= year < 1860
            case 4:
                t = ymd - 1800;
                dt = 13.72 + (-0.332447 + (0.0068612 + (0.0041116
                        + (-0.00037436 + (1.21272e-05 + (-1.699e-07 + 8.75e-10 * t) * t) * t) * t) * t) * t)
                        * t;
                break;
            // 1860 <= year < 1900
            case 5:
                t = ymd - 1860;
                dt = 7.62 + (0.5737
                        + (-0.251754 + (0.01680668 + (-0.0004473624 + 4.288642816094419e-06 * t) * t) * t) * t)
                        * t;
                break;
            // 1900 <= year < 1920
            case 6:
                t = ymd - 1900;
                dt = -2.79 + (1.494119 + (-0.0598939 + (0.0061966 + -0.000197 * t) * t) * t) * t;
                break;
            // 1920 <= year < 1941
            case 7:
                t = ymd - 1920;
                dt = 21.2 + (0.84493 + (-0.0761 + 0.0020936 * t) * t) * t;
                break;
            // 1941 <= year < 1961
            case 8:
                // The 1941 and 1961 segments are centred on 1950 and 1975 rather than on their
                // start years.
                t = ymd - 1950;
                dt = 29.07 + (0.407 + (-0.004291845493562232 + 0.00039261876717707107 * t) * t) * t;
                break;
            // 1961 <= year < 1986
            case 9:
                t = ymd - 1975;
                dt = 45.45 + (1.067 + (-0.0038461538461538464 + -0.001392757660167131 * t) * t) * t;
                break;
            // 1986 <= year < 2005
            case 10:
                t = ymd - 2000;
                dt = 63.86 + (0.3345
                        + (-0.060374 + (0.0017275 + (0.000651814 + 2.373599e-05 * t) * t) * t) * t) * t;
                break;
            // 2005 <= year < 2050
            case 11:
                t = ymd - 2000;
                dt = 62.92 + (0.32217 + 0.005589 * t) * t;
                break;
            // 2050 <= year < 2150
            case 12:
                // A parabola in centuries from 1820, plus a linear term in the years left until
                // 2150.
                double u = (ymd - 1820) / 100;
                dt = -20.0 + 32.0 * u * u - 0.5628 * (2150.0 - ymd);
                break;
            // year >= 2150
            default:
                dt = 0;
        }
        return dt;
    }

    /**
     * Splits a Julian date into year, month, day, hour, minute and second.
     */
    public static int[] toCalendarFields(double jd) {

        int shift, alpha, year, month, day, hour, minute, second;
        double f, g;

        // Julian days begin at noon, so adding half a day makes the integer part count days from
        // midnight.
        jd += 0.5d;
        int z = (int) Math.floor(jd);
        f = jd - z;

        // From 2299161 on, z is shifted by 1 + alpha - alpha/4 so that the Julian-calendar
        // arithmetic below yields Gregorian dates.
        if (z >= 2299161) {
            alpha = (int) Math.floor((z - 1867216.25d) / 36524.25d);
            z += 1 + alpha - (int) Math.floor(alpha / 4.0d);
        }

        z += 1524;
        year = (int) Math.floor((z - 122.1d) / 365.25d);
        day = z - (int) Math.floor(365.25d * year);
        month = (int) Math.floor(day / 30.6001d);
        day = (int) (day - Math.floor(30.6001d * month) + f);

        // Month indices 14 and 15 map to January and February; all other indices drop by one.
        shift = month < 14 ? 1 : 13;
        month -= shift;
        shift = month > 2 ? 4716 : 4715; // allows for AD1 => 1BC
        // Example: 2451545.0 gives z = 2453082, year 6715, day 429 and month 14, which becomes
        // 2000-01-01.
        year -= shift;

        // The fraction comes from the half-day-shifted value, so 2451545.0 gives f = 0.5 and hour
        // 12.
        f = jd - (int) jd; // fraction part of day
        g = 24.0 * f; // hours in the day
        hour = (int) g;
        minute = (int) (60.0 * g) % 60;
        // Total seconds in the day taken modulo 60; the modulo 3600 does not change that
        // remainder.
        second = (int) (3600.0 * g) % 3600 % 60;

        return new int[]{year, month, day, hour, minute, second};
    }

    static double evalQuartic(double coefA, double coefB, double coefC,
            double coefD, double coefE, double x) {
        return ((((coefA * x + coefB) * x + coefC) * x + coefD) * x + coefE);
    }

    static double normalizeDegrees(double deg) {
        // Keeps the fractional turn times 360, so -30 gives 330 and 725 gives 5; the loop adds 360
        // if rounding leaves a negative result.
        deg = 360.0 * (deg / 360.0 - Math.floor(deg / 360.0));
        while (deg < 0.0) {
            deg += 360.0;
        }
        return deg;
    }
}
