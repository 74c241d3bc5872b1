// Stand-in for Google Play services' LocationRequest: holds the interval and the smallest
// displacement, the two settings the platform LocationManager understands (the real one needs the
// Play services app).
package com.google.android.gms.location;

public final class LocationRequest {

    long interval;
    float smallestDisplacement;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Accepted; the platform has no separate fastest interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Accepted; the platform delivers each fix as it comes, without batching. */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    /** Accepted; both the GPS and the network providers are always asked. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
