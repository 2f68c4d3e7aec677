/*
 * Base for the network adapters. It holds the bound activity, the adapter's current ad view and
 * two flags. initialized is set by subclasses once their SDK is ready. loading blocks a second
 * request while one is pending. attach clears the container when no load is pending and starts a
 * timeout, which by default clears loading after one second.
 */
package lib.page.core.banner;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import lib.page.core.R;
import lib.page.core.ads2.AdController.BannerListener;
import lib.page.core.ads2.AdRotator;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BannerAdapter {
    protected final int adLayoutId = R.id.ad_layout;
    protected Activity activity;
    protected ViewGroup container;
    protected View adView;
    protected boolean initialized = false;
    protected boolean loading = false;
    protected AdRotator adRotator;

    protected BannerAdapter() {
        adRotator = AdRotator.getInstance();
    }

    // The parameters are RelativeLayout's, so the bottom rule takes effect only in a
    // RelativeLayout container.
    protected void addAtBottom(@NonNull ViewGroup container, @NonNull View view) {
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(view, bannerParams);
    }

    public BannerAdapter bind(@NonNull Activity activity) {
        this.activity = activity;
        container = activity.findViewById(adLayoutId);
        return this;
    }

    public View attach(@NonNull ViewGroup container, @NonNull BannerListener listener) {
        if (!loading) {
            // Skipped while loading so that a repeat attach does not remove a pending ad view.
            container.removeAllViews();
        }
        startTimeout(listener);
        return adView;
    }

    // The listener is not used here; subclasses may report a timeout through it. After 1000 ms a
    // new request can start even if the last one never answered.
    protected void startTimeout(@NonNull BannerListener listener) {
        Handler h = new Handler();
        final long INTERVAL = 1000;
        h.postDelayed(new Runnable() {
            public void run() {
                loading = false;
            }
        }, INTERVAL); // delay for mils;
    }

    public abstract String getNetworkName();

    public void setLoading(boolean state) {
        loading = state;
    }

}
