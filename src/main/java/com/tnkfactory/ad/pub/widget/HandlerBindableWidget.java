package com.tnkfactory.ad.pub.widget;

import android.content.Context;

import com.tnkfactory.ad.pub.AdWebView;

/**
 * The web view of a rich-media ad; floating ones may be laid over the page outside the ad's own
 * frame.
 */
public class HandlerBindableWidget extends AdWebView {
    public final boolean floating;

    public HandlerBindableWidget(Context context, boolean floating) {
        super(context);
        this.floating = floating;
    }
}
