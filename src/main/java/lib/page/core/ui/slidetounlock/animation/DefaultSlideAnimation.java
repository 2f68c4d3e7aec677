package lib.page.core.ui.slidetounlock.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

import lib.page.core.ui.slidetounlock.SlideDragCallback;
import lib.page.core.ui.slidetounlock.SlideTarget;

/**
 * Drag callback that snaps the dragged view to the released point and animates it back to the
 * start; at most one return animation is held at a time.
 */
public class DefaultSlideAnimation implements SlideDragCallback {
    private ValueAnimator animator; // running return animation, null when idle

    /**
     * Fades the view in and returns the duration of that animation in ms.
     * @param target the target view
     * @param child the child view to fade in
     */
    @Override
    public int animateTouch(SlideTarget target, final View child) {
        // The fade runs on the view's own property animator and is not tracked, so cancel() does
        // not stop it.
        child.animate().alpha(1).setDuration(300).start();
        return 300;
    }

    /**
     * Moves the view by the offset of the given point from the start position.
     * @param target target
     * @param child the dragged view
     * @param pos point
     */
    @Override
    public void moveTo(SlideTarget target, final View child, float speed, Point pos) {
        // Translation is relative to the start position, so a point equal to the start gives zero
        // offset.
        final int dx = pos.x - target.getStartX();
        final int dy = pos.y - target.getStartY();
        child.setTranslationX(dx);
        child.setTranslationY(dy);
    }

    /**
     * Animates the view back to its start position and reports the shrinking slide offset.
     * @param target the target view
     * @param child the dragged view
     * @param slideOffset the offset reported at the start, scaled down to zero
     * @return the animation duration in ms
     */
    @Override
    public int animateBack(final SlideTarget target, final View child, final float slideOffset) {
        // An animator still running is cancelled first, so its end listener clears the field
        // before the newer animator is stored.
        cancel();
        animator = new ValueAnimator();
        animator.setDuration(300);
        animator.setFloatValues(1f, 0f);

        // Captured once at the start, so the return path is a straight line from the release
        // position; later translation changes are ignored.
        final float translationX = child.getTranslationX();
        final float translationY = child.getTranslationY();

        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction goes from 0 to 1, so value falls from 1 to 0; e.g. at fraction 0.25
                // with translationX 80, X becomes 60.
                final float value = 1 - animation.getAnimatedFraction();
                child.setTranslationX(translationX * value);
                child.setTranslationY(translationY * value);
                // The slide offset shrinks in step with the view, reaching 0 together.
                target.setSlideOffset(slideOffset * value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Also runs after cancel(), since ValueAnimator calls onAnimationEnd on cancel.
                animator = null;
            }
        });

        animator.start();
        return 300;
    }

    @Override
    public void cancel() {
        // Safe to call when idle; a second call does nothing.
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
