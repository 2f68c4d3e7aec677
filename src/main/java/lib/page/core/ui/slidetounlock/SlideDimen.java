/*
 * A mutable width and height pair, returned by SlideTarget.getParentDimen.
 */
package lib.page.core.ui.slidetounlock;

public class SlideDimen {
    public int width;
    public int height;
}
