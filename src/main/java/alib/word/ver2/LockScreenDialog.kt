/*
 * Full-screen dialog on a translucent, title-less theme that darkens whatever lies behind it;
 * subclasses inherit this dim from init.
 */
package alib.word.ver2

import android.app.Dialog
import android.content.Context
import android.view.WindowManager

open class LockScreenDialog(private val context: Context) : Dialog(
    context,
    android.R.style.Theme_Translucent_NoTitleBar
) {

    init {
        val lparams = WindowManager.LayoutParams()
        lparams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // 0.8 darkens the background strongly; 0 would leave it undimmed.
        lparams.dimAmount = 0.8f
        window?.setAttributes(lparams)
    }
}
