package com.tnkfactory.ad.pub;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The full-screen frame that holds a popup ad. A centered one shows the ad at the given size in
 * its middle.
 */
public class ContainerLayout extends FrameLayout {
    final boolean centered;
    private final int viewWidth;
    private final int viewHeight;

    public ContainerLayout(Context context, int viewWidth, int viewHeight) {
        super(context);
        // Centered only when both sides are positive.
        this.centered = viewWidth > 0 && viewHeight > 0;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    int[] getViewSize() {
        return new int[]{viewWidth, viewHeight};
    }

    /**
     * Once the ad closes, the frame no longer takes taps or keys.
     */
    void clearListeners() {
        // setOnClickListener makes the view clickable even when given null, so setClickable(false)
        // must come after it.
        setOnClickListener(null);
        setOnKeyListener(null);
        setClickable(false);
    }
}
