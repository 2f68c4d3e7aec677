package com.tnkfactory.ad;

import android.content.Context;

/**
 * The banner view: a feed banner loaded for one placement.
 */
public class BannerAdView extends FeedAdView {
    /**
     * Behaves exactly like FeedAdView.
     */
    public BannerAdView(Context context, String placementId) {
        super(context, placementId);
    }
}
