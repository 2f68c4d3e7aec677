// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): start-up reports complete at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(String status);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete("ready");
    }
}
