// Stand-in for Google Maps' LatLng: a plain pair of coordinates in degrees (the real one needs the
// Play services app).
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
