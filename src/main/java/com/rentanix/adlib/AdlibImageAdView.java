package com.rentanix.adlib;

import android.content.Context;
import android.widget.ImageView;

import com.rentanix.adlib.config.AdManager;

import org.json.JSONObject;

/**
 * Shows an image ad: the "img" URL of the ad data, on its background colour.
 */
public class AdlibImageAdView extends ImageView {

    public AdlibImageAdView(Context context) {
        super(context);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void loadAd(JSONObject data) {
        // Expects an "ad" object; a missing "img" gives an empty URL.
        AdManager.getInstance().displayImage(data.optJSONObject("ad").optString("img"), this);
    }

    public boolean isAdLoaded() {
        // Counts as loaded as soon as any drawable is set.
        return getDrawable() != null;
    }
}
