package unnamed;

/**
 * The moon's geocentric place after Meeus, Astronomical Algorithms, chapter 47 (the periodic
 * terms of the abridged ELP-2000/82 theory, about 10 arcseconds in longitude and 4 in latitude).
 */
public class MoonPosition {

    // Multiples of D, M, M' and F, and the sine coefficient of longitude in millionths of a degree
    // (Meeus table 47.A).
    private static final int[][] LONGITUDE_TERMS = {
            {0, 0, 1, 0, 6288774}, {2, 0, -1, 0, 1274027}, {2, 0, 0, 0, 658314},
            {0, 0, 2, 0, 213618}, {0, 1, 0, 0, -185116}, {0, 0, 0, 2, -114332},
            {2, 0, -2, 0, 58793}, {2, -1, -1, 0, 57066}, {2, 0, 1, 0, 53322},
            {2, -1, 0, 0, 45758}, {0, 1, -1, 0, -40923}, {1, 0, 0, 0, -34720},
            {0, 1, 1, 0, -30383}, {2, 0, 0, -2, 15327}, {0, 0, 1, 2, -12528},
            {0, 0, 1, -2, 10980}, {4, 0, -1, 0, 10675}, {0, 0, 3, 0, 10034},
            {4, 0, -2, 0, 8548}, {2, 1, -1, 0, -7888}, {2, 1, 0, 0, -6766},
            {1, 0, -1, 0, -5163}, {1, 1, 0, 0, 4987}, {2, -1, 1, 0, 4036},
            {2, 0, 2, 0, 3994}, {4, 0, 0, 0, 3861}, {2, 0, -3, 0, 3665},
            {0, 1, -2, 0, -2689}, {2, 0, -1, 2, -2602}, {2, -1, -2, 0, 2390},
            {1, 0, 1, 0, -2348}, {2, -2, 0, 0, 2236}, {0, 1, 2, 0, -2120},
            {0, 2, 0, 0, -2069}, {2, -2, -1, 0, 2048}, {2, 0, 1, -2, -1773},
            {2, 0, 0, 2, -1595}, {4, -1, -1, 0, 1215}, {0, 0, 2, 2, -1110},
            {3, 0, -1, 0, -892}, {2, 1, 1, 0, -810}, {4, -1, -2, 0, 759},
            {0, 2, -1, 0, -713}, {2, 2, -1, 0, -700}, {2, 1, -2, 0, 691},
            {2, -1, 0, -2, 596}, {4, 0, 1, 0, 549}, {0, 0, 4, 0, 537},
            {4, -1, 0, 0, 520}, {1, 0, -2, 0, -487}, {2, 1, 0, -2, -399},
            {0, 0, 2, -2, -381}, {1, 1, 1, 0, 351}, {3, 0, -2, 0, -340},
            {4, 0, -3, 0, 330}, {2, -1, 2, 0, 327}, {0, 2, 1, 0, -323},
            {1, 1, -1, 0, 299}, {2, 0, 3, 0, 294}
    };

    // Multiples of D, M, M' and F, and the sine coefficient of latitude in millionths of a degree
    // (Meeus table 47.B).
    private static final int[][] LATITUDE_TERMS = {
            {0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693},
            {2, 0, 0, -1, 173237}, {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271},
            {2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198}, {2, 0, 1, -1, 9266},
            {0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}, {2, -1, -1, 1, 2463},
            {2, -1, 0, 1, 2211}, {2, -1, -1, -1, 2065}, {0, 1, -1, -1, -1870},
            {4, 0, -1, -1, 1828}, {0, 1, 0, 1, -1794}, {0, 0, 0, 3, -1749},
            {0, 1, -1, 1, -1565}, {1, 0, 0, 1, -1491}, {0, 1, 1, 1, -1475},
            {0, 1, 1, -1, -1410}, {0, 1, 0, -1, -1344}, {1, 0, 0, -1, -1335},
            {0, 0, 3, 1, 1107}, {4, 0, 0, -1, 1021}, {4, 0, -1, 1, 833},
            {0, 0, 1, -3, 777}, {4, 0, -2, 1, 671}, {2, 0, 0, -3, 607},
            {2, 0, 2, -1, 596}, {2, -1, 1, -1, 491}, {2, 0, -2, 1, -451},
            {0, 0, 3, -1, 439}, {2, 0, 2, 1, 422}, {2, 0, -3, -1, 421},
            {2, 1, -1, 1, -366}, {2, 1, 0, 1, -351}, {4, 0, 0, 1, 331},
            {2, -1, 1, 1, 315}, {2, -2, 0, -1, 302}, {0, 0, 1, 3, -283},
            {2, 1, 1, -1, -229}, {1, 1, 0, -1, 223}, {1, 1, 0, 1, 223},
            {0, 1, -2, -1, -220}, {2, 1, -1, -1, -220}, {1, 0, 1, 1, -185},
            {2, -1, -2, -1, 181}, {0, 1, 2, 1, -177}, {4, 0, -2, -1, 176},
            {4, -1, -1, -1, 166}, {1, 0, 1, -1, -164}, {4, 0, 1, -1, 132},
            {1, 0, -1, -1, -119}, {4, -1, 0, -1, 115}, {2, -2, 0, 1, 107}
    };

