// Stand-in for Google Mobile Ads' AdRequest: an empty request, since the stand-in InterstitialAd
// never loads anything (the real one needs the Play services app and an ad network).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
