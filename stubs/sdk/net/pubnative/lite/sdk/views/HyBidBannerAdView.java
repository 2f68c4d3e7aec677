// Stand-in for PubNative HyBid's HyBidBannerAdView (net.pubnative.lite.sdk.views): a solid block named
// "PubNative" that reports loaded on the main thread, or a failure with no zone id.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

public class HyBidBannerAdView extends PNAdView {
    private Listener listener;

    public HyBidBannerAdView(Context context) {
        super(context);
        setText("PubNative");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(102, 51, 153));
    }

    public void load(String zoneId, Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener == null) {
                return;
            }
            if (TextUtils.isEmpty(zoneId)) {
                this.listener.onAdLoadFailed(new Exception("no zone id"));
            } else {
                this.listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
