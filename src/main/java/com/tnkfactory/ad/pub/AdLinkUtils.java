package com.tnkfactory.ad.pub;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tnkfactory.ad.Logger;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Ad links, and the device facts that requests carry.
 */
public final class AdLinkUtils {

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().length() == 0;
    }

    /**
     * The ad's link with the ad id, the tracking id, the link type and the view's params added
     * as query parameters, so that the click can be told apart.
     */
    public static String buildLink(String adId, String linkUrl, String trackingId, int linkType, Map<String, Object> params) {
        // Parameters are appended to any existing query, so a key already in linkUrl then appears
        // twice. For example, a?p=1 with ad id 5, no tracking id, type 0 and no params gives
        // a?p=1&ad=5&type=0.
        Uri.Builder builder = Uri.parse(linkUrl).buildUpon();
        if (!isEmpty(adId)) {
            builder.appendQueryParameter("ad", adId);
        }
        if (!isEmpty(trackingId)) {
            builder.appendQueryParameter("trk", trackingId);
        }
        // type is always added, even when it is 0.
        builder.appendQueryParameter("type", String.valueOf(linkType));
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // A null value is written as the text "null".
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static String buildClickUrl(String campaignId, String url, String trackingUrl, String sessionId) {
        // Click links are type 0 and carry this controller's session id as "session".
        return buildLink(campaignId, url, trackingUrl, 0, Collections.<String, Object>singletonMap("session", sessionId));
    }

    /**
     * Opens the link in the app that handles it. An ad link (tracked) and a store or landing link
     * open the same way.
     */
    public static void openLink(Context context, String link, boolean tracked) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK lets a non-activity context start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("error #2104 : " + e);
        }
    }

    public static void openUrl(Context context, String url, boolean tracked) {
        openLink(context, url, tracked);
    }

    /**
     * [0] the country name, [1] the ISO country code, from the SIM when there is one, else from
     * the locale.
     */
    public static String[] getCountryCodes(Context context) {
        Locale locale = Locale.getDefault();
        String code = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM gives a lower-case code, the locale an upper-case one, so [1] may be in
            // either case.
            code = tm.getSimCountryIso();
        } catch (Exception e) {
            Logger.d("no sim country : " + e);
        }
        // Used when there is no telephony service or SIM, or the SIM code is blank.
        if (isEmpty(code)) {
            code = locale.getCountry();
        }
        // The name is always in English, whatever the device language.
        return new String[]{new Locale("", code).getDisplayCountry(Locale.ENGLISH), code};
    }

    public static boolean isTablet(Context context) {
        // Both large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any failure, not only a missing package, gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getNetworkOperator(Context context) {
        try {
            // Any failure gives an empty string.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The active network's type name, such as WIFI or MOBILE, or an empty string.
     */
    public static String getNetworkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
