// Stand-in for Google Mobile Ads' banner view: an empty view whose loads AdNetwork answers.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final AdLoader loader = new AdLoader();

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loader.load(getContext());
    }

    public boolean isLoading() {
        return loader.loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed banner tells nobody of its loads. */
    public void destroy() {
        loader.listener = new AdListener();
    }
}
