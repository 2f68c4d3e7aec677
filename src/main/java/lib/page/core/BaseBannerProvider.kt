/*
 * Keeps the banner providers' current activity and reads the app's package name and version code
 * from the application context. Setting the activity also hands it to ToastUtil.
 */
package lib.page.core

import android.app.Activity
import android.content.pm.PackageManager
import lib.page.core.log.ToastUtil

open class BaseBannerProvider {

    var activity: Activity? = null
        set(value) {
            // Each new value, null included, is passed on to ToastUtil.setAppContext.
            field = value
            ToastUtil.setAppContext(value)
        }

    fun getVersionCode(): Int {
        val context = BaseApplication2.getAppContext()
        var versionCode = 0
        // If the package lookup throws NameNotFoundException, versionCode stays 0 and 0 is
        // returned.
        try {
            val pluginPackageName = context.packageName
            val pluginPackageInfo = context.packageManager.getPackageInfo(pluginPackageName, 0)
            versionCode = pluginPackageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionCode
    }

    fun getPackageName(): String {
        return BaseApplication2.getAppContext().packageName
    }

}
