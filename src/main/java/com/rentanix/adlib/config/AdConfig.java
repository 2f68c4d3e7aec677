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

    public int getRateType2() {
        return retryDelay;
    }

    public int getRateType1() {
        return pollInterval;
    }

    public int getRateType3() {
        return loadTimeout;
    }

    public boolean isDateLimited() {
        return enabled;
    }

    public int getIntervalSeconds() {
        return shortCacheSec;
    }

    public int getGraceSeconds() {
        return mediumCacheSec;
    }

    public int getStartDelaySeconds() {
        return longCacheSec;
    }

    public String getAdUrl() {
        return clickUrl;
    }

    public String getFullUrl() {
        return impressionUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
