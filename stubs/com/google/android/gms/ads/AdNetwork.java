// Part of the stand-in for Google Mobile Ads, not in the real SDK: how the stand-in's ads answer.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public final class AdNetwork {
    /** The error code of a load that fails for want of a network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdNetwork() {
    }

    /** Answers a load later on the main thread: filled when the device is online, else a network error. */
    public static void answer(Context context, Runnable filled, IntConsumer failed) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        later(() -> {
            if (online) {
                filled.run();
            } else {
                failed.accept(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
