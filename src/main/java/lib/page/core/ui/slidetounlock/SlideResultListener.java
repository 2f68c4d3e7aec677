/*
 * Callback that receives the SlideLayout and whether its result came from a drag.
 */
package lib.page.core.ui.slidetounlock;

public interface SlideResultListener {
    void onSlideResult(SlideLayout unlockView, boolean isDrag);
}
