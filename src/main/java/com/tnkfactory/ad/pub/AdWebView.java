/*
 * Has two click paths, and clickRedirect picks one. While it is off, each finger lift sends
 * message 1 and the touch still reaches the WebView. Once enableClickRedirect() turns it on, and
 * nothing turns it off, taps send nothing and each link the page tries to follow becomes message 9
 * with its URL. The page listener hears every finished page load.
 */
package com.tnkfactory.ad.pub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an HTML ad. A tap on it sends message 1 to the handler; with click redirect on, a link
 * the page follows is sent instead as message 9 with the URL.
 */
public class AdWebView extends InnerAdView {

    public interface PageListener {
        void onPageFinished();
    }

    private Handler handler;
    private PageListener pageListener;
    private boolean clickRedirect;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With redirect on but no handler, returning false lets the WebView load the link
                // itself.
                if (clickRedirect && handler != null) {
                    handler.sendMessage(handler.obtainMessage(9, url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished();
                }
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void enableClickRedirect() {
        clickRedirect = true;
    }

    /**
     * JavaScript and DOM storage stay off until this is called.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void applyExtraSettings() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked on every lift, so a scroll that ends on the view also counts as a tap.
        if (event.getAction() == MotionEvent.ACTION_UP && !clickRedirect && handler != null) {
            handler.sendEmptyMessage(1);
        }
        return super.onTouchEvent(event);
    }
}
