/*
 * Pure-Java approximations of arcsine, arccosine, arctangent, two-argument arctangent, power,
 * exponential and natural logarithm. atan underlies asin, acos and atan2, while pow uses exp and
 * ln for non-integer exponents. Out-of-domain inputs return NaN.
 */
package unnamed;

public class FastMath {

    public static double acos(double x) {
        // Uses acos(x) = pi/2 - asin(x).
        double y = asin(x);
        if (y == Double.NaN) {
            return y;
        } else {
            return HALF_PI - y;
        }
    }

    public static double atan2(double y, double x) {
        // Both zero returns 0 before any division.
        if (x == 0.0d && y == 0.0d) {
            return 0.0d;
        }

        if (x > 0.0d) { // then atan2(y, x) = atan(y/x)
            return atan(y / x);
        }

        // now x < 0.0d
        if (x < 0.0d) {
            if (y < 0.0d) {
                // Third quadrant: y/x is positive, so (-1, -1) gives -(pi - pi/4) = -3pi/4.
                return -(Math.PI - atan(y / x));
            }

            // Second quadrant and negative x axis: (1, -1) gives pi - pi/4 = 3pi/4, and y = 0
            // gives pi.
            return Math.PI - atan(-y / x);
        }

        // now x = 0.0d
        if (y < 0.0d) {
            return -0.5d * Math.PI;
        } else {
            // y > 0.0d since y != 0.0d
            return 0.5d * Math.PI;
        }
    }

    // arcus sine
    public static double asin(double x) {
        if ((x < -1.0) || (x > 1.0)) {
            return Double.NaN;
        }
        // ±1 are handled separately because sqrt(1 - x*x) below would be zero.
        if (x == -1.0) {
            return -HALF_PI;
        }
        if (x == 1.0) {
            return HALF_PI;
        }
        return atan(x / Math.sqrt(1.0 - x * x));
    }

    public static double pow(double x, double y) {
        long yLong;
        // y = 0 is checked before x = 0, so pow(0, 0) returns 1.
        if (y == 0) {
            return 1d;
        }
        if (y == 1) {
            return x;
        }
        if (x == 0) {
            return 0;
        }
        if (x == 1) {
            return 1;
        }

        yLong = (long) Math.floor(y);

        if (y == yLong) {
            double pow = x;
            boolean isNeg = false;

            if (y < 0) {
                isNeg = true;
            }
            // The loop runs |y| - 1 times, so pow(2, -3) reaches 8 and returns 1/8.
            for (long c = 1; c < (isNeg ? -yLong : yLong); c++) {
                pow *= x;
            }
            return isNeg ? 1.0d / pow : pow;
        } else {
            // Fractional exponents use exp(y * ln x) only for positive x; other x fall through to
            // NaN.
            if (x > 0) {
                return exp(ln(x) * y);
            }
        }
        return Double.NaN;
    }

    // arcus tangent
    public static double atan(double x) {

        boolean isNegative, isAboveOne;
        int conv;

        // Odd symmetry, then atan(x) = pi/2 - atan(1/x) above 1, narrow the core input to 0..1.
        isNegative = x < 0;
        if (isNegative) {
            x = -x;
        }

        isAboveOne = x > 1;
        if (isAboveOne) {
            x = 1.0d / x;
        }

        conv = 0;

        // reduce x below pi/12, each step subtracts pi/6 from the angle
        while (x > 0.2617993877991494) {
            conv++;
            // tan(a - pi/6) = (x*sqrt3 - 1)/(x + sqrt3) where x = tan a.
            x = 1.0 / (x + Math.sqrt(3)) * (x * Math.sqrt(3) - 1.0);
        }

        double xq = x * x;
        double value = (0.55913709d / (1.4087812d + xq) + 0.60310579d
                - 0.05160454d * xq) * x;

        while (conv > 0) {
            value += 0.5235987755982988;
            conv--;
        }

        if (isAboveOne) {
            value = 0.5 * Math.PI - value;
        }

        if (isNegative) {
            value = -value;
        }

        return value;
    }

    private static final double HALF_PI = 3.14159265358979323846 / 2.0;

    public static double exp(double value) {

        if (value == 0.0) {
            return 1.0;
        }

        boolean isNegative = false;

        if (value < 0.0) {
            isNegative = true;
            value = -value;
        }

        // factor holds value^(i-1)/(i-1)!, so the Taylor terms up to value^48/48! are summed.
        double factor = value / 1.0d;
        double exp = 1.0d;

        for (long i = 2; i < 50; i++) {
            exp += factor;
            factor = (factor * value) / i;
        }

        if (isNegative) {
            return 1.0 / exp;
        }

        return exp;
    }

    public static double ln(double x) {
        if (x <= 0.0) {
            return Double.NaN;
        }
        if (x == 1.0) {
            return 0.0;
        }
        if (x > 1.0) {
            // ln(x) = -ln(1/x), so the helper only sees values in (0, 1).
            return -lnHelper(1.0 / x);
        }
        return lnHelper(x);
    }

    private static double lnHelper(double x) {
        if (x <= 0.0) {
            return Double.NaN;
        }

        int exp = 0;
        double y;

        // shift the exponent of 2 in the double to get it into exp and out of x
        while (x > 0.0 && x <= 1.0) {
            x *= 2.0;
            exp++;
        }
        x /= 2.0;
        exp--;

        // ln x = 2 atanh(y), summed over odd powers of y up to 49.
        y = (x - 1) / (x + 1.0d);
        double c = y * y;
        double v = y;
        double value = 0.0;
        for (long i = 1; i < 50; i += 2) {
            value += v / i;
            v *= c;
        }
        value *= 2.0;
        // Subtracts exp times ln 2; for 0.25, x ends at 1 with exp 2, giving -2 ln 2.
        for (int i = 0; i < exp; i++) {
            value += -0.69314718055994529;
        }
        return value;
    }
}
