package unnamed;

/**
 * Elongation functions of time whose zeros solveRoot searches for.
 */
public class MoonCalc {
    private EclipticPoint sunPos, moonPos;

    private MoonPosition moonCalc;
    private SunPosition sunCalc;

    public MoonCalc() {
        moonCalc = new MoonPosition();
        sunCalc = new SunPosition();
    }

    private double fraction(double x) {
        return x - Math.floor(x);
    }

    /**
     * Result lies in [0, y) for positive y, even when x is negative.
     */
    private double modulo(double x, double y) {
        return y * fraction(x / y);
    }

    public double elongation(double t, double deltaT, int type) {
        double e;

        moonPos = moonCalc.position(t, deltaT);
        sunPos = sunCalc.position(t - 0.005777777777777778, deltaT);

        e = moonPos.longitude - sunPos.longitude;

        // Any type other than 8 gives the signed longitude difference minus type, wrapped into
        // [-180, 180). Type 8 is zero where the longitude/latitude separation equals 8; the
        // difference is wrapped the same way, so a conjunction near 0/360 is measured right.
        if (type != 8)
            e = modulo(e - type + 180.0D, 360.0D) - 180.0D;
        else {
            e = modulo(e + 180.0D, 360.0D) - 180.0D;
            e = type - Math.sqrt(e * e + moonPos.latitude * moonPos.latitude);
        }

        return e;
    }

}
