package lib.page.core.ui.slidetounlock;

import android.graphics.Point;

public interface SlideMotionCallback {
    public boolean canSlide(SlideTarget unlockTarget);

    public float getFlingThreshold(SlideTarget unlockTarget, int widthPixels, int heightPixels);

    /**
     * Works out the settle point from the horizontal velocity and the fling threshold.
     */
    public Point computeTarget(SlideTarget target, float vX, int actionHandlePos, int flingThreshold);
}
