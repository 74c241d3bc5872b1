// Stand-in for Google Mobile Ads' InterstitialAd: an ad that never loads, so isLoaded() is always
// false and show() does nothing (the real one needs the Play services app and an ad network).
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Does nothing: no ad is ever fetched. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, as there is never a loaded ad to show. */
    public void show() {
    }
}
