package com.rentanix.adlib.config;

import org.json.JSONObject;

public class AdConfig {

    protected String adKey;
    protected String adType;
    protected String adTitle;
    protected int width;
    protected int height;
    protected JSONObject extras;

    protected String clickUrl;
    protected String impressionUrl;

    /**
     * These three default to 100 until replaced; the unit is whatever their readers assume.
     */
    protected int retryDelay = 100;
    protected int pollInterval = 100;
    protected int loadTimeout = 100;
    protected boolean enabled;

    /**
     * Cache lifetimes in seconds: 600 is ten minutes, 7200 two hours, 604800 seven days.
     */
    protected int shortCacheSec = 600;
    protected int mediumCacheSec = 7200;
    protected int longCacheSec = 604800;


    protected JSONObject adConfig;
    protected JSONObject adResponse;
    /**
     * -1 marks that nothing has been loaded yet; any real load time is a non-negative epoch value.
     */
    protected long lastLoadTime = -1;

    public String getAdKey() {
        return adKey;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getShortCacheSec() {
        return shortCacheSec;
    }

    public int getMediumCacheSec() {
        return mediumCacheSec;
    }

    public int getLongCacheSec() {
        return longCacheSec;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
