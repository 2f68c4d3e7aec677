/*
 * Wraps an ad overlay view and turns taps on its child views into messages sent to a shared
 * Handler. The constructor adds the overlay, then wires each given set of views to a message code
 * or to toggleView, and groups view keys by edge direction for later recoloring. Views are found
 * by string key through the viewIds map. The handler field starts null and every listener checks
 * it when it fires, so events before setHandler are dropped. Later, scheduleActions posts delayed
 * visibility toggles per slot, and applyEdgeColors paints keyed views with colors taken from a
 * bitmap's edges.
 */
package com.tnkfactory.ad.pub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.pub.widget.HandlerBindableWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 뷰 오버레이를 감싸는 컨테이너.
 */
@SuppressLint("ViewConstructor")
final class AdOverlayLayout extends RelativeLayout {

    /**
     * Edge key lists stay null unless setup receives a non-empty edges map; applyEdgeColors checks
     * for null before use.
     */
    private List<String> leftKeys = null;
    private List<String> rightKeys = null;
    private List<String> topKeys = null;
    private List<String> bottomKeys = null;

    /**
     * Read by scheduleActions, which iterates it without a null check, so it must be set before
     * that call.
     */
    Set<AdSlot2> slots = null;

    /**
     * Maps a view key to an Android view id; findView depends on it and returns null for any
     * unmapped key.
     */
    private Map<String, Integer> viewIds = null;
    Map<String, String> animations = null;

    /**
     * Set only by setHandler; each listener reads this field when it fires, so a later setHandler
     * call redirects events already wired.
     */
    Handler handler = null;

    /**
     * 생성자
     */
    AdOverlayLayout(Context context, View overlay, Set<View> simpleCloseViews, Set<View> exitCloseViews, Set<View> tapViews, Set<View> controlViews, Set<View> eventViews,
                    Set<AdSlot2> slots, Map<String, String> animations, Map<String, Integer> viewIds,
                    Map<String, String> edges, int touchMode) {
        super(context);
        setup(overlay, simpleCloseViews, exitCloseViews, tapViews, controlViews, eventViews, slots, animations, viewIds, edges, touchMode);
    }

