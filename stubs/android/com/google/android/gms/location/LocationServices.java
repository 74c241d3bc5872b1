// Stand-in for Google Play services' LocationServices: the API token and a fused location API
// that is served by the platform LocationManager (the real one needs the Play services app).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
