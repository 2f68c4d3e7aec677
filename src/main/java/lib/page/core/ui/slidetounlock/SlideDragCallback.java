package lib.page.core.ui.slidetounlock;

import android.graphics.Point;
import android.view.View;

public interface SlideDragCallback {
    /**
     * Animates the target back to its start, scaling slideOffset down to 0; returns the duration
     * in ms.
     */
    public int animateBack(SlideTarget unlockTarget, View target, float slideOffset);

    /**
     * Animates the target when a drag starts on it; returns the duration in ms.
     */
    public int animateTouch(SlideTarget unlockTarget, View target);

    public void cancel();

    void moveTo(SlideTarget unlockTarget, View target, float velX, Point position);
}
