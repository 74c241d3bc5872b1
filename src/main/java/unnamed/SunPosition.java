package unnamed;

/**
 * The sun's place after Meeus, Astronomical Algorithms, chapter 25 (low accuracy, about 0.01
 * degree), with the main terms of nutation from chapter 22, and the clock times of the sun's
 * passages built on it. Every jd is a Julian Date in UT; deltaT is TT - UT in seconds.
 */
public class SunPosition {

    /** Altitude of the sun's centre at sunrise and sunset: 34' refraction and 16' semi-diameter. */
    static final double HORIZON_ALTITUDE = -0.8333;

    /** Altitude of the sun's centre at the start and end of astronomical twilight. */
    static final double TWILIGHT_ALTITUDE = -18.0;

    // Constant of aberration, 20.4898 arcseconds, in degrees.
    private static final double ABERRATION = 20.4898 / 3600.0;

    // Slots of the array returned by elements().
    private static final int MEAN_LONGITUDE = 0;
    private static final int TRUE_LONGITUDE = 1;
    private static final int DISTANCE = 2;
    private static final int NUTATION_LONGITUDE = 3;
    private static final int OBLIQUITY = 4;

    /**
     * Geometric longitude of date in [0, 360), latitude 0. No aberration is applied: MoonCalc asks
     * for the sun 499 seconds (the light time) earlier, which has the same effect.
     */
    public EclipticPoint position(double jd, double deltaT) {
        double[] sun = elements(centuries(jd, deltaT));
        return new EclipticPoint(AstroTime.normalizeDegrees(sun[TRUE_LONGITUDE] + sun[NUTATION_LONGITUDE]), 0.0);
    }

    /**
     * Local clock times in hours, in zone tz (hours east of UT), of the day on which jd falls in
     * that zone: {dawn, sunrise, transit, sunset, dusk}. Dawn and dusk are at -18 degrees. A
     * passage that does not happen that day, as in polar summer or winter, is NaN.
     */
    public double[] computeTimes(double jd, double lat, double lng, double tz, double deltaT) {
        double jdMidnight = localMidnight(jd, tz);
        return new double[]{
                eventTime(jdMidnight, lat, lng, tz, deltaT, 5.0, TWILIGHT_ALTITUDE, -1),
                eventTime(jdMidnight, lat, lng, tz, deltaT, 6.0, HORIZON_ALTITUDE, -1),
                eventTime(jdMidnight, lat, lng, tz, deltaT, 12.0, 0.0, 0),
                eventTime(jdMidnight, lat, lng, tz, deltaT, 18.0, HORIZON_ALTITUDE, 1),
                eventTime(jdMidnight, lat, lng, tz, deltaT, 19.0, TWILIGHT_ALTITUDE, 1)
        };
    }

    /**
     * Julian Date (UT) of the midnight that starts the zone-tz day containing jd. For example jd
     * 2451545.0 (2000-01-01 12:00 UT) with tz 7 gives 2451544.2083, 2000-01-01 00:00 at UT+7.
     */
    static double localMidnight(double jd, double tz) {
        return Math.floor(jd + 0.5 + tz / 24.0) - 0.5 - tz / 24.0;
    }

    /**
     * Local clock time in hours when the sun's centre stands at altitude degrees on the morning
     * (side -1) or afternoon (side 1) side of the meridian; side 0 gives the transit and ignores
     * altitude. jdMidnight is the Julian Date (UT) of local midnight, tz the zone in hours east of
     * UT. Starting from guess, the time is refined with the sun taken at the time found. NaN when
     * the sun never reaches that altitude.
     */
    static double eventTime(double jdMidnight, double lat, double lng, double tz, double deltaT,
            double guess, double altitude, int side) {
        double time = guess;
        for (int i = 0; i < 6; i++) {
            double[] sun = equatorial(jdMidnight + time / 24.0, deltaT);
            double next = 12.0 + tz - lng / 15.0 - sun[1];
            if (side != 0) {
                double hourAngle = hourAngle(altitude, lat, sun[0]);
                if (Double.isNaN(hourAngle)) {
                    return Double.NaN;
                }
                next += side * hourAngle / 15.0;
            }
            // 1e-5 hours is 0.036 seconds.
            boolean converged = Math.abs(next - time) < 1e-5;
            time = next;
            if (converged) {
                break;
            }
        }
        return time;
    }

