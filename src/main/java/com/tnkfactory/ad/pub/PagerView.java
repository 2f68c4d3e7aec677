/*
 * Pages that snap into place, stacked in one LinearLayout inside a ScrollView (direction 1) or a
 * HorizontalScrollView, with only the branch the constructor picks ever created. The touch
 * listener records where a touch starts and last moves, and on release picks a target page from
 * the scroll offset and the swipe direction. scrollToPage then drives a Scroller through a
 * Runnable that posts itself until the animation ends. An optional auto-slide task, scheduled on
 * attach, steps through the pages in a loop and is removed on touch-down or detach. pageSize,
 * pageMargin, totalSize and currentPage are shared by the touch and auto-slide paths, so
 * setPageClipRound must come before addPage, and setPageIndicator and setPageMargin after all
 * pages are added.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 슬라이드 방식 페이저
 */
public final class PagerView extends RelativeLayout {

    /**
     * Upper bound in milliseconds for a snap animation; scrollToPage scales it by distance /
     * (totalSize + distance), so a duration approaches but never reaches 1000 ms.
     */
    private final float slideUnit = 1000.f;
    private int orientation = LinearLayout.HORIZONTAL;  // 페이저 방향
    private RoundOutlineProvider outlineProvider = null;
    private LinearLayout pageContainer;             // 페이지들을 담고있는 컨테이너
    private HorizontalScrollView horizontalScroll = null;       // 수평 스크롤 모드용 스크롤 컨테이너
    private ScrollView verticalScroll = null;       // 수직 스크롤 모드용 스크롤 컨테이너
    private Scroller scroller;                      // 스크롤러
    private Runnable scrollTask;                    // 스크롤 처리를 위한 Runnable
    private Runnable autoSlideTask;                 // 자동 슬라이드를 위한 Runnable
    private PageIndicator pageIndicator = null;     // 페이지 인디케이터 뷰
    /**
     * -1 means no touch is being tracked; cancelScroll resets both positions to -1.
     */
    private float touchStartPos = -1;        // 터치 시작위치
    private float touchLastPos = -1;         // 마지막 터치 위치
    private int currentPage = 0;
    private int pageMargin = 50;                    // 페이지 간격
    private int edgeOffset = 100;                   // 좌측 끝 여백
    /**
     * Overwritten by every addPage with the child's height or width, so the last page added sets
     * the step size for all pages.
     */
    private int pageSize = 800;                     // 페이지 크기
    /**
     * Starts as 800 + (50 + 100) * 2 = 1100 and is replaced by the view's own height or width in
     * setPageMargin; it only damps animation durations.
     */
    private int totalSize = pageSize + (pageMargin + edgeOffset) * 2;
    /**
     * 0 disables auto-slide, because onAttachedToWindow schedules the task only when this is
     * positive.
     */
    private long autoSlideDelay = 0;
    private long autoSlideInterval = 2000;

    private float getTouchPosition(MotionEvent ev) {
        return (orientation == LinearLayout.VERTICAL ? ev.getY() : ev.getX());
    }

    /**
     * Only removes the pending post; nothing in this class reschedules auto-slide except a new
     * onAttachedToWindow.
     */
    private void stopAutoSlide() {
        if (autoSlideTask != null) {
            this.removeCallbacks(autoSlideTask);
        }
    }