    /**
     * Apparent longitude (true equinox of date) and latitude in degrees for jd in UT, deltaT being
     * TT - UT in seconds. The longitude lies in [0, 360).
     */
    public EclipticPoint position(double jd, double deltaT) {
        double t = AstroTime.toJulianCenturies(AstroTime.addSecondsToDay(jd, deltaT));

        // Mean longitude, mean elongation, the sun's and the moon's mean anomaly and the argument
        // of latitude (Meeus 47.1 to 47.5).
        double meanLongitude = AstroTime.normalizeDegrees(AstroTime.evalQuartic(
                -1.0 / 65194000.0, 1.0 / 538841.0, -0.0015786, 481267.88123421, 218.3164477, t));
        double elongation = AstroTime.normalizeDegrees(AstroTime.evalQuartic(
                -1.0 / 113065000.0, 1.0 / 545868.0, -0.0018819, 445267.1114034, 297.8501921, t));
        double sunAnomaly = AstroTime.normalizeDegrees(AstroTime.evalCubic(
                1.0 / 24490000.0, -0.0001536, 35999.0502909, 357.5291092, t));
        double moonAnomaly = AstroTime.normalizeDegrees(AstroTime.evalQuartic(
                -1.0 / 14712000.0, 1.0 / 69699.0, 0.0087414, 477198.8675055, 134.9633964, t));
        double argument = AstroTime.normalizeDegrees(AstroTime.evalQuartic(
                1.0 / 863310000.0, -1.0 / 3526000.0, -0.0036539, 483202.0175233, 93.2720950, t));

        // Action of Venus, of Jupiter, and the flattening of the Earth.
        double a1 = AstroTime.normalizeDegrees(119.75 + 131.849 * t);
        double a2 = AstroTime.normalizeDegrees(53.09 + 479264.290 * t);
        double a3 = AstroTime.normalizeDegrees(313.45 + 481266.484 * t);

        // Terms with the sun's anomaly shrink with the decreasing eccentricity of the Earth's orbit.
        double e = AstroTime.evalCubic(0.0, -0.0000074, -0.002516, 1.0, t);

        double sumLongitude = sumTerms(LONGITUDE_TERMS, elongation, sunAnomaly, moonAnomaly, argument, e)
                + 3958.0 * sinDeg(a1)
                + 1962.0 * sinDeg(meanLongitude - argument)
                + 318.0 * sinDeg(a2);
        double sumLatitude = sumTerms(LATITUDE_TERMS, elongation, sunAnomaly, moonAnomaly, argument, e)
                - 2235.0 * sinDeg(meanLongitude)
                + 382.0 * sinDeg(a3)
                + 175.0 * sinDeg(a1 - argument)
                + 175.0 * sinDeg(a1 + argument)
                + 127.0 * sinDeg(meanLongitude - moonAnomaly)
                - 115.0 * sinDeg(meanLongitude + moonAnomaly);

        double longitude = meanLongitude + sumLongitude / 1000000.0 + SunPosition.nutation(t)[0];
        double latitude = sumLatitude / 1000000.0;

        return new EclipticPoint(AstroTime.normalizeDegrees(longitude), latitude);
    }

    private static double sumTerms(int[][] terms, double d, double m, double mp, double f, double e) {
        double sum = 0.0;
        for (int[] term : terms) {
            double coefficient = term[4];
            // E for a single multiple of M, E squared for a double one.
            for (int k = Math.abs(term[1]); k > 0; k--) {
                coefficient *= e;
            }
            sum += coefficient * sinDeg(term[0] * d + term[1] * m + term[2] * mp + term[3] * f);
        }
        return sum;
    }

    private static double sinDeg(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }
}
