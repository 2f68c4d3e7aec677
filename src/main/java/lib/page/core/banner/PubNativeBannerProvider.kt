/*
 * Loads a HyBid banner into a layout and reports the outcome to a BannerListener. init binds the
 * activity, reads the app token from resources and initializes HyBid when the rotator lists
 * "pubnative", and only then sets initialized. attach creates a HyBidBannerAdView and starts
 * loading it with the rotator key. The view is added to the bottom of the layout and stored at
 * once, before any load result arrives.
 */
package lib.page.core.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import lib.page.core.BaseApplication2
import lib.page.core.R
import lib.page.core.ads2.AdController
import lib.page.core.log.AppLog
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.views.HyBidBannerAdView
import net.pubnative.lite.sdk.views.PNAdView

object PubNativeBannerProvider : BannerAdapter() {

    private var appToken: String? = null
    
    private fun createAdView(): HyBidBannerAdView {
        return HyBidBannerAdView(activity)
    }

    private fun initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            val context = BaseApplication2.getAppContext()
            appToken = context.resources.getString(R.string.pubnative_app_token)
            // The token comes from the application context's resources, and initialization
            // receives the activity's Application.
            HyBid.initialize(appToken, activity.application)
            initialized = true
        }
    }

    override fun attach(layout: ViewGroup, listener: AdController.BannerListener): View? {
        super.attach(layout, listener)
        if (!initialized) {
            listener.onFailed(this, "NOT init SDK")
            return null
        }

        // While loading is true, repeated attach calls start no new load and return the current
        // adView.
        if (!loading) {
            loading = true

            AppLog.logInfo("BannerPubNative try to attach()!!")

            val ad = createAdView().apply {
                load(adRotator.getKey(getNetworkName()), object : PNAdView.Listener {

                    override fun onAdClick() {
                        AppLog.logDebug("BannerPubNative onAdClick()")
                    }

                    override fun onAdImpression() {
                        AppLog.logDebug("BannerPubNative onAdImpression()")
                    }

                    override fun onAdLoadFailed(e: Throwable?) {
                        // When e is null, the listener receives a null message.
                        listener.onFailed(PubNativeBannerProvider, e?.message)
                    }

                    override fun onAdLoaded() {
                        listener.onLoaded(PubNativeBannerProvider)
                    }
                })
            }
            // The view goes into the layout before loading finishes, so attach returns it even
            // when the load later fails.
            addAtBottom(layout, ad)
            adView = ad
        }
        return adView
    }



    fun init(activity: Activity): PubNativeBannerProvider {
        super.bind(activity)
        initSdk()
        return this
    }

    /**
     * destroy acts only if the stored adView is a HyBidBannerAdView.
     */
    fun destroy() {
        (adView as? HyBidBannerAdView)?.let { view ->
            view.destroy()
        }
    }

    override fun getNetworkName(): String {
        return "pubnative"
    }

}
