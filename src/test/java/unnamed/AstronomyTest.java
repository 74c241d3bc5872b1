package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sun's and the moon's places that the Hijri calendar's conjunction and crescent rest on. */
@RunWith(RobolectricTestRunner.class)
public class AstronomyTest {

    /**
     * Reference: astronomy-engine 2.1.19 (npm), SunPosition(t).elon (apparent longitude) and
     * EclipticGeoMoon(t).lon/.lat. The sun is asked for one light time (0.005777 d) earlier, as
     * MoonCalc does, which stands for the aberration.
     */
    @Test
    public void sunAndMoonLongitudesMatchAstronomyEngine() {
        assertPlaces(2451545.0, 280.368640, 223.323891, 5.170789);      // 2000-01-01 12:00 UT
        assertPlaces(2460851.93819, 94.128612, 94.123500, 4.896362);    // 2025-06-25 10:31 UT, new moon
    }

    private static void assertPlaces(double jd, double sun, double moonLon, double moonLat) {
        double deltaT = AstroTime.deltaT(jd);
        assertEquals(sun, new SunPosition().position(jd - 0.005777777777777778, deltaT).longitude, 0.01);
        EclipticPoint moon = new MoonPosition().position(jd, deltaT);
        assertEquals(moonLon, moon.longitude, 0.003);
        assertEquals(moonLat, moon.latitude, 0.003);
    }
}
