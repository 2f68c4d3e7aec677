/*
 * Requests a banner through the AdManView SDK and reports the outcome to a BannerListener. init
 * binds the activity and calls AdManView.init when the rotator lists "man". attach fills a shared
 * AdData from a slash-separated slot key, attaches a listener and sends the request. The view is
 * added to the layout and stored as adView only when the success callback carries ad code "200".
 * Every other result goes to listener.onFailed, and that includes a key that cannot be parsed.
 */
package lib.page.core.banner

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.mmc.man.AdListener
import com.mmc.man.data.AdData
import com.mmc.man.view.AdManView
import lib.page.core.BaseApplication2
import lib.page.core.R
import lib.page.core.ads2.AdController
import lib.page.core.log.AppLog

object ManBannerProvider : BannerAdapter() {

    /**
     * A single AdData serves every request, and createAdManView overwrites its fields before each
     * view is created.
     */
    private val adData = AdData()
    private var slotId: String? = null

    private fun createAdManView(): AdManView? {
        val ids = adRotator.getKey(getNetworkName())
        // slotId is kept so that the "Wrong ad id" message in attach can show the key that failed.
        slotId = ids
        if (ids != null) {
            try {
                val appID = BaseApplication2.getBaseAppManager().getPackageName()
                val appName = activity.getString(R.string.app_name)
                var requesturl = activity.getString(R.string.google_url_5)
                // The key needs at least three slash-separated integers. For example, "12/34/56"
                // gives publisher 12, media 34 and section 56. Fewer parts or non-numeric parts
                // throw, the catch below handles it, and null is returned.
                val mids = ids.split("/").toTypedArray()
                val publisherId = Integer.parseInt(mids[0])
                val mediaId = Integer.parseInt(mids[1])
                val sectionId = Integer.parseInt(mids[2])
                val interstitialid = "1"
                val age = 0
                val advid = "0"
                val channelNo = "0"
                val userToken = "0"
                val paramtoken = "0"
                adData.major("bannerid", interstitialid, publisherId, mediaId, sectionId, requesturl, appID, appName, 320, 50)
                adData.setUserAgeLevel(age)
                adData.isPermission(advid, channelNo)
                adData.setApiModule(paramtoken, userToken)

                // The view is created only after adData is filled, and attach then passes that
                // same adData to setData.
                return AdManView(activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
    private fun initSdk() {
        if (adRotator.containsNetwork(getNetworkName())) {
            AdManView.init(activity, null)
        }
        // initialized is set whether or not the rotator lists man.
        initialized = true
    }

    override fun attach(layout: ViewGroup, listener: AdController.BannerListener): View? {
        super.attach(layout, listener)
        if (!initialized) {
            listener.onFailed(this, "NOT init SDK")
            return null
        }

        if (!loading) {
            loading = true

            AppLog.logInfo("BannerMan try to attach()!!")
            // A null view (a malformed id) skips the request and is reported as a failure.
            createAdManView()?.run {
                // The callbacks use this@ManBannerProvider because a plain this would be the
                // anonymous AdListener.
                setData(adData,object : AdListener{
                    override fun onAdErrorCode(view: Any?, flag: String?, mmcad: String?, adcode: String?, message: String?) {
                        listener.onFailed(this@ManBannerProvider, "$flag : $mmcad : $adcode : $message")
                    }
                    override fun onAdEvent(view: Any?, flag: String?, mmcad: String?, adcode: String?, message: String?) {
                    }
                    override fun onAdFailCode(view: Any?, flag: String?, mmcad: String?, adcode: String?, message: String?) {
                        listener.onFailed(this@ManBannerProvider, "$flag : $mmcad : $adcode : $message")
                    }
                    override fun onPermissionSetting(view: Any?, permission: String?) {}
                    override fun onAdSuccessCode(view: Any?, flag: String?, mmcad: String?, adcode: String?, message: String?) {
                        activity.runOnUiThread {
                            // When adData.apiModule is "1", even a success callback is reported as
                            // a failure.
                            if ("1" == adData.apiModule) {
                                listener.onFailed(this@ManBannerProvider, "$flag : $mmcad : $adcode : $message")
                            } else {
                                activity.runOnUiThread {
                                    // Only ad code "200" counts as loaded; any other success code
                                    // is reported as a failure.
                                    if ("200" == adcode) {
                                        listener.onLoaded(this@ManBannerProvider)
                                        // The view is added only here, on code 200, so failed
                                        // requests leave the layout unchanged.
                                        this@run.addBannerView(layout)
                                        adView = this@run
                                    } else {
                                        listener.onFailed(this@ManBannerProvider, "$flag : $mmcad : $adcode : $message")
                                    }
                                }
                            }
                        }
                    }
                })
                // The request gets a new Handler created on the thread that calls attach.
                request(Handler())
            } ?: listener.onFailed(this, "Wrong ad id : $slotId")
        }
        // adView is assigned only in the asynchronous success callback, so right after a request
        // this returns the earlier view, or null.
        return adView
    }




    fun init(activity: Activity): ManBannerProvider {
        super.bind(activity)
        initSdk()
        return this
    }

    /**
     * destroy acts only if the stored adView is an AdManView.
     */
    fun destroy() {
        (adView as? AdManView)?.let { view ->
            view.onDestroy()
        }
    }

    override fun getNetworkName(): String {
        return "man"
    }

}
