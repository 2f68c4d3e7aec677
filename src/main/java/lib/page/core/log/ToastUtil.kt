/*
 * Shows toasts through a context stored by setAppContext; until one is set, or after it is set to
 * null, both show methods do nothing.
 */
package lib.page.core.log

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtil {

    /**
     * Exposes the object as a static field for Java callers.
     */
    @JvmField
    val instance = this

    private var appContext: Context? = null

    fun setAppContext(context: Context?) {
        this.appContext = context
    }

    fun showToastRes(@StringRes resId: Int, duration: Int) {
        this.appContext?.run {
            Toast.makeText(this, resId, duration).show()
        }
    }

    fun showToastText(text: String?, duration: Int) {
        this.appContext?.run {
            Toast.makeText(this, text, duration).show()
        }
    }
}
