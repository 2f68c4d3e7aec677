package lib.page.core.ui.slidetounlock;

import android.graphics.Point;
import android.view.View;

public interface SlideDragCallback {
    /**
     * Returns the clamped position for a drag. The target is expected to move to the result.
     */
    public int clampDrag(SlideTarget unlockTarget, View target, float left);

    /**
     * This is the drag range for the target, the span over which clampDrag constrains it.
     */
    public int getDragRange(SlideTarget unlockTarget, View target);

    public void cancel();

    void onViewReleased(SlideTarget unlockTarget, View target, float velX, Point finalPos);
}
