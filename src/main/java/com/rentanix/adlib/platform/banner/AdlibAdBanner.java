/*
 * Wraps a DynamicAdController built with the banner size and the house flag, and in start() relays
 * each message from it to the inherited event handler, if that is set.
 */
package com.rentanix.adlib.platform.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rentanix.adlib.AdlibAdViewBase;
import com.rentanix.adlib.SubAdlibAdViewCore;
import com.rentanix.adlib.config.dynamic.DynamicAdController;

/**
 * The SDK's own banner platform ("7", or house ads for "711"), loaded as a dynamic banner.
 */
public class AdlibAdBanner extends SubAdlibAdViewCore {

    private final DynamicAdController controller;

    public AdlibAdBanner(Context context, AdlibAdViewBase settings, boolean house) {
        // Default size is 320 by 50.
        this(context, settings, 320, 50, house);
    }

    public AdlibAdBanner(Context context, AdlibAdViewBase settings, int width, int height, boolean house) {
        super(context);
        controller = new DynamicAdController(context, settings, 1, width, height, house);
    }

    @Override
    public void start() {
        // The no-argument Handler binds to the calling thread's Looper, so start() must run on a
        // thread that has one.
        controller.requestAd(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int event = msg.what;
                // Message 1 carries the view to show: it replaces whatever this banner held and is
                // reported as event 0, while any other what goes on unchanged.
                if (msg.what == 1) {
                    removeAllViews();
                    addView((View) msg.obj);
                    event = 0;
                }
                if (eventHandler != null) eventHandler.sendEmptyMessage(event);
            }
        });
    }
}
