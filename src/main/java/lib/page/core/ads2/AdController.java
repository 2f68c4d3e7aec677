/*
 * Rotates one banner slot across several ad networks inside the activity's ad_layout container.
 * attach finds the container, has AdRotator load the network list if it is empty, fetches each
 * network's singleton adapter, resets the rotation to its first entry and shows that entry. Every
 * adapter reports back through one shared listener. A success ends the failure streak; a failure
 * counts toward the streak and moves to the next entry until the streak reaches three times the
 * list length. pause and destroy clear the attached flag and release different groups of adapters.
 */
package lib.page.core.ads2;

import android.app.Activity;
import android.view.ViewGroup;

import lib.page.core.R;
import lib.page.core.banner.AdLibBanner;
import lib.page.core.banner.AdMobBannerProvider;
import lib.page.core.banner.AdPopcornBanner;
import lib.page.core.banner.BannerAdapter;
import lib.page.core.banner.CaulyBanner;
import lib.page.core.banner.FacebookBanner;
import lib.page.core.banner.InMobiBannerProvider;
import lib.page.core.banner.ManBannerProvider;
import lib.page.core.banner.PangleBannerProvider;
import lib.page.core.banner.PubNativeBannerProvider;
import lib.page.core.banner.TnkBannerProvider;
import lib.page.core.log.AppLog;

// 멀티 플랫폼 배너 컨트롤러
public class AdController {
    private final int adLayoutId = R.id.ad_layout;
    private Activity activity;
    private ViewGroup container;
    /**
     * Gate for showCurrentNetwork. A failure that arrives after pause or destroy still advances
     * AdRotator's index, but nothing is attached.
     */
    private boolean attached = false;
    /**
     * Counts failures and skipped entries since the last success. attach does not reset it;
     * onLoaded, pause and destroy do.
     */
    private int failCount = 0;
    private AdMobBannerProvider admobBanner;
    private InMobiBannerProvider inmobiBanner;
    private FacebookBanner facebookBanner;
    private ManBannerProvider manBanner;
    private CaulyBanner caulyBanner;
    private AdPopcornBanner adpopcornBanner;
    private TnkBannerProvider tnkBanner;
    private PubNativeBannerProvider pubnativeBanner;
    private AdLibBanner adlibBanner;
    private PangleBannerProvider pangleBanner;

    /**
     * AdLib keeps the activity from its first creation. The other adapters rebind to the given
     * activity on each attach.
     */
    private void initBanners() {
        // This runs after AdRotator has its list, because several adapters set their initialized
        // flag here only when their network is in the rotation. A network that is added only by a
        // later server poll stays uninitialized at least until the next attach.
        AdMobBannerProvider.INSTANCE.init(activity);
        admobBanner = AdMobBannerProvider.INSTANCE;
        inmobiBanner = InMobiBannerProvider.getInstance(activity);
        facebookBanner = FacebookBanner.getInstance(activity);
        ManBannerProvider.INSTANCE.init(activity);
        manBanner = ManBannerProvider.INSTANCE;
        adpopcornBanner = AdPopcornBanner.getInstance(activity);
        tnkBanner = TnkBannerProvider.getInstance(activity);
        caulyBanner = CaulyBanner.getInstance(activity);
        adlibBanner = AdLibBanner.getInstance(activity);
        PubNativeBannerProvider.INSTANCE.init(activity);
        pubnativeBanner = PubNativeBannerProvider.INSTANCE;
        PangleBannerProvider.INSTANCE.init(activity);
        pangleBanner = PangleBannerProvider.INSTANCE;
    }

    /**
     * Releases only the AdPopcorn, TNK, AdLib and PubNative adapters; destroyBanners handles the
     * others. Nothing is released if the latest attach found no container.
     */
    private void pauseBanners() {
        if (container != null) {
            if (adpopcornBanner != null) {
                adpopcornBanner.destroy();
            }
            if (tnkBanner != null) {
                tnkBanner.release();
            }
            if (adlibBanner != null) {
                adlibBanner.pause();
            }
            if (pubnativeBanner != null) {
                pubnativeBanner.destroy();
            }
        }
    }

