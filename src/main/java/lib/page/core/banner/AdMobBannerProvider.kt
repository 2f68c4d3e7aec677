/*
 * Loads a Google Mobile Ads banner into a layout and reports the outcome to an
 * AdController.BannerListener. init binds the activity and initializes MobileAds when the rotator
 * lists "admob", and it must run before attach, which otherwise reports "NOT init SDK". attach
 * builds one AdView for each loading cycle, adds it at the bottom of the layout at once and
 * returns the stored adView. destroy releases the view and drops its listener.
 */
package lib.page.core.banner

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import lib.page.core.R
import lib.page.core.ads2.AdController
import lib.page.core.log.AppLog

object AdMobBannerProvider : BannerAdapter() {

    private var adUnitId: String? = null
    
    private fun createAdView(): AdView {
        adUnitId = adRotator.getKey(getNetworkName())
        val view = AdView(activity)
        val adSize = AdSize(AdSize.FULL_WIDTH, 50)
        view.apply {
            setAdSize(adSize)
            adUnitId = AdMobBannerProvider.adUnitId
            setTag(R.id.adview_type_tag, getNetworkName())
        }
        return view
    }

    private fun initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            MobileAds.initialize(activity) { initializationStatus ->
                AppLog.logDebug("admob onInitializationComplete(): $initializationStatus")
            }
        }
        // initialized is set even when the rotator does not list admob, so attach gets past its
        // init check in that case too.
        initialized = true
    }

    override fun attach(layout: ViewGroup, listener: AdController.BannerListener): View? {
        super.attach(layout, listener)
        if (!initialized) {
            listener.onFailed(this, "NOT init SDK")
            return null
        }

        // While loading is true, further attach calls build no new view and only return the
        // current adView.
        if (!loading) {
            loading = true

            AppLog.logInfo("BannerAdMob try to attach()!!")

            val ad = createAdView().apply {
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        // Both callbacks reach the listener only while loading is still true.
                        if (loading) {
                            super.onAdFailedToLoad(error)
                            listener.onFailed(AdMobBannerProvider, error.toString())
                        }
                    }

                    override fun onAdLoaded() {
                        if (loading) {
                            super.onAdLoaded()
                            listener.onLoaded(AdMobBannerProvider)
                        }
                    }
                }
                val adRequest = AdRequest.Builder().build()
                loadAd(adRequest)
            }
            addAtBottom(layout, ad)
            adView = ad
        }
        return adView
    }
    
    override fun startTimeout(listener: AdController.BannerListener) {
        // Reports a failure after 1000 ms if the ad is still loading by then.
        Handler().postDelayed({
            if (loading) {
                listener.onFailed(AdMobBannerProvider, "Wating time out.")
            }
        }, 1000L)
    }

    fun init(activity: Activity): AdMobBannerProvider {
        super.bind(activity)
        initSdk()
        return this
    }

    fun destroy() {
        (adView as? AdView)?.let { view ->
            view.destroy()
            // Clearing the listener drops the view's reference to the anonymous listener, which
            // holds the BannerListener.
            view.adListener = null
        }
    }

    override fun getNetworkName(): String {
        return "admob"
    }

}
