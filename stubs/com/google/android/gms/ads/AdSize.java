// Stand-in for Google Mobile Ads' AdSize; the stand-in's banner takes the size of its container.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
