/*
 * GestureDetector whose exposed listener limits taps: onSingleTapUp calls tapCallback at most once
 * per 1.5 seconds. consumeDoubleTap reports whether the last accepted tap was under 500 ms ago and
 * then forgets it. Callers set tapCallback on gestureListener and query that same listener.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 싱글 터치 및 더블 터치 체크
 */
public final class TapDetector extends GestureDetector {
    public TapGestureListener gestureListener;

    public interface OnTapListener {
        void onTap();
    }

    public static final class TapGestureListener extends SimpleOnGestureListener {
        private long lastTapTime = 0;
        OnTapListener tapCallback = null;

        private TapGestureListener() {}

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false only leaves the down unreported as handled; single-tap detection
            // still proceeds.
            return false;
        }

        public boolean consumeDoubleTap() {
            long curTime = System.currentTimeMillis();
            // Example: tap accepted at t and the call at t + 300 ms returns true. The time is then
            // reset to 0, so the next tap passes the 1.5 s check at once.
            boolean ret = (curTime - lastTapTime) < 500;
            lastTapTime = 0;
            return ret;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 더블 터치 안되게 처리, 틈을 1.5 초 두기로 함.
            long curTime = System.currentTimeMillis();
            // Taps within 1500 ms of the last accepted one are dropped without updating the time,
            // so the window runs from the last accepted tap.
            if (curTime - lastTapTime > 1500) {
                lastTapTime = curTime;
                if (tapCallback != null) {
                    tapCallback.onTap();
                }
            }
            return false;
        }
    }

    TapDetector(Context context) {
        this(context, new TapGestureListener());
    }

    private TapDetector(Context context, TapGestureListener listener) {
        super(context, listener);
        gestureListener = listener;
    }
}