    /**
     * Releases the AdMob, InMobi, Facebook, MAN and Cauly adapters, again only while a container
     * is set.
     */
    private void destroyBanners() {
        if (container != null) {
            if (admobBanner != null) {
                admobBanner.destroy();
            }
            if (inmobiBanner != null) {
                inmobiBanner.destroyBanner();
            }
            if (facebookBanner != null) {
                facebookBanner.destroy();
            }
            if (manBanner != null) {
                manBanner.destroy();
            }

            if (caulyBanner != null) {
                caulyBanner.destroy();
            }
        }
    }

    /**
     * Shared by every adapter; the adapter argument tells which network answered. Clearing that
     * adapter's loading flag lets it start a fresh request on its next attach.
     */
    private BannerListener listener = new BannerListener() {
        @Override
        public void onLoaded(BannerAdapter adapter) {
            AppLog.logInfo(adapter.getNetworkName() + " banner onLoad");
            adapter.setLoading(false);
            failCount = 0;
        }

        @Override
        public void onFailed(BannerAdapter adapter, String message) {
            AppLog.logError(adapter.getNetworkName() + " banner onFail, reason: " + message);
            adapter.setLoading(false);
            failCount++;
            tryNextNetwork();
        }
    };

    private void tryNextNetwork() {
        AdRotator adRotator = AdRotator.getInstance();
        // Example: with 4 networks the limit is 12. After 12 failures or skips in a row, rotation
        // stops until a success, pause or destroy resets the count.
        int maxFailCount = adRotator.getNetworkCount() * 3;
        if (failCount < maxFailCount) {
            // nextNetwork wraps from the last entry back to the first, so networks are retried in
            // a cycle.
            adRotator.nextNetwork();
            showCurrentNetwork();
        }
    }

    // 새 네트워크를 표시
    private void showCurrentNetwork() {
        if (!attached) {
            return;
        }
        if (container != null) {
            // Names must match these cases exactly as they appear in AdRotator's list.
            switch (AdRotator.getInstance().getCurrentNetwork()) {
                case "admob":
                    admobBanner.attach(container, listener);
                    break;
                case "inmobi":
                    inmobiBanner.attach(container, listener);
                    break;
                case "facebook":
                    facebookBanner.attach(container, listener);
                    break;
                case "man":
                    manBanner.attach(container, listener);
                    break;
                case "adpopcorn":
                    adpopcornBanner.attach(container, listener);
                    break;
                case "tnk":
                    tnkBanner.attach(container, listener);
                    break;
                case "cauly":
                    caulyBanner.attach(container, listener);
                    break;
                case "adlib":
                    adlibBanner.attach(container, listener);
                    break;
                case "pubnative":
                    pubnativeBanner.attach(container, listener);
                    break;
                case "pangle":
                    pangleBanner.attach(container, listener);
                    break;

                // Entries with no adapter here fall to the default, for example "off", "tad" or a
                // name with stray spaces. The call back into tryNextNetwork is synchronous, so
                // each skipped entry in a run adds one nested call.
                case "off":
                default:
                    // skipped entries count toward the retry limit so an all-"off" list cannot recurse forever
                    failCount++;
                    tryNextNetwork();
                    break;

            }
        }
    }

    /**
     * Needs an activity whose layout holds ad_layout; otherwise it returns before setting attached
     * or loading anything.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        container = activity.findViewById(adLayoutId);
        if (container == null) {
            return;
        }
        attached = true;
        // AdRotator is a process-wide singleton, so the list and the polling that load starts are
        // set up only while the list is empty.
        if (AdRotator.getInstance().getNetworkCount() == 0) {
            AdRotator.getInstance().load(activity.getPackageName());
        }
        initBanners();
        // Each attach starts the rotation from the first entry, whatever index the previous screen
        // reached.
        AdRotator.getInstance().resetIndex();
        showCurrentNetwork();
    }

    /**
     * Also resets the failure streak, so the next attach gets the full retry budget.
     */
    public void pause() {
        attached = false;
        failCount = 0;
        pauseBanners();
    }

    public void destroy() {
        attached = false;
        failCount = 0;
        destroyBanners();
    }

    public interface BannerListener {
        void onLoaded(BannerAdapter adapter);

        void onFailed(BannerAdapter adapter, String message);
    }

}
