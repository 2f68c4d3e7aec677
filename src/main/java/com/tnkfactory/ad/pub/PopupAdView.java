/*
 * Full-screen popup ad container on top of AdLayout. attachToContainer adds it to a
 * ContainerLayout, wrapped in a centred frame of the container's view size when the container is
 * centred, then shows it and may schedule a timeout that notifies CLOSE_TIMEOUT. Every close goes
 * through close(): while busy with a video view it pauses and asks the user first; otherwise it
 * runs the base close, cancels the timeout, clears the container background, and removes the
 * container's listeners before notifying, either at once or after the exit animation. A back-key
 * press and release pair closes with the content's back-key type, and a layout change to the other
 * orientation closes immediately.
 */
package com.tnkfactory.ad.pub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tnkfactory.ad.AdListener;

import java.util.List;

/**
 * 전면 팝업 광고 컨테이너
 */
@SuppressLint("ViewConstructor")
final class PopupAdView extends AdLayout {
    /**
     * Non-null only while a timeout dismissal is scheduled; both the timeout run and close() clear
     * it.
     */
    private Runnable pendingDismiss = null;

    private boolean backPressed = false;        // 안드로이드 기본 Back 버튼 눌림 정보

    /**
     * Taken from the content at construction; a negative value makes the back key do nothing but
     * be consumed.
     */
    private int closeType;

    @Override
    public final void close(final int type, boolean fade_out) {
        // 비디오 광고 재생 중에 닫기 시도하면 안내 팝업 보여줌
        if (busy) {
            // Without a video view the busy flag is ignored and closing proceeds directly.
            final VideoControlView videoControlView = getVideoView();
            if (videoControlView != null) {
                videoControlView.pause();
                //  안내 팝업 보여줌
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(Html.fromHtml(AdStrings.getInstance().videoCloseTitle));
                builder.setMessage(AdStrings.getInstance().videoCloseMessage);
                builder.setNegativeButton(Html.fromHtml(AdStrings.getInstance().videoCloseButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing busy first makes the re-entered close skip this dialog and
                        // actually close.
                        busy = false;
                        close(type, fade_out);
                    }
                });

                builder.setPositiveButton(Html.fromHtml(AdStrings.getInstance().videoContinueButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoControlView.keepPlaying = true;
                        videoControlView.resume();
                    }
                });
                // Not cancelable, so the user must pick one button and the video is never left
                // paused with the dialog dismissed.
                builder.setCancelable(false);
                builder.create().show();
                return;
            }
        }


        super.close(type, fade_out);

        // Cancelling the timeout here keeps a second close notification from firing later.
        if (pendingDismiss != null) {
            handler.removeCallbacks(pendingDismiss);
            pendingDismiss = null;
        }

        // If no ContainerLayout is found above this view, the method returns after the base close
        // without notifying any listener.
        FrameLayout parent = findContainer(getParent());
        if (parent == null) {
            return;
        }

        parent.setBackgroundColor(Color.TRANSPARENT);

        // Fades out only when the caller asks for it, an exit animation exists and the close type
        // is not CLOSE_EXIT; otherwise listeners are notified at once.
        if (fade_out && exitAnimation != null && type != AdListener.CLOSE_EXIT) {
            // Web content is hidden first so it does not linger during the fade.
            List<InnerAdView> webviews = DisplayInfo.findChildViews(this, InnerAdView.class);
            for (View webview : webviews) {
                webview.setVisibility(View.GONE);
            }

            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    // Notification waits for the exit animation's duration, so listeners hear the
                    // close only after the fade ends.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeListeners();
                            notifyEvent(type);
                        }
                    }, exitAnimation.getDuration());            // 사라지는 에니매이션 끝나기를 기다림
                    startAnimation(exitAnimation);
                }
            });
        } else {
            removeListeners();
            notifyEvent(type);
        }
    }

    private PopupAdView(Context context, int width, int height, AdContent content) {
        super(context, width, height, content, true);
        closeType = content.backKeyCloseType;
    }

    /**
     * Returns null if construction throws, so callers must check the result.
     */
    public static PopupAdView create(Context context, int width, int height, AdContent content) {
        try {
            return new PopupAdView(context, width, height, content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks up from the given parent and returns the nearest ContainerLayout, or null if none is
     * found.
     */
    private static ContainerLayout findContainer(ViewParent parent) {
        for (; parent != null; parent = parent.getParent()) {
            if (parent instanceof ContainerLayout) {
                return (ContainerLayout) parent;
            }
        }
        return null;
    }

    /**
     * 상위 컨테이너의 리스너 제거
     */
    final void removeListeners() {
        ContainerLayout container = findContainer(getParent());
        if (container != null) {
            container.clearListeners();
        }
    }

    public final void attachToContainer(ContainerLayout container) {
        if (container.centered) {
            int[] size = container.getViewSize();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size[0], size[1]);
            params.gravity = Gravity.CENTER;
            FrameLayout wrapper = new FrameLayout(container.getContext());
            wrapper.setLayoutParams(params);
            container.addView(wrapper);
            wrapper.addView(this);
        } else {
            container.addView(this);
        }
        show();

        // closeTimeout is in seconds, so 5 schedules the dismissal after 5000 ms. The timeout
        // notifies CLOSE_TIMEOUT directly without going through close().
        if (ad.closeTimeout > 0) {
            pendingDismiss = new Runnable() {
                @Override
                public void run() {
                    pendingDismiss = null;

                    removeListeners();
                    notifyEvent(AdListener.CLOSE_TIMEOUT);
                }
            };

            handler.postDelayed(pendingDismiss, ad.closeTimeout * 1000L);
        }
    }

    @Override
    protected void onShown() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Width less than height counts as 1 and anything else, square included, as 0; on
                // a mismatch busy is cleared so the close skips the video dialog.
                int screenOrientation = right - left < bottom - top ? 1 : 0;
                if (ad.orientation != screenOrientation) {
                    busy = false;
                    close(AdListener.CLOSE_SIMPLE, false);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The press is only recorded and consumed; the close waits for the matching release in
            // onKeyUp.
            backPressed = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Requires the press to have been seen here, so a release whose press went to another view
        // is not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressed) {
            backPressed = false;
            if (closeType >= 0) {
                close(closeType, true);
            }
            return true;
        }
        return false;
    }
}
