package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

/**
 * One platform's ad view in the rotation. start() loads the ad and reports to the event handler:
 * -1 failed, 0 loaded, 1 ready, 2 clicked.
 */
public abstract class SubAdlibAdViewCore extends FrameLayout {

    /**
     * Set by the container on the first add, so a core is added only once.
     */
    public boolean attached = false;
    protected String adlibKey;
    protected String platformName;
    protected Handler eventHandler;

    public SubAdlibAdViewCore(Context context) {
        super(context);
    }

    /**
     * Implementations report to eventHandler: -1 failed, 0 loaded, 1 ready, 2 clicked.
     */
    public abstract void start();

    public void setAdlibKey(String adlibKey) {
        this.adlibKey = adlibKey;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Does nothing by default; subclasses with platform views override it.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        removeAllViews();
        // After destroy the handler is null, so events must not be posted through it.
        eventHandler = null;
    }
}
