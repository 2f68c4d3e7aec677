/*
 * Builds and immediately shows an AskUseAppDialog pointing the user to settings, returning the
 * shown dialog so callers can dismiss it.
 */
package alib.word.ver2.dialog

import alib.word.R
import alib.word.ver2.LockScreenDialog
import app.control.AppManager

object DialogFactory {

    interface GotoSettingListener {
        fun onConfirm()
    }

    fun show(listener: GotoSettingListener): LockScreenDialog {
        // AppManager.activity must be set when this runs, since the !! throws otherwise.
        return AskUseAppDialog(
            AppManager.activity!!,
            R.string.dialog_ask_use_app_ver_10,
            R.string.goto_setting,
            true,
            listener
        ).also {
            it.show()
        }
    }
}
