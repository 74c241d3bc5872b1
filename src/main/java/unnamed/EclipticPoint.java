package unnamed;

/**
 * A geocentric direction in ecliptic coordinates, both in degrees, referred to the true equinox of
 * date.
 */
public class EclipticPoint {

    /** Ecliptic longitude in degrees, in [0, 360). */
    public final double longitude;

    /** Ecliptic latitude in degrees, north positive. */
    public final double latitude;

    public EclipticPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
