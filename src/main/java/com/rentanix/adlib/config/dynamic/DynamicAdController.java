/*
 * Requests one dynamic banner ad through a BannerLoader and renders it into a new
 * AdlibDynamicView, or into an AdlibImageAdView when one is held. requestAd blocks overlapping
 * calls with the loading flag, stores the caller's Handler and calls queryDynamicAd.
 * queryDynamicAd resolves the media key and calls fetchAd at once, or 500 ms later if AdManager
 * reports the config is not initialized. The loader's listener sends success to onAdsLoaded and
 * any result code or exception to onFailed. Both clear loading, so another request can start.
 */
package com.rentanix.adlib.config.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdlibAdViewBase;
import com.rentanix.adlib.AdlibImageAdView;
import com.rentanix.adlib.AdlibListener;
import com.rentanix.adlib.banner.AdListener2;
import com.rentanix.adlib.banner.BannerLoader;
import com.rentanix.adlib.config.AdManager;
import com.rentanix.adlib.data.AdResponse;
import com.rentanix.adlib.dynamicad.layout.AdlibDynamicView;
import com.rentanix.adlib.util.AdLogger;

import org.json.JSONObject;

public class DynamicAdController {

    private BannerLoader loader;
    private Context context;
    private AdlibAdViewBase settings;
    private String mediaKey;
    private int adType;
    private int width;
    private int height;
    private boolean houseAd;
    private boolean loading = false;
    private Handler handler = null;
    private AdlibListener listener = null;
    private AdlibDynamicView dynamicView = null;
    private AdlibImageAdView imageAdView = null;

    public DynamicAdController(Context context,
                               AdlibAdViewBase settings, int adType, int width, int height,
                               boolean houseAd) {
        this.context = context;
        this.settings = settings;
        this.adType = adType;
        this.width = width;
        this.height = height;
        this.houseAd = houseAd;
        initLoader();
    }

    /**
     * Runs from the constructor and replaces the loader each time it is called. An exception while
     * handling a loaded ad is logged and turned into onFailed, so the caller still gets a failure
     * notice.
     */
    public void initLoader() {
        loader = new BannerLoader(context);
        loader.setHouseAd(this.houseAd);
        loader.setListener(new AdListener2() {
            @Override
            public void onAdLoaded(JSONObject ad) {
                try {
                    AdLogger.getInstance().debug(getClass(), "DI-onAdsLoaded:" + ad.toString());
                    onAdsLoaded(ad);
                } catch (Exception e) {
                    AdLogger.getInstance().error(getClass(), e);
                    onFailed();
                }
            }

            @Override
            public void onResultCode(int resultCode) {
                AdLogger.getInstance().debug(getClass(), "DI-onError:" + resultCode);
                onFailed();
            }

        });
    }

    public void requestAd(Handler handler) {
        // A new request is ignored while one is in flight. Only onAdsLoaded and onFailed clear
        // loading, so a request that never calls back blocks all later ones.
        if (loading) {
            return;
        }
        loading = true;
        this.handler = handler;
        // With imageAdView cleared, onAdsLoaded takes the branch that builds a new
        // AdlibDynamicView.
        imageAdView = null;
        queryDynamicAd();
    }

    public void onAdsLoaded(JSONObject ad) {
        // Cleared first, so a later requestAd is accepted even if building the view below throws.
        loading = false;
        try {
            AdResponse adResponse = new AdResponse(ad);
            if (imageAdView == null) {
                // Builds a fresh view for each response, sized by the stored width and height and
                // given the caller's Handler. No success message is sent from this method on this
                // path.
                dynamicView = new AdlibDynamicView(context, mediaKey, width, height);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                dynamicView.setLayoutParams(lp);
                dynamicView.setBackgroundColor(Color.TRANSPARENT);
                dynamicView.setHandler(handler);

                dynamicView.loadAd(adResponse);
            } else {
                imageAdView.setBackgroundColor(Color.TRANSPARENT);
                imageAdView.setBgColor(adResponse.getBgColor());
                imageAdView.loadAd(ad);
                // If the image reports loaded right after loadAd, the listener hears of success at
                // once. Otherwise it is checked once more after the delay, and an image still not
                // loaded counts as a failure.
                if(imageAdView.isAdLoaded())
                {
                    if(listener != null)
                        listener.onReceiveAd();
                }else{
                    // Give the image a short time to finish loading before reporting the result.
                    Handler imageviewHandler = new Handler();
                    imageviewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(imageAdView.isAdLoaded())
                            {
                                if(listener != null)
                                    listener.onReceiveAd();
                            }else {
                                AdLogger.getInstance().info(getClass(), "Imageview loading time is delayed.");
                                if (listener != null)
                                    listener.onFailedToReceiveAd();
                            }

                        }
                    }, 500);
                }
            }
        } catch (Exception e) {
            // Unlike onFailed, this failure message carries no object, only what -1.
            AdLogger.getInstance().error(DynamicAdController.class, e);
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, -1));
            }
            if (this.listener != null) {
                this.listener.onFailedToReceiveAd();
            }
        }
    }

    public void queryDynamicAd() {
        // mediaKey keeps its previous value when settings is null, so the request fails below only
        // if no key was ever resolved.
        if (settings != null) {
            mediaKey = settings.getAdlibKey();
        }
        if (mediaKey == null || this.context == null) {
            onFailed();
            return;
        }

        loader.setMediaKey(mediaKey);
        AdLogger.getInstance().info(DynamicAdController.class, "------------query (Dynamic View) -----------");
        // The delayed path does not check initialization again; fetchAd runs after 500 ms either
        // way.
        if (AdManager.getInstance().isConfigInitialized(context, mediaKey)) {
            fetchAd();
        } else {
            // Config not ready yet: fetch after a short delay.
            Handler configHandler = new Handler();
            configHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchAd();
                }
            }, 500);
        }
    }

    public void fetchAd() {
        try {
            // houseAd is applied again before each load, on top of the value set in initLoader.
            loader.setHouseAd(this.houseAd);
            loader.load(adType, width, height);
        } catch (Exception e) {
            AdLogger.getInstance().error(DynamicAdController.class, e);
            onFailed();
        }
    }

    /**
     * Shared failure path for a missing key or context, a load exception and loader error codes.
     * It sends what -1 with the tag string as obj, then tells the listener if one is set.
     */
    public void onFailed() {
        loading = false;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
        }
        if (this.listener != null) {
            this.listener.onFailedToReceiveAd();
        }
    }

}
