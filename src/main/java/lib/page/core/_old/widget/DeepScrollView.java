package lib.page.core._old.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView that can scroll to a view nested at any depth below it.
 */
public class DeepScrollView extends ScrollView {

    public DeepScrollView(Context context, AttributeSet as) {
        super(context, as);
    }

    private void accumulateOffset(ViewParent p, View v, Point pos) {
        final ViewGroup group = (ViewGroup) p;
        pos.x += v.getLeft();
        pos.y += v.getTop();
        // Stops at this scroll view, so the offset is relative to this view and not to the
        // hierarchy root. Every view between the target and this one must be a ViewGroup.
        if (group == this) // target view might be direct child, so we stop at this scroll view, not the hierarchy root view
            return;
        accumulateOffset(group.getParent(), group, pos);
    }

    /**
     * Waits for the given delay before scrolling, so layout has a chance to run first and the
     * target has real bounds.
     */
    public void scrollToViewDelayed(final View target, long delay) {
        postDelayed(new Runnable() {
            public void run() {
                scrollToView(target);
            }
        }, delay);
    }

    public void scrollToView(final View target) {
        final Point point = new Point();
        accumulateOffset(target.getParent(), target, point);

        // Only the vertical delta is applied; horizontal offset is collected but not used for
        // scrolling.
        smoothScrollBy(0, computeScrollDeltaToGetChildRectOnScreen(new Rect(point.x, point.y, point.x + target.getWidth(), point.y + target.getHeight())));
    }

}
