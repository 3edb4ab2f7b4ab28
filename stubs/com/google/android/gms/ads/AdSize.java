// Stand-in for Google Mobile Ads' AdSize; the stand-in's banner takes the size of its container.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {
    }
}
