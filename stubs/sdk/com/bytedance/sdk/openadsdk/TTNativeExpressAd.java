// Stand-in for Pangle's TTNativeExpressAd (com.bytedance.sdk.openadsdk): rendering gives a solid
// block named "Pangle" on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final TextView view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) {
        view = new TextView(context);
        view.setText("Pangle");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(51, 51, 51));
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always 0 here; Pangle returns the ad's real interaction type.
     */
    public int getInteractionType() {
        return 0;
    }

    public void render() {
        // Always reports success at 320 by 50 here; Pangle can report a render failure.
        new Handler(Looper.getMainLooper()).post(() -> listener.onRenderSuccess(view, 320, 50));
    }
}
