// Stand-in for Google Play services' Api: a named token passed to GoogleApiClient.Builder.addApi
// (the real one needs the Play services app).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
