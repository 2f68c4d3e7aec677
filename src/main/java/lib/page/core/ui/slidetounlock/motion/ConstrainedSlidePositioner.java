package lib.page.core.ui.slidetounlock.motion;

import android.graphics.Point;

import lib.page.core.ui.slidetounlock.SlideMotionCallback;
import lib.page.core.ui.slidetounlock.SlideTarget;

/**
 * Keeps the handle on the start row and within the limits for the chosen direction.
 */
public class ConstrainedSlidePositioner implements SlideMotionCallback {
    /**
     * Reused for every call; callers must copy the returned point before the next call.
     */
    private Point position = new Point();
    private SlideDirection direction;

    public ConstrainedSlidePositioner() {
        this(SlideDirection.FORWARD);
    }

    public ConstrainedSlidePositioner(SlideDirection direction) {
        this.direction = direction;
    }

    @Override
    public Point computeTarget(SlideTarget targetView, float xVel, int x, int y) {
        int forwardLimit = rightLimit(targetView);
        int inverseLimit = leftLimit(targetView);

        // find the target depending on the given slide direction.
        switch (direction) {
            // FORWARD keeps x between the start and the right limit, moving right only.
            case FORWARD:
                if(x > forwardLimit) x = forwardLimit;
                if(x <= targetView.getStartX()) x = targetView.getStartX();
                break;
            // INVERSE keeps x between the left limit and the start.
            case INVERSE:
                if(x < inverseLimit) x = inverseLimit;
                if(x >= targetView.getStartX()) x = targetView.getStartX();
                break;
        }

        // BOTH leaves x unclamped; y is always pinned to the start row.
        position.set(x, targetView.getStartY());
        return position;
    }

    /**
     * This is until where the slide handle move to the right
     * @param targetView the target view
     * @return the right clamp of the slide handle
     */
    private int rightLimit(SlideTarget targetView) {
        // Parent width minus the distance from start to the child's right edge; e.g. width 500,
        // right 120, start 20 gives 400.
        return targetView.getParentDimen().width -
                (targetView.getChildStartRect().right - targetView.getStartX());
    }

    /**
     * This is until where the slide handle move to the left
     * @param targetView the target view
     * @return the left clamp of the slide handle
     */
    private int leftLimit(SlideTarget targetView) {
        // Start minus the child's left edge; with left 0 this equals the start.
        return targetView.getStartX() - targetView.getChildStartRect().left;
    }

    /**
     * Returns the slide progress as a fraction of the distance from the start
     * position to the limit in the slide direction.
     * @param targetView TargetView
     * @param x x coordinate
     * @param y y coordinate
     * @return progress of the X movement
     */
    @Override
    public float getSlideProgress(SlideTarget targetView, int x, int y) {
        int forwardLimit = rightLimit(targetView);
        int inverseLimit = leftLimit(targetView);
        // A limit equal to the start leaves no room that way (e.g. a child left edge of 0), so the
        // progress that way is 0 instead of a division by zero.
        float forwardProgress = forwardLimit == targetView.getStartX() ? 0 : (float)(x - targetView.getStartX()) / (forwardLimit - targetView.getStartX());
        float inverseProgress = inverseLimit == targetView.getStartX() ? 0 : (float)(targetView.getStartX() - x) / (targetView.getStartX() - inverseLimit);

        // find the progress depending on the given slide direction.
        // if the direction is both, return the forward one when it is positive,
        // otherwise the inverse one.
        switch (direction) {
            case FORWARD: return forwardProgress;
            case INVERSE: return inverseProgress;
        }

        // For BOTH the forward fraction wins whenever positive; at the start both are 0 and the
        // inverse value is returned.
        return (forwardProgress > 0) ? forwardProgress : inverseProgress;
    }

    /**
     * We only want to allow dragging from that origin point.
     * @param targetView target
     * @return whether it's allowed
     */
    @Override
    public boolean canSlide(SlideTarget targetView) {
        // Sliding is allowed only when the start point lies inside the child's initial bounds.
        return targetView.getChildStartRect().contains(targetView.getStartX ( ),targetView.getStartY());
    }
}
