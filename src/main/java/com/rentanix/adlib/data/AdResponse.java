/*
 * Parses the "ad" object once in the constructor and keeps its values in fields that never change.
 */
package com.rentanix.adlib.data;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner from the ad server's "data": its markup, landing URL and background colour.
 */
public class AdResponse {

    private final String adm;
    private final String landing;
    private final int bgColor;

    public AdResponse(JSONObject data) throws JSONException {
        // Throws JSONException when "data" has no "ad" object.
        JSONObject ad = data.getJSONObject("ad");
        // isNull is also true for a missing key, so a missing "adm" gives null.
        adm = ad.isNull("adm") ? null : ad.getString("adm");
        landing = ad.optString("landing", "");
        // A missing or null "bg" gives transparent; text that is not a colour makes parseColor
        // throw IllegalArgumentException.
        bgColor = ad.isNull("bg") ? Color.TRANSPARENT : Color.parseColor(ad.getString("bg"));
    }

    public String getAdm() {
        return adm;
    }

    public String getLanding() {
        return landing;
    }

    public int getBgColor() {
        return bgColor;
    }
}
