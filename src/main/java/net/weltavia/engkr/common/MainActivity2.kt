/*
 * Hosts the word card screen and its lock screen setup. onCreate applies the theme that AppManager
 * picks from the setting_main_theme_values array. initView runs the startup steps in order: attach
 * this view to the presenter, migrate the database, register this activity with AppManager, ask
 * for overlay permission, show the word fragment, then start the lock screen service. mPresenter
 * is lateinit, so a subclass must assign it before calling initView.
 */
package net.weltavia.engkr.common

import alib.word.ver2.BaseWordFragment
import alib.word.activity.LockScreenActivity
import alib.word.ver2.LockScreenDialog
import alib.word.ver2.dialog.DialogFactory
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import lib.page.core.BaseApplication2
import lib.page.core.log.AppLog
import net.weltavia.engkr.R
import net.weltavia.engkr.WordFragment
import app.control.AppManager

open class MainActivity2 : LockScreenActivity(), MainPresenter.MainView {

    protected open lateinit var mPresenter: MainPresenter
    var mainActivity: MainActivity2? = null
        private set

    private var themeName: String? = null
    protected open var mWordFragment: BaseWordFragment? = null

    private var mLockDialog: LockScreenDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps a self reference that only this class can set, readable by other classes.
        this.mainActivity = this

        AppManager.getThemeId(applicationContext, resources.getStringArray(R.array.setting_main_theme_values)).run {
            setTheme(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10 with RESULT_OK closes the activity and then exits the whole app
        // through AppManager; other results fall through to the default handling.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish()
            AppManager.exitApp()
        }
    }

    override fun onResume() {
        super.onResume()
        AppLog.logError("onResume")
    }

    open fun initView() {
        AppLog.logError("callLockScreenService")
        mPresenter.attachView(this)
        mPresenter.migrateDatabase()

        AppManager.activity = this

        // Init Lock Screen Dialog
        mPresenter.refreshLockScreenPopup()
        showWordFragment()
        callLockScreenService()

    }


    open fun showWordFragment() {
        AppLog.logError("showWordFragment")
        // A recreated activity keeps the card that the FragmentManager restored.
        mWordFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseWordFragment
            ?: WordFragment.newInstance()
        // Adding only a fragment that is not yet attached keeps the container from getting a
        // second copy of the card.
        if (mWordFragment != null && !mWordFragment!!.isAdded) {
            removeWordFragment()
            supportFragmentManager.beginTransaction().run {
                add(R.id.fragment_container, mWordFragment!!).commitAllowingStateLoss()
            }
        }
    }


    internal open fun showUseLockScreenPopup() {
        AppLog.logError("showUseLockScreenPopup")
        // Dismissing the old dialog first means repeated refreshes leave at most one permission
        // dialog on screen.
        mLockDialog?.dismiss()
        // Asks only on API levels above P, and only when the app still lacks permission to draw
        // over other apps.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Settings.canDrawOverlays(BaseApplication2.getAppContext())) {
            mLockDialog = DialogFactory.show(object : DialogFactory.GotoSettingListener {
                override fun onConfirm() {
                    // Opens the overlay permission settings with request code 10002.
                    AppManager.startDrawOverlayPermission(10002)
                }
            })

        }
    }


    protected open fun callLockScreenService() {
        AppLog.logError("callLockScreenService")
        // Waits 5000 ms on a Handler created on this thread before asking AppManager to start the
        // service.
        Handler().postDelayed({
            AppManager.startLockScreenService()
        }, 5000)
    }

    private fun removeWordFragment() {
        AppLog.logError("removeWordFragment")
        mWordFragment?.let { frag ->
            if (frag.isAdded)
                supportFragmentManager.beginTransaction().run {
                    remove(frag).commitAllowingStateLoss()
                }
        }
    }
}
