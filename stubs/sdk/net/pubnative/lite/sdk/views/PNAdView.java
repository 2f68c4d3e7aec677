// Stand-in for PubNative HyBid's PNAdView (net.pubnative.lite.sdk.views): the banner view base.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.TextView;

public class PNAdView extends TextView {
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    public PNAdView(Context context) {
        super(context);
    }
}