    /**
     * Clamps the index into [0, pageCount - 1], turns it into a scroll offset of (pageMargin +
     * pageSize) * index, and animates from the current offset to it. Example with pageSize 800,
     * margin 50 and totalSize 1100: page 2 gives 1700, and from offset 0 the duration is 1000 *
     * 1700 / 2800, about 607 ms.
     */
    private void scrollToPage(int pageIndex) {
        // Without pages, clamping would yield -1 and a negative destination, so the method stops
        // here.
        if (getPageCount() == 0) return;
        if (pageIndex < 0) pageIndex = 0;
        else if (pageIndex >= getPageCount()) pageIndex = getPageCount() - 1;

        int curScrollPos = getCurrentScrollPosition();
        int destPosition = (pageMargin + pageSize) * pageIndex;

        int remainDistance = destPosition - curScrollPos;
        int distance = Math.abs(remainDistance);

        int duration = (int) (slideUnit * ((float) distance / (totalSize + distance)));

        if (orientation == LinearLayout.VERTICAL) {
            scroller.startScroll(0, getCurrentScrollPosition(), 0, remainDistance, duration);
        } else {
            // Scroller arguments are start x, start y, dx, dy and duration, so only the axis of
            // this orientation moves.
            scroller.startScroll(getCurrentScrollPosition(), 0, remainDistance, 0, duration);
        }
        // The Scroller only computes positions; the posted scrollTask is what applies them to the
        // scroll view frame by frame.
        this.post(scrollTask);
    }

