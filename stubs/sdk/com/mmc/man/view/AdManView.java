// Stand-in for MezzoMedia's AdManView (com.mmc.man.view), which no registry here serves: a solid block
// named "MAN" whose request reports success code 200 on the main thread, or a failure with no ids.
package com.mmc.man.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;

public class AdManView extends TextView {
    private AdData data;
    private AdListener listener;

    public AdManView(Context context) {
        super(context);
        setText("MAN");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(204, 0, 51));
    }

    public static void init(Context context, Handler handler) {
    }

    public void setData(AdData data, AdListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public void request(Handler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (data.publisherId <= 0) {
                listener.onAdFailCode(this, "banner", "0", "-1", "no ids");
            } else {
                listener.onAdSuccessCode(this, "banner", "0", "200", "ok");
            }
        });
    }

    public void addBannerView(ViewGroup layout) {
        layout.addView(this);
    }

    public void onDestroy() {
        listener = null;
    }
}
