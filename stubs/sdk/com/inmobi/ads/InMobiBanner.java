// Stand-in for InMobi's InMobiBanner (com.inmobi.ads), which no registry here serves:
// a solid block named "InMobi" that reports loaded on the main thread, or a failure with no placement.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends TextView {
    public enum AnimationType { ROTATE_HORIZONTAL_AXIS }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setText("InMobi");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 102, 102));
    }

    public void setAnimationType(AnimationType type) {
    }

    /**
     * The interval is ignored in this stub, while InMobi's banner refreshes on it.
     */
    public void setRefreshInterval(int seconds) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("no placement id"));
            } else {
                listener.onAdLoadSucceeded(this);
            }
        });
    }

    public void destroy() {
    }
}
