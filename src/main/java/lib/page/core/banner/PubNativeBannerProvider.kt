package lib.page.core.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import lib.page.core.BaseApplication2
import lib.page.core.R
import lib.page.core.ad.AdController
import lib.page.core.log.AppLog
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.views.HyBidBannerAdView
import net.pubnative.lite.sdk.views.PNAdView

object PubNativeBannerProvider : BannerProvider() {

    private var appToken: String? = null
    
    private fun createAdView(): HyBidBannerAdView {
        return HyBidBannerAdView(activity)
    }

    private fun initSdk() {
        if (adConfig.isEnabled(getName())) {
            val contenxt = BaseApplication2.getAppContext()
            appToken = contenxt.resources.getString(R.string.pubnative_app_token)
            // Only set initialized when enabled, so a disabled provider fails attach immediately.
            HyBid.initialize(appToken, activity.application)
            sdkInitialized = true
        }
    }

    override fun attach(layout: ViewGroup, listener: AdController.BannerListener): View? {
        super.attach(layout, listener)
        if (!sdkInitialized) {
            listener.onFailed(this, "NOT init SDK")
            return null
        }

        if (!attached) {
            attached = true

            AppLog.logInfo("BannerPubNative try to attach()!!")

            val ad = createAdView().apply {
                // The ad id comes from the config at load time; it is not cached like the app
                // token.
                load(adConfig.getAdId(getName()), object : PNAdView.Listener {

                    override fun onAdClick() {
                        AppLog.logDebug("BannerPubNative onAdClick()")
                    }

                    override fun onAdImpression() {
                        AppLog.logDebug("BannerPubNative onAdImpression()")
                    }

                    override fun onAdLoadFailed(e: Throwable?) {
                        // The failure message may be null when no throwable is supplied.
                        listener.onFailed(PubNativeBannerProvider, e?.message)
                    }

                    override fun onAdLoaded() {
                        listener.onLoaded(PubNativeBannerProvider)
                    }
                })
            }
            // The view is attached at once, before the load finishes, unlike Man and Pangle, which
            // add it on success.
            attachView(layout, ad)
            bannerView = ad
        }
        return bannerView
    }



    fun init(activity: Activity): PubNativeBannerProvider {
        super.bindActivity(activity)
        initSdk()
        return this
    }

    /**
     * Destroys only if the current banner is a HyBid view; bannerView itself is left set.
     */
    fun destroy2() {
        (bannerView as? HyBidBannerAdView)?.let { view ->
            view.destroy()
        }
    }

    override fun getName(): String {
        return "pubnative"
    }

}
