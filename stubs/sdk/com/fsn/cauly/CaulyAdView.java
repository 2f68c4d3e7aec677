// Stand-in for Cauly's CaulyAdView (com.fsn.cauly), which no registry here serves: a solid block named
// "Cauly" that, once on screen, reports a received ad on the main thread, or a failure with no app code.
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class CaulyAdView extends TextView {
    private CaulyAdInfo adInfo;
    private CaulyAdViewListener listener;

    public CaulyAdView(Context context) {
        super(context);
        setText("Cauly");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 204, 0));
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        this.adInfo = adInfo;
        setHeight(adInfo.height);
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports an ad on each attach for any non-empty app code, with no request.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (adInfo == null || TextUtils.isEmpty(adInfo.appCode)) {
                listener.onFailedToReceiveAd(this, -100, "no app code");
            } else {
                listener.onReceiveAd(this, true);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
