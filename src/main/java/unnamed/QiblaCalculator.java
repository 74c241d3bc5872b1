package unnamed;

/**
 * Calculates the bearing (direction) from North pointing toward the Kaaba in Mecca
 * from any location on Earth, using the great-circle formula.
 */
public class QiblaCalculator {

    double longitude, latitude;
    double bearing, rawBearing, ratio, denominator, sinDiff;
    double kaabaLatitude = 21.4225083333333;
    double kaabaLongitude = 39.8261611111111;

    /**
     * Calculates the bearing toward the Kaaba from the given coordinates.
     *
     * @param lat  Latitude in degrees
     * @param lng  Longitude in degrees
     */
    public QiblaCalculator(double lat, double lng) {
        latitude = lat;
        longitude = lng;

        calculateQibla();
    }

    private double convertToRad(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * Applies the spherical trigonometry great-circle bearing formula.
     * Result is normalized to 0–360 degrees.
     */
    private void calculateQibla() {
        double kaabaLngRad = convertToRad(kaabaLongitude);
        double kaabaLatRad = convertToRad(kaabaLatitude);

        double latRad = convertToRad(latitude);
        double lngRad = convertToRad(longitude);

        sinDiff = Math.sin(kaabaLngRad - lngRad);
        // This is the great-circle initial bearing: atan2(sin Δλ, cos φ·tan φk − sin φ·cos Δλ).
        // Since cosine is even, the sign of the longitude difference here does not matter.
        denominator = Math.cos(latRad) * Math.tan(kaabaLatRad) - Math.sin(latRad) * Math.cos(lngRad - kaabaLngRad);
        ratio = sinDiff / denominator;
        // atan2 resolves the quadrant and tolerates a zero denominator. It returns −180 to 180
        // degrees.
        rawBearing = Math.atan2(sinDiff, denominator) * 180 / Math.PI;

        // For example, a raw value of −90 becomes 270, meaning due west. At the Kaaba itself
        // atan2(0, 0) gives a bearing of 0.
        bearing = rawBearing < 0 ? rawBearing + 360 : rawBearing;
    }

    /** @return The bearing in degrees from North (0–360) pointing to the Kaaba. */
    public double getBearing() {
        return bearing;
    }

}
