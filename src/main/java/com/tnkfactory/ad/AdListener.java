package com.tnkfactory.ad;

/**
 * Receives the outcome of an ad's load and what happens to it afterwards. Every method does
 * nothing by default, so an app overrides only the ones it needs.
 */
public class AdListener {
    /**
     * Close types passed to onClose. Template view events also arrive there unchanged.
     */
    public static final int CLOSE_SIMPLE = 0;
    public static final int CLOSE_EXIT = 2;
    public static final int CLOSE_TIMEOUT = 3;
    public static final int VIDEO_VERIFY_FAILED_ERROR = -1;

    public void onLoad(AdItem item) {
    }

    public void onError(AdItem item, AdError error) {
    }

    public void onShow(AdItem item) {
    }

    public void onClick(AdItem item) {
    }

    public void onClose(AdItem item, int type) {
    }
}