    /**
     * Listener wiring must come after addView(overlay), because each view is checked with
     * findViewById against this layout's children.
     */
    private void setup(View overlay, Set<View> simpleCloseViews, Set<View> exitCloseViews, Set<View> tapViews, Set<View> controlViews, Set<View> eventViews,
                       Set<AdSlot2> slots, Map<String, String> animations, Map<String, Integer> viewIds, Map<String, String> edges, int touchMode) {

        //
        // 뷰들의 정보를 설정
        //
        this.viewIds = viewIds;
        this.animations = animations;
        this.slots = slots;
        // Adding the overlay first is what lets the findViewById checks below, and findView later,
        // resolve views inside it.
        this.addView(overlay);

        //
        // 뷰들의 리스너를 설정
        //

        //
        // 1. 단순 닫기 버튼
        //
        for (View view : simpleCloseViews) {
            // Only views whose id resolves inside this layout get a listener; the rest are skipped
            // silently.
            View v = findViewById(view.getId());
            if (v != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            handler.sendEmptyMessage(AdListener.CLOSE_SIMPLE);
                        }
                    }
                });
            }
        }

        //
        // 2. 종료 닫기 버튼
        //
        for (View view : exitCloseViews) {
            View v = findViewById(view.getId());
            if (v != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            handler.sendEmptyMessage(AdListener.CLOSE_EXIT);
                        }
                    }
                });
            }
        }

        //
        // 3. 탭 액션
        //
        for (View view : tapViews) {
            View v = findViewById(view.getId());
            if (v == null) {
                continue;
            }

            // touchMode 0 uses a plain click listener; any other value uses a gesture detector.
            // Both send the same tap message.
            if (touchMode == 0) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag must be a numeric string; a null or non-numeric tag leaves 0.
                        // For example, tag "3" sends message what=1, arg1=3.
                        int tag = 0;
                        if (v != null) {
                            String tagStr = (String) v.getTag();
                            try {
                                tag = Integer.parseInt(tagStr);
                            } catch (Exception e) {}
                        }

                        if (handler != null) {
                            Message msg = handler.obtainMessage(1, tag, 0);
                            handler.sendMessage(msg);
                        }
                    }
                });
            } else {
                view.setOnTouchListener(new GestureTouchListener(view));
            }
        }

        //
        // 4. 뷰 컨트롤
        //
        for (View view : controlViews) {
            View v = findViewById(view.getId());
            if (v == null) {
                continue;
            }

            // A VideoControlView gets an action listener instead of a click listener. Both
            // activate and deactivate call toggleView with the key in the view's tag.
            if (view instanceof VideoControlView) {
                ((VideoControlView)view).setVideoActionListener(new VideoControlView.VideoActionListener() {
                    @Override
                    public void onActivate(View v) {  // 선택이 되면
                        String key = (String) v.getTag();  // 제어할 뷰 키
                        if (key != null) {
                            toggleView(key);
                        }
                    }

                    @Override
                    public void onDeactivate(View v) { // 선택이 해제 되면
                        String key = (String) v.getTag();
                        if (key != null) {
                            toggleView(key);
                        }
                    }
                });

            } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = (String) v.getTag();  // 제어할 뷰 키
                        if (key != null) {
                            toggleView(key);
                        }
                    }
                });
            }
        }

        //
        // 5. 고유 이벤트
        //
        for (View view : eventViews) {
            View v = findViewById(view.getId());
            if (v != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (handler != null) {
                            // Sends message code 8 with no arguments.
                            handler.sendEmptyMessage(8);
                        }
                    }
                });
            }
        }

        //
        // 광고 오버레이의 엣지 컬러를 사용해야 하는 뷰들을 저장
        // 4개 방향으로 구분
        //
        if (edges.size() > 0) {
            // A key is grouped by the first letter of its direction. For example, "left" goes to
            // leftKeys and "bottom" to bottomKeys. A direction starting with any other letter, or
            // an empty or null one, is ignored.
            leftKeys = new ArrayList<String>();
            rightKeys = new ArrayList<String>();
            topKeys = new ArrayList<String>();
            bottomKeys = new ArrayList<String>();

            for (String key : edges.keySet()) {
                String direction = edges.get(key);
                if (direction == null || direction.length() == 0) {
                    continue;
                }

                if (direction.startsWith("l")) {
                    leftKeys.add(key);
                
                } else if (direction.startsWith("r")) {
                    rightKeys.add(key);

                } else if (direction.startsWith("t")) {
                    topKeys.add(key);

                } else if (direction.startsWith("b")) {
                    bottomKeys.add(key);

                }
            }
        }

        // Progress is forwarded as message what = currTime + 100. For example, currTime 5 sends
        // 105, which keeps progress codes above the small fixed codes used above.
        View controlView = findView(DevConfig.lookup("c77c179fed549e"));
        if (controlView instanceof VideoControlView) {
            final VideoControlView control = (VideoControlView) controlView;
            control.setVideoProgressListener(new VideoControlView.VideoProgressListener() {
                @Override
                public void onProgress(int currTime) {
                    if (handler != null) {
                        handler.sendEmptyMessage(currTime + 100);
                    }
                }
            });
        }

        // The player view forwards progress with the same +100 offset as the control view.
        View playerView = findView(DevConfig.lookup("c77c1899fc458469f6"));
        if (playerView instanceof VideoPlayerView) {
            final VideoPlayerView control = (VideoPlayerView) playerView;
            control.setVideoProgressListener(new VideoPlayerView.PlayerProgressListener() {
                @Override
                public void onProgress(int currTime) {
                    if (handler != null) {
                        handler.sendEmptyMessage(currTime + 100);
                    }
                }
            });
        }
    }

    /**
     * Keys with no mapped or found view are skipped.
     */
    private void applyBackground(String key, int color) {
        View view = findView(key);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
    
    /**
     * 동영상 제어 및 이벤트
     */
    final void toggleView(String key) {
        // For a VideoControlView this stops playback rather than flipping visibility. For any
        // other view, INVISIBLE becomes VISIBLE and VISIBLE becomes INVISIBLE, and a GONE view is
        // left unchanged.
        View view = findView(key);
        if (view == null) {
            return;
        }

        if (view instanceof VideoControlView) {
            VideoControlView control = (VideoControlView) view;
            if (control.player != null) {
                VideoControlView.VideoActionListener listener = control.actionListener;
                // The deactivate callback runs before the stop flags are set, and only if the
                // control was activated.
                if (listener != null && control.activated) {
                    listener.onDeactivate(control);
                }
                control.finished = true;
                control.stopped = true;
                control.player.stop();
                ToggleButton toggle = control.playToggle;
                if (toggle != null) {
                    toggle.setChecked(true);
                    // The play toggle is checked and the controls are hidden after 700 ms; without
                    // a toggle the controls are not hidden.
                    control.hideControls(700L);
                }
            }

        } else {
            if (view.getVisibility() == View.INVISIBLE) { // 숨겨진 뷰는 보여줌
                view.setVisibility(View.VISIBLE);
                Animation animation = AnimationFactory.fromName(animations.get(key));
                if (animation != null) {
                    view.startAnimation(animation);
                }

            } else if (view.getVisibility() == View.VISIBLE) { // 보여진 뷰는 숨김
                view.setVisibility(View.INVISIBLE);

                String animationName = animations.get(key);
                Animation animation = null;

                if (animationName != null) {
                    // Only the trimmed names "top", "right", "bottom" and "left" give a slide-out;
                    // any other name hides the view without animation.
                    switch (animationName.trim()) {
                        case "top":
                            animation = AnimationFactory.slideOutTop();
                            break;
                        case "right":
                            animation = AnimationFactory.slideOutRight();
                            break;
                        case "bottom":
                            animation = AnimationFactory.slideOutBottom();
                            break;
                        case "left":
                            animation = AnimationFactory.slideOutLeft();
                            break;
                    }
                }

                if (animation != null) {
                    view.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Once the ad is shown, each slot's view toggles after the slot's delay.
     */
    final void scheduleActions() {
        // Posts one task per slot to this view's message queue, each delayed by slot.delay
        // milliseconds.
        for (AdSlot2 slot : slots) {
            postDelayed(new OverlayToggleTask(this, slot), slot.delay);
        }
    }

    /**
     * Returns null when the key has no id, or when the id matches no view inside this layout.
     */
    final View findView(String key) {
        Integer id = viewIds.get(key);
        return id != null ? findViewById(id) : null;
    }

    /**
     * Detects single taps on tap views when touchMode is not 0 and sends the same what=1 message,
     * with the parsed tag in arg1, as the click path.
     */
    final class GestureTouchListener implements OnTouchListener {
        private GestureDetector gestureDetector;

        public GestureTouchListener(View view) {
            // A view that consumes no ACTION_DOWN receives no further events of that gesture.
            // Making it clickable lets the view's own touch handling accept the down, so the up
            // reaches the detector.
            if (!view.isClickable()) {
                view.setClickable(true);
            }

            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    int tag = 0;
                    if (view != null) {
                        String tagStr = (String) view.getTag();
                        try {
                            tag = Integer.parseInt(tagStr);
                        } catch (Exception ex) {}
                    }

                    if (handler != null) {
                        Message msg = handler.obtainMessage(1, tag, 0);
                        handler.sendMessage(msg);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result. When this is false, the view's default touch handling
            // still runs.
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Each direction with keys computes one color by calling DisplayInfo.edgeColor with the index
     * the code uses: 2 for left, 3 for right, 0 for top and 1 for bottom.
     */
    final void applyEdgeColors(Bitmap bitmap) {
        int edgeColor;
        if (leftKeys != null && leftKeys.size() > 0) {
            edgeColor = DisplayInfo.edgeColor(bitmap, 2);
            for (String key : leftKeys) {
                applyBackground(key, edgeColor);
            }
        }

        if (rightKeys != null && rightKeys.size() > 0) {
            edgeColor = DisplayInfo.edgeColor(bitmap, 3);
            for (String key : rightKeys) {
                applyBackground(key, edgeColor);
            }
        }

        if (topKeys != null && topKeys.size() > 0) {
            edgeColor = DisplayInfo.edgeColor(bitmap, 0);
            for (String key : topKeys) {
                applyBackground(key, edgeColor);
            }
        }

        if (bottomKeys != null && bottomKeys.size() > 0) {
            edgeColor = DisplayInfo.edgeColor(bitmap, 1);
            for (String key : bottomKeys) {
                applyBackground(key, edgeColor);
            }
        }
    }

    /**
     * Stores the handler and pushes it to every AdWebView and HandlerBindableWidget found inside
     * this layout. Widgets added after this call do not receive it.
     */
    final void setHandler(Handler handler) {
        this.handler = handler;

        // 핸들러 전달이 필요한 요소들
        for (AdWebView wb : DisplayInfo.findAll(this, AdWebView.class)) {
            wb.setHandler(this.handler);
        }
        for (HandlerBindableWidget b : DisplayInfo.findAll(this, HandlerBindableWidget.class)) {
            b.setHandler(this.handler);
        }
    }
}
