// Stand-in for PubNative HyBid's HyBid (net.pubnative.lite.sdk), which no registry here serves.
package net.pubnative.lite.sdk;

import android.app.Application;

public class HyBid {
    /**
     * Does nothing in this stub, unlike HyBid, which initializes its SDK here.
     */
    public static void initialize(String appToken, Application application) {
    }
}
