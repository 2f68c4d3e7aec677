/*
 * Adapts the Audience Network SDK to the banner rotation as a singleton that getInstance rebinds
 * to the given activity on every call. attach builds an AdSize.BANNER_HEIGHT_50 AdView for the
 * network's key, tags it with the network name, starts loading and adds it to the container at
 * once. Results reach the controller only while loading is still set. The timeout is overridden so
 * that, when no result came within one second, it reports a failure instead of just clearing the
 * flag.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import lib.page.core.R;
import lib.page.core.ads.AudienceNetworkInitializer;
import lib.page.core.ads2.AdController.BannerListener;
import lib.page.core.log.AppLog;

public class FacebookBanner extends BannerAdapter {
    private static FacebookBanner instance = null; // 싱글톤 객체
    private String placementId;

    private FacebookBanner() {
        super();
    }

    public static FacebookBanner getInstance(Activity activity) {
        if (instance == null) {
            instance = new FacebookBanner();
        }
        return instance.init(activity);
    }

    /**
     * The SDK is initialized only if "facebook" is in the rotation when getInstance binds this
     * singleton to an activity.
     */
    private void initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            AudienceNetworkInitializer.initialize(activity.getBaseContext());
            initialized = true;
        }
    }

    private AdView createAdView() {
        placementId = adRotator.getKey(getNetworkName());
        AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
        adView.setTag(R.id.adview_type_tag, getNetworkName());
        return adView;
    }
    
    @Override
    @Nullable
    public View attach(@NonNull ViewGroup container, @NonNull BannerListener listener) {
        super.attach(container, listener);
        if (!initialized) {
            listener.onFailed(this, "NOT init SDK");
            return null;
        }
        if (!loading) {
            loading = true;
            AppLog.logInfo("BannerFacebook try to attach()!!");

            AdView adView = createAdView();
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The check drops a result that comes after the controller has already been
                    // told one, either by the other callback or by the timeout. This works because
                    // the controller's listener clears loading.
                    if (loading) {
                        listener.onFailed(FacebookBanner.this, adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (loading) {
                        listener.onLoaded(FacebookBanner.this);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
            adView.loadAd(loadAdConfig);

            // Added before the load completes, so the container holds the view while the request
            // is pending.
            addAtBottom(container, adView);
            this.adView = adView;
        }
        return this.adView;
    }

    @Override
    protected void startTimeout(@NonNull BannerListener listener) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (loading) {
                    listener.onFailed(FacebookBanner.this, "Wating time out.");
                }
            }
        }, 1000); // delay for mils;
    }

    public FacebookBanner init(@NonNull Activity activity) {
        super.bind(activity);
        initSdk();
        return this;
    }

    public void destroy() {
        // instanceof is false for null, so nothing happens before the first attach.
        if (adView instanceof AdView) {
            ((AdView) adView).destroy();
        }
    }

    @Override
    public String getNetworkName() {
        return "facebook";
    }
}
