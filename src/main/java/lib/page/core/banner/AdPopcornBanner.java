/*
 * Adapts the IgawSSP SDK to the banner rotation as a singleton that getInstance rebinds to the
 * given activity on every call. attach builds a 320x50 IgawBannerAd for the network's key and
 * forwards its success or failure to the controller's listener. It then starts loading and adds
 * the view to the container at once. destroy shuts the whole SDK down and clears initialized, so
 * attach fails until getInstance runs init again.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.BannerAnimType;
import com.igaworks.ssp.IgawSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.IgawBannerAd;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import lib.page.core.ads2.AdController.BannerListener;
import lib.page.core.log.AppLog;

public class AdPopcornBanner extends BannerAdapter {
    private static AdPopcornBanner instance = null; // 싱글톤 객체
    private String placementId;

    private AdPopcornBanner() {
        super();
    }

    public static AdPopcornBanner getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdPopcornBanner();
        }
        // init runs on every call, so the SDK check and the bound activity follow the latest
        // attach.
        return instance.init(activity);
    }

    /**
     * The SDK is initialized only if "adpopcorn" is in the rotation when getInstance binds this
     * singleton to an activity.
     */
    private void initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            IgawSSP.init(activity);
            initialized = true;
        }
    }

    private IgawBannerAd createBannerAd() {
        // Read at each load, so a key replaced by a server poll is used on the next attach.
        placementId = adRotator.getKey(getNetworkName());
        IgawBannerAd bannerAdView = new IgawBannerAd(activity);
        bannerAdView.setPlacementId(placementId);
        bannerAdView.setAdSize(AdSize.BANNER_320x50);
        bannerAdView.setRefreshTime(-1); // 배너 광고 Refresh 설정
        bannerAdView.setBannerAnimType(BannerAnimType.NONE);
        return bannerAdView;
    }

    
    @Override
    @Nullable
    public View attach(@NonNull ViewGroup container, @NonNull BannerListener listener) {
        super.attach(container, listener);

        if (!initialized) {
            // This happens when "adpopcorn" was not in the list at the last getInstance, or after
            // destroy.
            listener.onFailed(this, "NOT init SDK");
            return null;
        }

        if (!loading) {
            loading = true;
            AppLog.logInfo("AdPopcorn try to attach()!!");

            IgawBannerAd bannerAdView = createBannerAd();
            bannerAdView.setBannerEventCallbackListener(new IBannerEventCallbackListener() {
                @Override
                public void OnBannerAdReceiveFailed(SSPErrorCode errorCode) {
                    String msg = "ResultCode : " + errorCode.getErrorCode() + ", ResultMsg : " + errorCode.getErrorMessage();
                    listener.onFailed(AdPopcornBanner.this, msg);
                }

                @Override
                public void OnBannerAdReceiveSuccess() {
                    listener.onLoaded(AdPopcornBanner.this);
                }
            });
            bannerAdView.loadAd();
            // Added before the result arrives. After a failure the view stays in the container
            // until the next attach clears it.
            addAtBottom(container, bannerAdView);
            adView = bannerAdView;
        }

        return adView;
    }

    public AdPopcornBanner init(@NonNull Activity activity) {
        super.bind(activity);
        initSdk();
        return this;
    }

    /**
     * Tears down the whole SDK. AdController calls this on pause; the next getInstance, on resume,
     * initializes it again.
     */
    public void destroy() {
        IgawSSP.destroy();
        initialized = false;
    }

    @Override
    public String getNetworkName() {
        return "adpopcorn";
    }
}
