package com.tnkfactory.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tnkfactory.ad.pub.FeedBannerView;

/**
 * A banner that fills the width it is given, 3.2 times as wide as it is high. Add it to a layout,
 * set a listener and call load().
 */
public class FeedAdView extends RelativeLayout implements AdItem {
    private final FeedBannerView controller;

    public FeedAdView(Context context, String placementId) {
        super(context);
        controller = new FeedBannerView(this, placementId);
    }

    public void setListener(AdListener listener) {
        // The controller reports every event to this listener, so set it before load().
        controller.listener = listener;
    }

    public void load() {
        controller.load(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller decides both sides in pixels. They are imposed as exact, so the parent
        // cannot stretch or shrink them.
        int[] size = controller.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }
}
