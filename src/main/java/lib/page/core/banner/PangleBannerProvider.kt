/*
 * Loads a Pangle express banner through TTAdSdk and reports the outcome to a BannerListener. init
 * stores the activity as context and initializes the SDK only when the rotator lists "pangle", and
 * only in that case does it set initialized. attach creates the ad manager and native loader,
 * requests one banner sized to the screen width in dp, then renders the first ad returned. The
 * interaction listener adds the rendered view to the layout and stores it as adView. Results
 * arrive through onError, an empty ad list, onRenderFail or onRenderSuccess.
 */
package lib.page.core.banner

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import lib.page.core.BaseApplication2
import lib.page.core.R
import lib.page.core.ads2.AdController
import lib.page.core.log.AppLog

object PangleBannerProvider : BannerAdapter() {
    private lateinit var ttAdManager: TTAdManager
    private lateinit var ttAdNative: TTAdNative
    private lateinit var expressAd: TTNativeExpressAd
    /**
     * context is assigned in init before initSdk runs, and attach reaches getDpWidth only after
     * init has set initialized, so it is set by the time attach reads it.
     */
    lateinit var context: Context

    private fun setInteractionListener(group: ViewGroup, listener: AdController.BannerListener, ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(ad: View, type: Int) {
                AppLog.logDebug("pangle onAdClicked()")
            }

            override fun onAdShow(ad: View, type: Int) {
                AppLog.logDebug("pangle onAdShow()")
            }

            override fun onRenderFail(ad: View, msg: String, code: Int) {
                listener.onFailed(this@PangleBannerProvider, "onRenderFail code=$code,message=$msg")
            }

            // The listener hears of success before the view is added. adView is set only here, so
            // attach does not return the view for this load.
            override fun onRenderSuccess(ad: View, width: Float, height: Float) {
                AppLog.logDebug("pangle onRenderSuccess")
                listener.onLoaded(this@PangleBannerProvider)
                group.addView(ad)
                adView = ad
            }
        })

        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
    }



    fun getDpWidth(context: Context): Float {
        val mResources = context.resources
        // Width in pixels divided by density gives dp. For example, 1080 px at density 3.0 gives
        // 360f.
        return mResources.displayMetrics.let { it.widthPixels / it.density }
    }

    private fun initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            val appId= activity.resources.getString(R.string.pangle_app_id)
            TTAdSdk.init(
                activity, TTAdConfig.Builder()
                    .appId(appId)
                    .appName(BaseApplication2.getBaseAppManager().getPackageName())
                    .build()
            );
            // When pangle is not in the rotator, initialized stays false and attach reports "NOT
            // init SDK".
            initialized = true
        }
    }

    override fun attach(layout: ViewGroup, listener: AdController.BannerListener): View? {
        super.attach(layout, listener)
        if (!initialized) {
            listener.onFailed(this, "NOT init SDK")
            return null
        } else {

            // The manager and native loader are fetched and stored again on every attach call that
            // passes the init check, even while a load is running.
            val ttAdManager = TTAdSdk.getAdManager()
            this.ttAdManager = ttAdManager
            val ttAdNative = ttAdManager.createAdNative(activity)
            this.ttAdNative = ttAdNative
            if (!loading) {
                loading = true

                AppLog.logInfo("BannerPangle try to attach()!!")
                val bannerId = adRotator.getKey(getNetworkName())
                // The accepted size is the full screen width in dp by 70 dp, and only one ad is
                // requested.
                val adSlot = AdSlot.Builder()
                    .setCodeId(bannerId) //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(getDpWidth(context), 70f).build()
                //调用loadBannerExpressAd请求广告,请求结果回调到NativeExpressAdListener中
                ttAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                    // 请求广告失败
                    override fun onError(code: Int, message: String) {
                        listener.onFailed(this@PangleBannerProvider, "code=$code,message=$message")
                    }

                    // 请求广告成功
                    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                        // A successful response with no ads is still reported as a failure.
                        if (ads.isEmpty()) {
                            listener.onFailed(this@PangleBannerProvider, "success load but empty ad")
                        } else {
                            // Only the first ad is used. Its listener is set before render so that
                            // the render result reaches the BannerListener.
                            expressAd = ads[0]
                            setInteractionListener(layout, listener, expressAd)
                            //调用render方法开始渲染广告
                            expressAd.render()
                        }
                    }
                })
            }
        }
        // Because loading is asynchronous, this returns the previous adView, or null.
        return adView
    }

    fun init(activity: Activity): PangleBannerProvider {
        super.bind(activity)
        this.context = activity
        initSdk()
        return this
    }

    override fun getNetworkName(): String {
        return "pangle"
    }

}
