/*
 * Drives a SlideLayout through synthetic touch gestures under Robolectric and checks both the
 * handle's translation and the exact order of listener callbacks. Each callback appends one string
 * to events, so comparing whole lists also checks the callback order. The constructor builds a
 * 500px track with a 100px handle, which leaves 400px of travel. drag turns a list of x positions
 * into a single gesture. The tests cover a drag that opens, a short drag that animates back, a
 * tap, and the progress math of a BOTH-direction positioner.
 */
package lib.page.core.ui.slidetounlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import lib.page.core.ui.slidetounlock.motion.ConstrainedSlidePositioner;
import lib.page.core.ui.slidetounlock.motion.SlideDirection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideLayoutTest {
    /**
     * Shared by all listener callbacks; tests compare the whole list, so an extra, missing or
     * reordered callback fails the assertion.
     */
    private final List<String> events = new ArrayList<>();
    private final SlideLayout slide = new SlideLayout(RuntimeEnvironment.getApplication());
    private final View handle = new View(RuntimeEnvironment.getApplication());

    /** A 500x50 track with a 100px handle at its left; the handle can travel 400px. */
    public SlideLayoutTest() {
        slide.addView(handle, new FrameLayout.LayoutParams(100, 50));
        // The explicit measure and layout give both views real sizes without a window, and every
        // expected percent below depends on them. For example, a 200px move divided by 400px of
        // travel gives 0.5.
        slide.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        slide.layout(0, 0, 500, 50);
        slide.setSlideStateListener(new SlideStateListener() {
            @Override
            public void onSlide(SlideLayout unlockView, float slidePercent) {
                events.add("slide " + slidePercent);
            }

            @Override
            public void onSlideFinished(SlideLayout unlockView, boolean isOpen) {
                events.add("finished " + isOpen);
            }

            @Override
            public void onSlideStart(SlideLayout unlockView) {
                events.add("start");
            }
        });
        // This listener fires after onSlideFinished for a real drag, as dragToTheEndOpens shows.
        // Its flag is what separates a drag from a tap.
        slide.setSlideResultListener((unlockView, isDrag) -> events.add("result " + isDrag));
    }

    private void drag(int... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP and every point between is MOVE, so a
            // two-point call sends DOWN then UP with no move. drag(20, 220, 700, 700) sends DOWN
            // 20, MOVE 220, MOVE 700, UP 700.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 10ms, and y stays at 25, the vertical middle of the 50px track.
            slide.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 25, 0));
        }
    }

    @Test
    public void dragToTheEndOpens() {
        // Moving from 20 to 220 is 200 of 400px, which gives slide 0.5. The move to 700 overshoots
        // the end, yet it reports 1.0 and the handle stops at 400.
        drag(20, 220, 700, 700);
        assertEquals(Arrays.asList("start", "slide 0.5", "slide 1.0", "finished true", "result true"), events);
        assertEquals(400f, handle.getTranslationX(), 0f);
    }

    @Test
    public void shortDragReturnsClosedAndTapIsNoDrag() {
        // Releasing at 220 leaves the handle at 200 at first. Idling the main looper for 400ms
        // lets the return animation finish at 0, with slide 0.0 just before finished false.
        drag(20, 220, 220);
        assertEquals(200f, handle.getTranslationX(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0f, handle.getTranslationX(), 0f);
        assertEquals("finished false", events.get(events.size() - 1));
        assertEquals("slide 0.0", events.get(events.size() - 2));

        events.clear();
        // DOWN and UP at the same x give start and result false, with no slide events.
        drag(20, 20);
        assertEquals(Arrays.asList("start", "result false"), events);
        // The list is unchanged, so a gesture that starts at 300, right of the handle's 0 to 100px
        // span, adds no callbacks at all.
        drag(300, 400);
        assertEquals(Arrays.asList("start", "result false"), events);
    }

    @Test
    public void bothWaysProgressWithNoRoomToTheLeftIsZero() {
        drag(20, 20); // the handle's left edge is at 0
        ConstrainedSlidePositioner both = new ConstrainedSlidePositioner(SlideDirection.BOTH);
        // The handle starts at x 20, so 20 gives 0. Point 10 lies left of the start, where there
        // is no room to move, and it is held at 0 rather than going negative. Point 220 gives
        // 200/400 = 0.5.
        assertEquals(0f, both.getSlideProgress(slide, 20, 25), 0f);
        assertEquals(0f, both.getSlideProgress(slide, 10, 25), 0f);
        assertEquals(0.5f, both.getSlideProgress(slide, 220, 25), 0f);
    }
}
