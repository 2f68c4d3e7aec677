/*
 * App-wide singleton holding two pieces of mutable state, the word database navigator and a
 * pending intent action, alongside helpers that launch the overlay-permission screen, the lock
 * screen service and the stored action from the application context. Theme selection reads a
 * preference and resolves it to a style resource. setPendingAction must run before
 * startPendingAction, which otherwise does nothing, and setWordDb must precede any getWordDb that
 * expects a value.
 */
package app.control

import alib.word.db.CategoryItemNavigator
import alib.word.ver2.DrawOverlayPermissionActivity
import alib.word.ver2.monitoring.LockScreenService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import java.util.Random
import lib.page.core.BaseApplication2
import lib.page.core.BaseBannerProvider
import lib.page.core.log.AppLog

object AppManager : BaseBannerProvider() {

    /**
     * The app's version code: Application recopies the word database when it changes, and
     * MainPresenter then migrates the copy once.
     */
    val dbVersion: Int
        get() = getVersionCode()

    private var wordDb: CategoryItemNavigator<Any>? = null
    private var pendingAction : String? = null

    fun startDrawOverlayPermission(requestCode : Int){
        val context = BaseApplication2.getAppContext()
        val intent = Intent(context, DrawOverlayPermissionActivity::class.java)
        intent.putExtra("request_code", requestCode)
        // Needed because the start comes from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun startLockScreenService(){
        AppLog.logInfo("callLockScreenService()")
        val context = BaseApplication2.getAppContext()
        val serviceIntent = Intent(context, LockScreenService::class.java)
        // From Android O a service started this way must promote itself to the foreground soon
        // after, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }
    }

    /**
     * The action is not cleared, so each call relaunches it.
     */
    fun startPendingAction(){
        pendingAction?.let {
            val context = BaseApplication2.getAppContext()
            val intent = Intent(it).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    fun setPendingAction(action : String){
        pendingAction = action
    }

    fun getThemeName(context: Context?) : String?{
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        return pref.getString("setting_main_theme", "AppTheme.Main")
    }

    fun getThemeId(context: Context, themes: Array<String>) : Int{
        var name = getThemeName(context)
        if (TextUtils.equals("random", name)) {
            /**
             * 마지막 항목을 제외하고 무작위로 선택
             */
            val r = Random()
            // nextInt(size-1) yields 0..size-2, so with four themes indexes 0 to 2 are picked;
            // themes needs at least two entries.
            name = themes[r.nextInt(themes.size-1)]
        }
        // Returns 0 when no style of that name exists.
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    fun exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    fun getWordDb() : CategoryItemNavigator<Any>?{
        return wordDb
    }

    fun setWordDb(wordDb : CategoryItemNavigator<Any>){
        this.wordDb = wordDb
    }


}
