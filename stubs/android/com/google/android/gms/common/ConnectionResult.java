// Stand-in for Google Play services' ConnectionResult: just the two status codes the stand-in
// GoogleApiAvailability answers with (the real one needs the Play services app).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
