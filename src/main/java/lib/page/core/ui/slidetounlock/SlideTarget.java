/*
 * Supplies a slide's start point, parent size and child start Rect, and accepts the current slide
 * offset.
 */
package lib.page.core.ui.slidetounlock;

import android.graphics.Rect;

public interface SlideTarget {
    public int getStartX();

    public int getStartY();

    public SlideDimen getParentDimen();

    public Rect getChildStartRect();

    public void setSlideOffset(float slideOffset);


}
