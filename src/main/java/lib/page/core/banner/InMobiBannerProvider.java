/*
 * Serves InMobi banners through one shared instance that each getInstance call rebinds to an
 * activity and re-initialises. attach builds a banner for the rotator's InMobi key, loads it
 * asynchronously, and inserts it into the given group only when the SDK reports success while the
 * inherited loading flag is still set. Success and failure both go to the caller's BannerListener.
 * startTimeout reports a failure if loading is still set a second later. The initialized, loading,
 * adView, activity and adRotator state comes from BannerAdapter, so later calls see what earlier
 * ones left behind.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import lib.page.core.BaseApplication2;
import lib.page.core.R;
import lib.page.core.ads2.AdController;
import lib.page.core.log.AppLog;

public class InMobiBannerProvider extends BannerAdapter {
    /**
     * Created lazily on the first getInstance call and never replaced, so every caller shares the
     * same loading and adView state.
     */
    private static InMobiBannerProvider sInstance;
    private String placementId;

    private InMobiBannerProvider() {
    }

    /**
     * Reads the placement key again on every call and keeps it in placementId, so a new key from
     * the rotator takes effect on the next attach.
     */
    private InMobiBanner createBanner() {
        placementId = adRotator.getKey(getNetworkName());
        // The rotator's key must be a decimal number, because Long.valueOf throws
        // NumberFormatException on anything else, and a null key fails as well.
        InMobiBanner bannerView = new InMobiBanner(activity, Long.valueOf(placementId));
        bannerView.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        // Tags the view with "inmobi" under adview_type_tag, so code that holds only the View can
        // tell which network supplied it.
        bannerView.setTag(R.id.adview_type_tag, "inmobi");
        bannerView.setRefreshInterval(30);
        return bannerView;
    }

    /**
     * This is not synchronized, so it should only be called from the main thread. Each call binds
     * the instance to the given activity.
     */
    public static InMobiBannerProvider getInstance(Activity activity) {
        // The null check is unguarded, which is why the javadoc limits callers to the main thread.
        if (sInstance == null) {
            sInstance = new InMobiBannerProvider();
        }
        return sInstance.init(activity);
    }

    /**
     * The SDK is initialised only when the rotator lists this network. Otherwise initialized keeps
     * its previous value, and attach reports "NOT init SDK" while it is false.
     */
    private void initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            InMobiSdk.init(activity, BaseApplication2.getAppContext().getResources().getString(R.string.inmobi_app_id));
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
            initialized = true;
        }
    }

    /**
     * Converts density-independent pixels to physical pixels, rounding to the nearest one; at
     * density 1.5, 320 dp becomes 480 px and 50 dp becomes 75 px.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public View attach(final ViewGroup group, final AdController.BannerListener listener) {
        // The base class handles the group and listener first, before this method checks anything.
        super.attach(group, listener);
        if (!initialized) {
            listener.onFailed(InMobiBannerProvider.this, "NOT init SDK");
            return null;
        }
        // While a request is outstanding, further calls start no new request and just return the
        // current adView.
        if (!loading) {
            loading = true;
            AppLog.logInfo("BannerInMobi try to attach()");

            final InMobiBanner banner = createBanner();
            banner.setListener(new BannerAdEventListener() {
                            @Override
                            public void onAdClicked(final InMobiBanner ad,
                                                    final Map<Object, Object> rewards) {
                                super.onAdClicked(ad, rewards);
                                AppLog.logInfo("inmobi onAdClicked()");
                            }

                            @Override
                            public void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
                                super.onAdLoadSucceeded(inMobiBanner);
                                // Checking loading means a result that arrives after loading is
                                // cleared is dropped, so no view is added and the listener is not
                                // called.
                                if (loading) {
                                    // The banner enters the layout only on success, so a failed
                                    // request never leaves an empty view in the group.
                                    addAtBottom(group, inMobiBanner);
                                    adView = inMobiBanner;
                                    listener.onLoaded(InMobiBannerProvider.this);
                                }
                            }

                            @Override
                            public void onAdLoadFailed(final InMobiBanner inMobiBanner,
                                                       final InMobiAdRequestStatus status) {
                                super.onAdLoadFailed(inMobiBanner, status);
                                // The banner that failed is destroyed here; destroyBanner()
                                // acts only on the stored one, set on success.
                                if (loading) {
                                    listener.onFailed(InMobiBannerProvider.this
                                            , status.getMessage());
                                    inMobiBanner.destroy();
                                }
                            }

                            @Override
                            public void onAdDismissed(final InMobiBanner ad) {
                                super.onAdDismissed(ad);
                                AppLog.logInfo("inmobi onAdDismissed()");
                            }

                            @Override
                            public void onAdDisplayed(final InMobiBanner inMobiBanner) {
                                super.onAdDisplayed(inMobiBanner);
                                AppLog.logInfo("inmobi onAdDisplayed()");
                            }

                            @Override
                            public void onRequestPayloadCreated(final byte[] payload) {
                                super.onRequestPayloadCreated(payload);
                                AppLog.logInfo("inmobi onRequestPayloadCreated()");
                            }

                            @Override
                            public void onRequestPayloadCreationFailed(final InMobiAdRequestStatus status) {
                                super.onRequestPayloadCreationFailed(status);
                                AppLog.logInfo("inmobi onRequestPayloadCreationFailed()");
                            }

                            @Override
                            public void onRewardsUnlocked(final InMobiBanner inMobiBanner,
                                                          final Map<Object, Object> rewards) {
                                super.onRewardsUnlocked(inMobiBanner, rewards);
                                AppLog.logInfo("inmobi onRewardsUnlocked()");
                            }

                            @Override
                            public void onUserLeftApplication(final InMobiBanner inMobiBanner) {
                                super.onUserLeftApplication(inMobiBanner);
                                AppLog.logInfo("inmobi onUserLeftApplication()");
                            }
                        });

                        // The standard 320×50 dp banner size, converted to pixels for the current
                        // screen.
                        final int width = dpToPx(320);
                        final int height = dpToPx(50);
                        banner.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        banner.load();
        }
        // Loading is asynchronous, so on the first call this is null or whatever banner an earlier
        // call stored, not the one just requested.
        return adView;
    }


    @Override
    protected void startTimeout(final AdController.BannerListener listener) {
        // new Handler() uses the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    listener.onFailed(InMobiBannerProvider.this, "Wating time out.");
                }
            }
        }, 1000);
    }

    /**
     * Binds before initSdk runs, because initSdk passes the bound activity to InMobiSdk.init.
     */
    public InMobiBannerProvider init(final Activity activity) {
        super.bind(activity);
        initSdk();
        return this;
    }

    @Override
    public String getNetworkName() {
        return "inmobi";
    }

    /**
     * Acts only when the stored view is an InMobiBanner; adView still holds the destroyed banner
     * afterwards.
     */
    public void destroyBanner() {
        if (adView instanceof InMobiBanner) {
            ((InMobiBanner) adView).destroy();
        }
    }
}
