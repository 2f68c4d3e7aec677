/*
 * Adapts the Cauly SDK to the banner rotation as a singleton that getInstance rebinds to the given
 * activity on every call. attach destroys the previous view and builds a CaulyAdView for the
 * network's key with fixed display options. It forwards the view's result to the controller's
 * listener and adds the view to the container before any result arrives. destroy releases the
 * current view.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import lib.page.core.ads2.AdController.BannerListener;
import lib.page.core.log.AppLog;

public class CaulyBanner extends BannerAdapter {
    private static CaulyBanner instance = null; // 싱글톤 객체
    private String appCode;

    private CaulyBanner() {
        super();
    }

    public static CaulyBanner getInstance(Activity activity) {
        if (instance == null) {
            instance = new CaulyBanner();
        }
        // init runs on every call, so membership in the rotation is checked again at each attach.
        return instance.init(activity);
    }

    /**
     * No SDK call is needed here. This only records whether "cauly" was in the rotation when
     * getInstance binds this singleton to an activity.
     */
    private void initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            initialized = true;
        }
    }

    private CaulyAdView createAdView() {
        // Read at each load, so a key replaced by a server poll is used on the next attach.
        appCode = adRotator.getKey(getNetworkName());
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(appCode)
                .bannerHeight("Adaptive")
                .effect("None")
                .setBannerSize(320, 50)
                .reloadInterval(120)
                .enableLock(true)
                .build();
        CaulyAdView mAdView = new CaulyAdView(activity);
        mAdView.setAdInfo(adInfo);
        return mAdView;
    }

    
    @Override
    @Nullable
    public View attach(@NonNull ViewGroup container, @NonNull BannerListener listener) {
        super.attach(container, listener);

        if (!initialized) {
            // This happens when "cauly" was not in the list at the last getInstance.
            listener.onFailed(this, "NOT init SDK");
            return null;
        }

        if (!loading) {
            loading = true;
            AppLog.logInfo("Cauly try to attach()");
            destroy(); // the previous view, which this attach replaces
            final CaulyAdView mAdView = createAdView();
            mAdView.setAdViewListener(new CaulyAdViewListener() {
                @Override
                public void onReceiveAd(CaulyAdView mAdView, boolean isChargeableAd) {
                    // The controller's listener clears loading on this, so the next attach can
                    // build a new view.
                    listener.onLoaded(CaulyBanner.this);
                }

                @Override
                public void onFailedToReceiveAd(CaulyAdView mAdView, int errorCode, String errorMsg) {
                    // The failed view is destroyed here, before the controller rotates to the next
                    // network.
                    mAdView.destroy();
                    String msg = "ErrorCode : " + errorCode + ", ErrorMsg : " + errorMsg;
                    listener.onFailed(CaulyBanner.this, msg);
                }

                @Override
                public void onShowLandingScreen(CaulyAdView mAdView) {
                    AppLog.logInfo("banner AD landing screen opened.");
                }

                @Override
                public void onCloseLandingScreen(CaulyAdView mAdView) {
                    AppLog.logInfo("banner AD landing screen closed.");
                }
            });

            // Added at once, before onReceiveAd. It stays in the container until the next attach
            // clears and destroys it.
            addAtBottom(container, mAdView);
            adView = mAdView;
        }

        return adView;
    }

    public CaulyBanner init(@NonNull Activity activity) {
        super.bind(activity);
        initSdk();
        return this;
    }

    public void destroy() {
        // adView is not cleared afterwards, so it keeps pointing at the destroyed view.
        if (adView != null) {
            if (adView instanceof CaulyAdView) {
                Log.d("test", "((CaulyAdView)mAdView).destroy()!!!");
                ((CaulyAdView) adView).destroy();
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "cauly";
    }


}
