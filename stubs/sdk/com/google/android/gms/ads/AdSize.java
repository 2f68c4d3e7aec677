// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): a width and a height.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
