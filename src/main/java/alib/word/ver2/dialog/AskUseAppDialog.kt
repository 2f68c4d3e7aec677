package alib.word.ver2.dialog

import alib.word.ver2.LockScreenDialog
import android.app.Activity
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Asks the user to allow the app to show the word card over other apps; the button hands over to
 * the listener, which opens the setting.
 */
class AskUseAppDialog(
    activity: Activity,
    @StringRes message: Int,
    @StringRes button: Int,
    cancelable: Boolean,
    listener: DialogFactory.GotoSettingListener
) : LockScreenDialog(activity) {

    init {
        // When not cancelable, back and outside touches do nothing, so the button is the only way
        // out.
        setCancelable(cancelable)
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding is in pixels, not dp.
            setPadding(48, 48, 48, 48)
        }
        layout.addView(TextView(activity).apply { setText(message) })
        layout.addView(Button(activity).apply {
            setText(button)
            setOnClickListener {
                // The dialog is dismissed before the listener runs, so it is gone when the setting
                // opens.
                dismiss()
                listener.onConfirm()
            }
        })
        setContentView(layout)
    }
}
