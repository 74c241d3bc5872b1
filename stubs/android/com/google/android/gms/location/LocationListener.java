// Stand-in for Google Play services' location LocationListener: the callback for fused location
// updates, which the stand-in fills from the platform LocationManager (the real one needs the
// Play services app).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
