/*
 * Holds ad configuration values in protected fields that only read-only getters expose. Nothing
 * here assigns them beyond their initial values, so code that can reach protected members, such as
 * a subclass or a class in the same package, must fill them in.
 */
package com.rentanix.adlib.config;

import org.json.JSONObject;

public class AdConfig {

    protected String configUrl;
    protected String adDate;
    protected String clickUrl;
    /**
     * bannerTime and halfTime start at 0, and the URL and JSON fields start at null, until
     * something assigns them.
     */
    protected int bannerTime;
    protected int halfTime;
    protected JSONObject smartJson;

    protected String adUrl;
    protected String fullUrl;

    /**
     * These three rates, 1 to 100, default to 100 until replaced.
     */
    protected int intersRate = 100;
    protected int bannerRate = 100;
    protected int halfRate = 100;
    protected boolean dateLimited;

    /**
     * Preload timings in seconds: 600 is ten minutes, 7200 two hours, 604800 seven days.
     */
    protected int intervalSeconds = 600;
    protected int graceSeconds = 7200;
    protected int startDelaySeconds = 604800;


    protected JSONObject commonJson;
    protected JSONObject scheduleJson;
    protected long lastLoadTime = -1;

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Returns intersRate. The number in each getter name does not follow field order: getRateType1
     * returns bannerRate and getRateType3 returns halfRate.
     */
    public int getRateType2() {
        return intersRate;
    }

    public int getRateType1() {
        return bannerRate;
    }

    public int getRateType3() {
        return halfRate;
    }

    public boolean isDateLimited() {
        return dateLimited;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public int getGraceSeconds() {
        return graceSeconds;
    }

    public int getStartDelaySeconds() {
        return startDelaySeconds;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public int getBannerTime() {
        return bannerTime;
    }

    public int getHalfTime() {
        return halfTime;
    }
}
