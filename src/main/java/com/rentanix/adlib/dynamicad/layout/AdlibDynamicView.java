/*
 * Shows one banner's HTML in a WebView sized from dp and centered in this frame, and reports to an
 * optional Handler: -1 when there is no markup, 1 with this view once loading starts, and 2 on
 * each tap, after which the landing URL is built and opened through AdManager. The handler is read
 * at each send, so it must be set before loadAd for the load result to be heard.
 */
package com.rentanix.adlib.dynamicad.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.data.AdResponse;

/**
 * Renders one banner's markup at width x height dp. The handler gets what 1 with this view once
 * it is rendered, -1 when there is nothing to render, and 2 on a click, which opens the landing.
 */
public class AdlibDynamicView extends FrameLayout {

    private final String mediaKey;
    private final int width;
    private final int height;
    private Handler handler = null;

    public AdlibDynamicView(Context context, String mediaKey, int width, int height) {
        super(context);
        this.mediaKey = mediaKey;
        this.width = width;
        this.height = height;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void loadAd(final AdResponse ad) {
        // Without markup nothing is added to the frame; only the -1 message goes out.
        if (ad.getAdm() == null) {
            if (handler != null) handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
            return;
        }
        WebView web = new WebView(getContext());
        web.setBackgroundColor(ad.getBgColor());
        // Returning true consumes every touch, so the page's own links never get a tap, and each
        // finger lift, even one ending a drag, counts as one click.
        web.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (handler != null) handler.sendMessage(Message.obtain(handler, 2, "ADLIBr"));
                    AdManager am = AdManager.getInstance();
                    am.openLandingUrl(getContext(), am.buildLandingUrl(getContext(), ad.getLanding(), mediaKey, 1, 1, 1), mediaKey, 1, 1, 1);
                }
                return true;
            }
        });
        addView(web, new LayoutParams(AdManager.getInstance().dpToPixels(getContext(), width),
                AdManager.getInstance().dpToPixels(getContext(), height), Gravity.CENTER));
        // Loading only starts here and runs on; the 1 message below does not wait for the page to
        // finish.
        web.loadDataWithBaseURL(null, ad.getAdm(), "text/html", "utf-8", null);
        if (handler != null) handler.sendMessage(Message.obtain(handler, 1, this));
    }
}
