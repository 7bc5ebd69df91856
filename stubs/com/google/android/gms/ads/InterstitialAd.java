/*
 * Stand-in for the Google Mobile Ads InterstitialAd, used by MainActivity and VideoActivity; not
 * the real SDK (which needs Google's ad servers).
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad: loadAd makes it loaded, show uses it up and opens nothing.
 */
public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
