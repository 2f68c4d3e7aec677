/*
 * Lazily creates one shared instance that holds the version string. warmUp gives the banner and
 * interstitial managers the application context, so no activity is held. prepare creates the
 * storage folder, and clear drops the instance so the next getInstance builds a new one.
 */
package com.rentanix.adlib;

import android.content.Context;

import com.rentanix.adlib.banner.BannerManager;
import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.interstitial.InterstitialManager;

import java.io.File;

/**
 * SDK-wide setup: the version sent as "ver", the request managers' context and the storage folder.
 */
public class AdlibSdk {

    private static final String VERSION = "1.0";
    private static AdlibSdk instance = null;

    public static AdlibSdk getInstance() {
        if (instance == null) {
            instance = new AdlibSdk();
        }
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }

    public void warmUp(Context context) {
        // The application context outlives any activity that is passed in.
        BannerManager.getInstance().setContext(context.getApplicationContext());
        InterstitialManager.getInstance().setContext(context.getApplicationContext());
    }

    public void prepare(Context context) {
        // If the folder already exists, mkdirs returns false; the result is ignored.
        new File(AdManager.getInstance().getStoragePath(context)).mkdirs();
    }

    public void clear() {
        instance = null;
    }
}
