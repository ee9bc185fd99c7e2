package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's native ad loader. The ad network is not here, so it serves no ad
 * unless a test's own call has put one in {@link #served}; loadAd then hands each such ad, in order, to
 * the listener registered with the Builder, on the main thread as the service does.
 */
public class AdLoader {
    public static final List<UnifiedNativeAd> served = new ArrayList<>();
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Handler main = new Handler(Looper.getMainLooper());
        for (UnifiedNativeAd ad : served) {
            main.post(() -> listener.onUnifiedNativeAdLoaded(ad));
        }
        served.clear();
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
