package com.tnkfactory.ad.pub;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that shows ad content inside an ad view; hidden before a popup fades out.
 */
public class InnerAdView extends WebView {
    public InnerAdView(Context context) {
        super(context);
    }
}
