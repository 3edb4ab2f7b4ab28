// Part of the stand-in for Google Mobile Ads, not in the real SDK: a banner's or an interstitial's loads.
package com.google.android.gms.ads;

import android.content.Context;

class AdLoader {
    AdListener listener = new AdListener();
    boolean loading;
    boolean loaded;

    void load(Context context) {
        loading = true;
        AdNetwork.answer(context, () -> {
            loading = false;
            loaded = true;
            listener.onAdLoaded();
        }, errorCode -> {
            loading = false;
            listener.onAdFailedToLoad(errorCode);
        });
    }
}
