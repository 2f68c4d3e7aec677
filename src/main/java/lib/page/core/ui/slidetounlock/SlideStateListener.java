/*
 * Receives a SlideLayout's slide start, each slidePercent update, and whether it finished open.
 */
package lib.page.core.ui.slidetounlock;

public interface SlideStateListener {

    void onSlide(SlideLayout unlockView, float slidePercent);

    void onSlideFinished(SlideLayout unlockView, boolean isOpen);

    void onSlideStart(SlideLayout unlockView);

}
