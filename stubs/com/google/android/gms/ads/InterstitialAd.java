package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad. The ad network is not here, so loadAd gets an ad only
 * when a test's own call has set {@link #served}; {@link #shown} counts the ads shown.
 */
public class InterstitialAd {
    public static boolean served;
    public static int shown;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = served;
        served = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shown++;
        loaded = false;
    }
}
