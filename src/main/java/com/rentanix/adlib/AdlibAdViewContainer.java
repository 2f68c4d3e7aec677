/*
 * Stacks ad cores as children: a core is added hidden the first time it is ready, and showCore
 * makes it the only visible core.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the platform views of a rotating banner and shows one at a time.
 */
public class AdlibAdViewContainer extends FrameLayout {

    private int adsCount = 0;

    public AdlibAdViewContainer(Context context) {
        super(context);
    }

    public void setAdsCount(int adsCount) {
        this.adsCount = adsCount;
    }

    public void markFailed(SubAdlibAdViewCore core, String platformCode) {
        core.setVisibility(View.GONE);
    }

    public void markReady(SubAdlibAdViewCore core, String platformCode) {
        // The attached flag is kept on the core itself, so a core is never added twice, which
        // addView would reject.
        if (!core.attached) {
            // INVISIBLE keeps the core's layout space but does not draw it.
            core.setVisibility(View.INVISIBLE);
            addView(core);
            core.attached = true;
        }
    }

    public void showCore(SubAdlibAdViewCore core, String platformCode) {
        // A core that is not yet a child is added before the loop below runs.
        markReady(core, platformCode);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are not cores keep their visibility.
            if (child instanceof SubAdlibAdViewCore) child.setVisibility(child == core ? View.VISIBLE : View.GONE);
        }
    }

    public void release() {
        removeAllViews();
    }
}