    /**
     * Stops an in-flight snap so a new touch is not fought by the animation, and removes the
     * queued step so it cannot apply a stale position.
     */
    private void cancelScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            removeCallbacks(scrollTask);
        }
        touchStartPos = -1;
        touchLastPos = -1;
    }

    /**
     * Relies on orientation matching the scroll view the constructor created; the other one stays
     * null.
     */
    private int getCurrentScrollPosition() {
        if (orientation == LinearLayout.VERTICAL) {
            return verticalScroll.getScrollY();
        }
        return horizontalScroll.getScrollX();
    }

    /**
     * 생성자
     *
     * @param direction 1 이면 수직 방향, 그 외에는 수평 방향
     * @param align     1 이면 좌상단, 2 이면 수직일 때 우측 / 수평일 때 하단, 그 외에는 가운데 정렬
     */
    public PagerView(Context context, int direction, int align) {
        super(context);

        // The vertical setup returns early at its end, and the horizontal setup below mirrors it
        // with the other scroll view and gravity choices.
        if (direction == 1) {
            orientation = LinearLayout.VERTICAL;

            // 페이지 영역 생성
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            verticalScroll = new ScrollView(context);
            verticalScroll.setLayoutParams(params);
            verticalScroll.setVerticalScrollBarEnabled(false);
            verticalScroll.setHorizontalScrollBarEnabled(false);

            // The container wraps its content, so this gravity places the page column inside the
            // ScrollView: left, right or centred horizontally.
            FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (align == 1) {
                llp.gravity = Gravity.TOP | Gravity.LEFT;
            } else if (align == 2) {
                llp.gravity = Gravity.TOP | Gravity.RIGHT;
            } else {
                llp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }

            pageContainer = new LinearLayout(getContext());
            pageContainer.setLayoutParams(llp);
            pageContainer.setOrientation(LinearLayout.VERTICAL);
            verticalScroll.addView(pageContainer);
            addView(verticalScroll);

            // 스크롤 처리를 위한 Runnable
            scroller = new Scroller(verticalScroll.getContext(), new DecelerateInterpolator(2));
            // Each run applies the Scroller's current position and reposts itself on this view's
            // queue until the Scroller reports it is finished.
            scrollTask = new Runnable() {
                @Override
                public void run() {
                    if (scroller.computeScrollOffset()) {
                        verticalScroll.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                    }

                    if (!scroller.isFinished()) {
                        post(this);
                    }
                }
            };
            // Returning false for down and move lets the ScrollView follow the finger itself; the
            // listener only watches positions until release.
            verticalScroll.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (view != verticalScroll) {
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Any touch stops auto-slide for the rest of this attachment, and the
                            // running snap is cancelled so the finger takes over.
                            stopAutoSlide();
                            cancelScroll();
                            touchStartPos = getTouchPosition(event);
                            touchLastPos = touchStartPos;
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            touchLastPos = getTouchPosition(event);
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            // Positive when the finger moved up, toward the next page; zero or
                            // negative counts as a backward swipe.
                            float distance = touchStartPos - touchLastPos;
                            float currentScrollPosition = getCurrentScrollPosition();
                            float newOffset;
                            if (distance > 0) {
                                // Forward swipe: (offset + pageSize) / step, truncated. With
                                // pageSize 800, margin 50 and offset 300 this is 1100 / 850 =
                                // 1.29, so page 1.
                                newOffset = (currentScrollPosition + pageSize) / (pageSize + pageMargin);
                            } else {
                                // Backward swipe: (offset - pageSize) / step + 1, truncated.
                                // Offset 300 gives -500 / 850 + 1 = 0.41, so page 0; offset 900
                                // gives 1.12, so page 1.
                                newOffset = (currentScrollPosition - pageSize) / (pageSize + pageMargin) + 1.0f;
                            }
                            currentPage = (int) newOffset;
                            // scrollToPage clamps the index before computing the scroll target.
                            scrollToPage(currentPage);

                            if (pageIndicator != null) {
                                pageIndicator.setCurrentPage(currentPage);
                            }
                            // Consuming the release keeps the ScrollView from running its own
                            // fling, which would fight the snap animation.
                            return true;
                        }

                        // Falls through to return false after dropping the animation and the
                        // tracked touch positions.
                        case MotionEvent.ACTION_CANCEL: {
                            cancelScroll();
                        }
                    }
                    return false;
                }
            });
            return;
        }

        // The horizontal setup follows the same scroll view, Runnable and touch listener pattern
        // as the vertical one.
        orientation = LinearLayout.HORIZONTAL;

        // 페이지 영역 생성
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        horizontalScroll = new HorizontalScrollView(context);
        horizontalScroll.setLayoutParams(params);
        horizontalScroll.setVerticalScrollBarEnabled(false);
        horizontalScroll.setHorizontalScrollBarEnabled(false);

        // In horizontal mode align 1 pins the row to the top, 2 to the bottom, and anything else
        // centres it vertically, always from the left.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (align == 1) {
            containerParams.gravity = Gravity.TOP | Gravity.LEFT;
        } else if (align == 2) {
            containerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else {
            containerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
        pageContainer = new LinearLayout(getContext());
        pageContainer.setLayoutParams(containerParams);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        horizontalScroll.addView(pageContainer);

        addView(horizontalScroll);

        // 스크롤 처리를 위한 Runnable
        scroller = new Scroller(horizontalScroll.getContext(), new DecelerateInterpolator(2));
        scrollTask = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    horizontalScroll.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                }
                if (!scroller.isFinished()) {
                    post(this);
                }
            }
        };
        horizontalScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view != horizontalScroll) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        stopAutoSlide();
                        cancelScroll();
                        touchStartPos = getTouchPosition(event);
                        touchLastPos = touchStartPos;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        touchLastPos = getTouchPosition(event);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Positive when the finger moved left, toward the next page.
                        float distance = touchStartPos - touchLastPos;
                        float currentScrollPosition = getCurrentScrollPosition();
                        float newOffset;
                        if (distance > 0) {
                            // Same page choice as the vertical branch, measured along x: the
                            // forward swipe rounds up by pageSize before truncating.
                            newOffset = (currentScrollPosition + pageSize) / (pageSize + pageMargin);
                        } else {
                            newOffset = (currentScrollPosition - pageSize) / (pageSize + pageMargin) + 1.0f;
                        }
                        currentPage = (int) newOffset;
                        scrollToPage(currentPage);

                        // 인디케이터 업데이트
                        if (pageIndicator != null) {
                            pageIndicator.setCurrentPage(currentPage);
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        cancelScroll();
                    }
                }
                return false;
            }
        });
    }

    /**
     * 자동 슬라이딩 사용전 설정함수<br>
     * startWaitTime 후에 slideInterval 간격으로 자동으로 슬라이드 한다.
     *
     * @param startWaitTime 이 값이 0이면 자동 슬라이드 사용하지 않음 단위는 밀리초
     * @param slideInterval 슬라이드 간격 단위는 밀리초
     */
    public final void setAutoSlide(long startWaitTime, long slideInterval) {
        // Must be called before the view is attached, since only onAttachedToWindow reads these
        // values. An interval of 1000 ms or less is ignored and the previous value, 2000 ms by
        // default, is kept.
        autoSlideDelay = startWaitTime;
        if (slideInterval > 1000) {
            autoSlideInterval = slideInterval;
        }
    }

    /**
     * 페이지 추가<br>
     * addView 와 다름에 주의
     *
     * @param child 추가할 뷰
     */
    final void addPage(View child) {
        if (child == null) {
            return;
        }

        // The child must already carry LayoutParams; their height or width becomes the shared
        // pageSize.
        pageSize = orientation == LinearLayout.VERTICAL ? child.getLayoutParams().height : child.getLayoutParams().width;

        // The outline is applied only on Lollipop and later, and only to pages added after
        // setPageClipRound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (outlineProvider != null) {
                child.setOutlineProvider(outlineProvider);
            }
        }
        pageContainer.addView(child);
    }

    /**
     * 현재 페이지 얻기
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 페이지 수 얻기
     */
    public int getPageCount() {
        if (pageContainer == null) {
            return 0;
        }
        return pageContainer.getChildCount();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 자동 슬라이딩 설정된 경우 실행
        if (autoSlideDelay > 0) {
            // Each run advances with wraparound and reposts itself at autoSlideInterval until
            // stopAutoSlide removes it. With 3 pages, page 2 goes to 0, and with no pages the
            // index stays 0.
            autoSlideTask = new Runnable() {
                @Override
                public void run() {
                    currentPage = (getPageCount() == 0 ? 0 : (currentPage + 1) % getPageCount());
                    scrollToPage(currentPage);
                    if (pageIndicator != null) {
                        pageIndicator.setCurrentPage(currentPage);
                    }
                    postDelayed(this, autoSlideInterval);
                }
            };

            // The first step waits autoSlideDelay; later steps follow autoSlideInterval.
            postDelayed(autoSlideTask, autoSlideDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 자동 슬라이딩 중지
        stopAutoSlide();
    }

    /**
     * Has no effect below Lollipop, where outlineProvider stays null and addPage sets no outline.
     */
    public final void setPageClipRound(int pixel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = new RoundOutlineProvider(pixel);
        }
    }

    /**
     * 페이지 인디케이터 설정<br>
     * addPage 이후 혹은 모든 페이지가 추가된 이후 호출<br>
     * addPage 호출전에 호출되면 작동하지 않음
     *
     * @param view 페이지 인디케이터
     */
    final void setPageIndicator(PageIndicator view) {
        // A previous indicator is removed first, so at most one is attached by this method. The
        // page count is read once here, so pages added later are not counted.
        if (pageIndicator != null) {
            removeView(pageIndicator);
        }

        pageIndicator = view;

        if (pageIndicator != null) {
            pageIndicator.setCount(getPageCount());
            addView(pageIndicator);
        }
    }

    /**
     * 페이지 여백 설정<br>
     * addPage 이후에 반드시 호출해야 함 그렇지 안할시 설정되지 않음
     *
     * @param margin 페이지 여백 (px 단위)
     */
    final void setPageMargin(int margin) {
        // Reads this view's own LayoutParams, so they must be set. It needs the pageSize from
        // addPage to compute edgeOffset = (totalSize - (pageSize + 2 * margin)) / 2; for example a
        // width of 1080, pageSize 800 and margin 50 give 90.
        pageMargin = margin;

        totalSize = orientation == LinearLayout.VERTICAL ? getLayoutParams().height : getLayoutParams().width;
        edgeOffset = (int) ((totalSize - (pageSize + pageMargin * 2)) / 2.0f);
    }
}
