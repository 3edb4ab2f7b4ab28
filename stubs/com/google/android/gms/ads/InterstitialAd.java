// Stand-in for Google Mobile Ads' InterstitialAd: shows nothing, and closes right after show().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private final AdLoader loader = new AdLoader();

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loader.load(context);
    }

    public boolean isLoading() {
        return loader.loading;
    }

    public boolean isLoaded() {
        return loader.loaded;
    }

    /** An ad shows once. */
    public void show() {
        if (loader.loaded) {
            loader.loaded = false;
            AdNetwork.later(() -> loader.listener.onAdClosed());
        }
    }
}
