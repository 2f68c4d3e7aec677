// Stand-in for Cauly's CaulyAdInfoBuilder (com.fsn.cauly).
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String appCode;
    private int height = 50;

    public CaulyAdInfoBuilder(String appCode) {
        this.appCode = appCode;
    }

    /**
     * Ignored here, as are effect, reload interval and lock; Cauly applies them.
     */
    public CaulyAdInfoBuilder bannerHeight(String bannerHeight) {
        return this;
    }

    public CaulyAdInfoBuilder effect(String effect) {
        return this;
    }

    public CaulyAdInfoBuilder setBannerSize(int width, int height) {
        this.height = height;
        return this;
    }

    public CaulyAdInfoBuilder reloadInterval(int seconds) {
        return this;
    }

    public CaulyAdInfoBuilder enableLock(boolean enable) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo(appCode, height);
    }
}
