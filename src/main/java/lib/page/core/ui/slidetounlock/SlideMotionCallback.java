package lib.page.core.ui.slidetounlock;

import android.graphics.Point;

public interface SlideMotionCallback {
    public boolean canSlide(SlideTarget unlockTarget);

    public float getSlideProgress(SlideTarget unlockTarget, int x, int y);

    /**
     * Works out the handle position for a touch at x, y.
     */
    public Point computeTarget(SlideTarget target, float vX, int x, int y);
}
