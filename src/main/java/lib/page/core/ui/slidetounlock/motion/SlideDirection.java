package lib.page.core.ui.slidetounlock.motion;

/**
 * Selects which clamping rules ConstrainedSlidePositioner applies.
 */
public enum SlideDirection {
    FORWARD,    // Forward direction, can only slide to the right side
    INVERSE,    // Can only slide to the left
    BOTH        // Can slide both ways.
}
