package lib.page.core.ui.slidetounlock;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import lib.page.core.ui.slidetounlock.animation.DefaultSlideAnimation;
import lib.page.core.ui.slidetounlock.motion.ConstrainedSlidePositioner;

/**
 * Slide-to-unlock container. Its first child is the handle: a drag that starts on it moves it
 * along the start row through the positioner, and releasing it at the end opens the slide, while
 * releasing it earlier animates it back to the start.
 */
public class SlideLayout extends FrameLayout implements SlideTarget {
    private final SlideMotionCallback motionCallback = new ConstrainedSlidePositioner();
    private final SlideDragCallback dragCallback = new DefaultSlideAnimation();
    private final SlideDimen parentDimen = new SlideDimen();
    private final Rect childStartRect = new Rect();
    private final Point position = new Point();
    private SlideStateListener stateListener;
    private SlideResultListener resultListener;
    /**
     * This is non-null only from an accepted ACTION_DOWN until UP or CANCEL, so it also marks a
     * gesture in progress.
     */
    private VelocityTracker velocityTracker;
    private int startX;
    private int startY;
    private float slideOffset;
    /**
     * This becomes true once any target x differs from startX, and stays true until the next
     * ACTION_DOWN.
     */
    private boolean dragged;
    /**
     * This is true while the return animation runs, and setSlideOffset clears it at offset 0.
     */
    private boolean returning;

    public SlideLayout(Context context) {
        super(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideStateListener(SlideStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setSlideResultListener(SlideResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public int getStartX() {
        return startX;
    }

    @Override
    public int getStartY() {
        return startY;
    }

    @Override
    public SlideDimen getParentDimen() {
        return parentDimen;
    }

    @Override
    public Rect getChildStartRect() {
        return childStartRect;
    }

    @Override
    public void setSlideOffset(float slideOffset) {
        this.slideOffset = slideOffset;
        if (stateListener != null) stateListener.onSlide(this, slideOffset);
        // The return animation scales the offset down to 0 as the handle reaches the start.
        if (returning && slideOffset == 0) {
            returning = false;
            finish(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View handle = getChildAt(0);
        // With no child there is no handle, and the touch is not consumed.
        if (handle == null) return false;
        // Only a gesture that started on the handle goes on past ACTION_DOWN.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && velocityTracker == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getX();
                startY = (int) event.getY();
                // These are filled before canSlide, so the positioner reads this gesture's values
                // through the getters.
                parentDimen.width = getWidth();
                parentDimen.height = getHeight();
                childStartRect.set(handle.getLeft(), handle.getTop(), handle.getRight(), handle.getBottom());
                // Refusing here leaves velocityTracker null, so the rest of this gesture is
                // ignored.
                if (!motionCallback.canSlide(this)) return false;
                dragCallback.cancel();
                // Cleared so that an offset of 0 during the new drag does not end it with
                // finish(false).
                returning = false;
                dragCallback.animateTouch(this, handle); // fades the handle in
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                dragged = false;
                if (stateListener != null) stateListener.onSlideStart(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                // 1000 gives the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                Point target = motionCallback.computeTarget(this, velocityX, (int) event.getX(), (int) event.getY());
                position.set(target.x, target.y);
                dragged |= position.x != startX;
                dragCallback.moveTo(this, handle, velocityX, position); // moves the handle there
                setSlideOffset(motionCallback.getSlideProgress(this, position.x, position.y));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // It is cleared before the outcome, so events up to the next ACTION_DOWN are
                // ignored.
                velocityTracker.recycle();
                velocityTracker = null;
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                // A touch with no drag reports false on UP only. CANCEL reports nothing, and the
                // state listener hears no finish.
                if (!dragged) {
                    if (released && resultListener != null) resultListener.onSlideResult(this, false);
                } else if (released && slideOffset >= 1f) {
                    finish(true);
                } else {
                    // Set before animateBack, so even an immediate offset of 0 from the animation
                    // ends in finish(false).
                    returning = true;
                    dragCallback.animateBack(this, handle, slideOffset); // animates the handle back
                }
                return true;
        }
        return false;
    }

    /**
     * The state listener always hears the end, but the result listener hears only an open.
     */
    private void finish(boolean isOpen) {
        if (stateListener != null) stateListener.onSlideFinished(this, isOpen);
        if (isOpen && resultListener != null) resultListener.onSlideResult(this, true);
    }
}