    /**
     * Hour angle in degrees (0 to 180) at which a body of declination dec reaches altitude at
     * latitude lat, or NaN when it never does.
     */
    static double hourAngle(double altitude, double lat, double dec) {
        double latRad = Math.toRadians(lat);
        double decRad = Math.toRadians(dec);
        double cosH = (Math.sin(Math.toRadians(altitude)) - Math.sin(latRad) * Math.sin(decRad))
                / (Math.cos(latRad) * Math.cos(decRad));
        if (cosH < -1.0 || cosH > 1.0) {
            return Double.NaN;
        }
        return Math.toDegrees(FastMath.acos(cosH));
    }

    /**
     * {apparent declination in degrees, equation of time in hours}. The equation of time is
     * apparent minus mean solar time (Meeus 28.3), so the sun transits at 12 - E - lng/15 UT.
     */
    static double[] equatorial(double jd, double deltaT) {
        double[] sun = elements(centuries(jd, deltaT));
        double lambda = Math.toRadians(apparent(sun));
        double epsilon = Math.toRadians(sun[OBLIQUITY]);
        double rightAscension = Math.toDegrees(FastMath.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda)));
        double declination = Math.toDegrees(FastMath.asin(Math.sin(epsilon) * Math.sin(lambda)));
        double equation = sun[MEAN_LONGITUDE] - 0.0057183 - rightAscension
                + sun[NUTATION_LONGITUDE] * Math.cos(epsilon);
        // Into -180..180 degrees before turning 15 degrees into one hour.
        equation = AstroTime.normalizeDegrees(equation + 180.0) - 180.0;
        return new double[]{declination, equation / 15.0};
    }

    private static double apparent(double[] sun) {
        return sun[TRUE_LONGITUDE] + sun[NUTATION_LONGITUDE] - ABERRATION / sun[DISTANCE];
    }

    private static double centuries(double jd, double deltaT) {
        return AstroTime.toJulianCenturies(AstroTime.addSecondsToDay(jd, deltaT));
    }

    /**
     * {mean longitude, true longitude referred to the mean equinox, distance in AU, nutation in
     * longitude, true obliquity}; angles in degrees, not normalised.
     */
    private static double[] elements(double t) {
        double meanLongitude = AstroTime.evalCubic(0.0, 0.0003032, 36000.76983, 280.46646, t);
        double anomaly = AstroTime.normalizeDegrees(AstroTime.evalCubic(0.0, -0.0001537, 35999.05029, 357.52911, t));
        double eccentricity = AstroTime.evalCubic(0.0, -0.0000001267, -0.000042037, 0.016708634, t);
        double m = Math.toRadians(anomaly);
        double centre = AstroTime.evalCubic(0.0, -0.000014, -0.004817, 1.914602, t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2.0 * m)
                + 0.000289 * Math.sin(3.0 * m);
        double trueAnomaly = Math.toRadians(anomaly + centre);
        double distance = 1.000001018 * (1.0 - eccentricity * eccentricity)
                / (1.0 + eccentricity * Math.cos(trueAnomaly));
        double[] nutation = nutation(t);
        double obliquity = 23.4392911 + AstroTime.evalCubic(0.001813, -0.00059, -46.8150, 0.0, t) / 3600.0
                + nutation[1];
        return new double[]{meanLongitude, meanLongitude + centre, distance, nutation[0], obliquity};
    }

    /**
     * {nutation in longitude, nutation in obliquity} in degrees, from the four largest terms
     * (Meeus chapter 22, good to about 0.5 and 0.1 arcseconds).
     */
    static double[] nutation(double t) {
        double node = Math.toRadians(AstroTime.normalizeDegrees(
                AstroTime.evalCubic(1.0 / 450000.0, 0.0020708, -1934.136261, 125.04452, t)));
        double sunLongitude = Math.toRadians(AstroTime.normalizeDegrees(280.4665 + 36000.7698 * t));
        double moonLongitude = Math.toRadians(AstroTime.normalizeDegrees(218.3165 + 481267.8813 * t));
        double longitude = -17.20 * Math.sin(node) - 1.32 * Math.sin(2.0 * sunLongitude)
                - 0.23 * Math.sin(2.0 * moonLongitude) + 0.21 * Math.sin(2.0 * node);
        double obliquity = 9.20 * Math.cos(node) + 0.57 * Math.cos(2.0 * sunLongitude)
                + 0.10 * Math.cos(2.0 * moonLongitude) - 0.09 * Math.cos(2.0 * node);
        return new double[]{longitude / 3600.0, obliquity / 3600.0};
    }
}
