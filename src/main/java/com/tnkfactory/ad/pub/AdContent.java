/*
 * Copies one ad reply, given as a ValueObject, into public fields in the constructor, which holds
 * nearly all the logic. A nonzero "error" marks the ad failed, and toAdError maps that code to an
 * AdError. Every image URL in the reply becomes a Bitmap during construction, so building an
 * AdContent waits on that loading, and the package-private load accessors only return what was
 * fetched.
 */
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One ad as the server sends it. Built on the request's worker thread, so its images are fetched
 * (through BitmapLoader's disk cache) before the ad reaches the main thread. Where the template
 * and native code read the same reply field under two names, both names hold it.
 */
public final class AdContent {
    public boolean failed;
    private final int error;

    public String appId;
    public String adId, campaignId;
    public String bidInfo;
    public AdExtra adExtra;
    public List<String> trackingUrls = new ArrayList<String>();
    public int adType;
    public int width, height;
    public int displayType;

    public JSONObject layoutTemplate, customLayout, extraSettings;
    public JSONArray imageList;
    public Map<String, AdImage> images = new HashMap<String, AdImage>();
    public int layoutStyle, clickMode, layoutType;
    public int animationStyle;
    public String linkUrl, clickUrl;
    public String storeUrl, landingUrl, pingUrl;
    public String trackingId, clickTrackingUrl;
    public long clickDelay, clickInterval;

    public String title, titleText;
    public String description, bodyText;
    public String subDescription, summaryText;
    public String actionText, ctaText;
    public String advertiserText;
    public float rating;

    public String html, htmlBody, baseUrl;
    public AdWebView webView;

    public String mediaPath, youtubeId;
    public int autoPlay, verifyPlay, muteStart;

    public int closeTimeout, orientation, backKeyCloseType;

    private Bitmap icon, mainImage, cover, banner;

    public AdContent(Context context, ValueObject vo) {
        // An absent "error" reads as 0, meaning success.
        error = vo.getInt("error", 0);
        failed = error != 0;
        appId = vo.getString("appId");
        // One reply field can fill two names: adId and campaignId hold the same value here, as the
        // other chained assignments below do.
        adId = campaignId = vo.getString("adId");
        bidInfo = vo.getString("bidInfo");
        adExtra = new AdExtra(vo);
        JSONArray urls = vo.optJSONArray("trackingUrls");
        // A missing trackingUrls array leaves the list empty rather than null.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            trackingUrls.add(urls.optString(i));
        }
        adType = vo.getInt("adType", 0);
        width = vo.getInt("width", 0);
        height = vo.getInt("height", 0);
        displayType = vo.getInt("displayType", 0);

        layoutTemplate = vo.optJSONObject("template");
        customLayout = vo.optJSONObject("custom");
        extraSettings = vo.optJSONObject("extraSettings");
        imageList = vo.optJSONArray("imageList");
        // Each entry of "images" is either a URL string or an object with "normal" and "pressed"
        // URLs, so {"close": u} gives only a normal image and {"btn": {"normal": u1, "pressed":
        // u2}} gives both. A key whose object lacks a URL still gets an AdImage, with null
        // bitmaps.
        JSONObject imageUrls = vo.optJSONObject("images");
        if (imageUrls != null) {
            for (Iterator<String> keys = imageUrls.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject urlPair = imageUrls.optJSONObject(key);
                AdImage image = new AdImage();
                image.normal = load(context, urlPair == null ? imageUrls.optString(key) : urlPair.optString("normal", null));
                image.pressed = urlPair == null ? null : load(context, urlPair.optString("pressed", null));
                images.put(key, image);
            }
        }
        // Both layoutStyle and clickMode read the "clickMode" field.
        layoutStyle = clickMode = vo.getInt("clickMode", 0);
        layoutType = vo.getInt("layoutType", 0);
        animationStyle = vo.getInt("animation", 0);
        linkUrl = clickUrl = vo.getString("linkUrl");
        storeUrl = vo.getString("storeUrl");
        landingUrl = vo.getString("landingUrl");
        pingUrl = vo.getString("pingUrl");
        trackingId = clickTrackingUrl = vo.getString("trackingId");
        // The int delay is widened to long and shared by clickDelay and clickInterval.
        clickDelay = clickInterval = vo.getInt("clickDelay", 0);

        title = titleText = vo.getString("title");
        description = bodyText = vo.getString("description");
        subDescription = summaryText = vo.getString("subDescription");
        actionText = ctaText = vo.getString("actionText");
        advertiserText = vo.getString("advertiser");
        rating = vo.getFloat("rating", 0f);

        html = htmlBody = vo.getString("html");
        baseUrl = vo.getString("baseUrl");

        mediaPath = vo.getString("mediaPath");
        youtubeId = vo.getString("youtubeId");
        autoPlay = vo.getInt("autoPlay", 0);
        verifyPlay = vo.getInt("verifyPlay", 0);
        muteStart = vo.getInt("muteStart", 0);

        closeTimeout = vo.getInt("closeTimeout", 0);
        // Orientation defaults to 1, not 0, when the reply omits it.
        orientation = vo.getInt("orientation", 1);
        // An absent back-key close type falls back to CLOSE_SIMPLE, which is 0.
        backKeyCloseType = vo.getInt("backKeyCloseType", AdListener.CLOSE_SIMPLE);

        icon = load(context, vo.getString("icon"));
        mainImage = load(context, vo.getString("mainImage"));
        cover = load(context, vo.getString("cover"));
        banner = load(context, vo.getString("banner"));
    }

    /**
     * Null, empty or blank URLs skip the loader and give a null bitmap, so an ad without an icon
     * has none.
     */
    private static Bitmap load(Context context, String url) {
        return AdLinkUtils.isEmpty(url) ? null : BitmapLoader.loadBitmap(context, url);
    }

    /**
     * Any code without a matching AdError, 0 included, maps to FAIL_SYSTEM.
     */
    public AdError toAdError() {
        return AdError.fromCode(error);
    }

    /**
     * These return the bitmaps fetched in the constructor and do no loading themselves.
     */
    Bitmap loadIcon() {
        return icon;
    }

    Bitmap loadMainImage() {
        return mainImage;
    }

    Bitmap loadCover() {
        return cover;
    }

    Bitmap loadBanner() {
        return banner;
    }
}
