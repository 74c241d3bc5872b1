// Stand-in for Google Maps' MarkerOptions: collects the position and title of a marker to add
// (the real one needs the Play services app).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
