/*
 * Serves Tnk banners through one shared, lazily created instance that getInstance rebinds to an
 * activity on each call. attach adds a BannerAdView to the group at once, stores it as adView, and
 * then loads it. The Tnk AdListener forwards load success and errors to the caller's
 * BannerListener. Unlike the InMobi provider, "initialisation" here only checks that the rotator
 * lists this network, and no SDK call is made.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.BannerAdView;

import lib.page.core.ads2.AdController;
import lib.page.core.log.AppLog;

public class TnkBannerProvider extends BannerAdapter {
    private static TnkBannerProvider sInstance;
    private String placementId;

    private TnkBannerProvider() {
    }

    private BannerAdView createBanner() {
        placementId = adRotator.getKey(getNetworkName());
        final BannerAdView bannerView = new BannerAdView(activity, placementId);
        return bannerView;
    }

    public static TnkBannerProvider getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new TnkBannerProvider();
        }
        return sInstance.init(activity);
    }

    private void initSdk() {
        // With no Tnk SDK setup here, initialized becomes true as soon as the rotator contains
        // "tnk", and otherwise keeps its previous value.
        if (adRotator.containsNetwork(getNetworkName())) {
            initialized = true;
        }
    }


    @Override
    public View attach(final ViewGroup group, final AdController.BannerListener listener) {
        super.attach(group, listener);
        if (!initialized) {
            listener.onFailed(TnkBannerProvider.this, "NOT init SDK");
            return null;
        }
        if (!loading) {
            loading = true;
            AppLog.logInfo("BannerTnk try to attach()!!");
            final BannerAdView bannerView = createBanner();
            bannerView.setListener(new AdListener() {
                @Override
                public void onError(AdItem item, AdError error) {
                    super.onError(item, error);
                    listener.onFailed(TnkBannerProvider.this, error.getMessage());
                }

                @Override
                public void onLoad(AdItem item) {
                    super.onLoad(item);
                    listener.onLoaded(TnkBannerProvider.this);
                }
            });
            // The view is added and stored before load(), so the group holds the banner even if
            // loading later fails.
            addAtBottom(group, bannerView);
            this.adView = bannerView;
            bannerView.load();
        }
        return adView;
    }


    public TnkBannerProvider init(final Activity activity) {
        super.bind(activity);
        initSdk();
        return this;
    }

    @Override
    public String getNetworkName() {
        return "tnk";
    }

    public void release() {

    }

}
