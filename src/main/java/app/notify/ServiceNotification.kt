/*
 * Supplies the notification a foreground service can show while the app runs. On Android O and
 * later, the object's init creates a low-importance, badge-free channel hidden on the lock screen
 * the first time the object is used. createNotification then builds a minimum-priority
 * notification whose tap opens that channel's system settings, and getNotificationId gives the
 * fixed id to pair with it.
 */
package app.notify

import alib.word.R
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import lib.page.core.BaseApplication2

object ServiceNotification{

    private const val CHANNEL_ID = "FORGROUD_SERVICE"
    private const val NOTIFICATION_ID = 1000

    init{
        val context = BaseApplication2.getAppContext()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only when getNotificationChannel returns null, so later runs
            // reuse the existing channel as it stands.
            notificationManager.getNotificationChannel(CHANNEL_ID) ?:run{
                val name = context.getString(R.string.noti_channel_app_running)
                val importance = NotificationManager.IMPORTANCE_LOW //Set the importance level
                val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
                mChannel.setShowBadge(false)
                mChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    private fun createSettingsIntent() : Intent{
        val context = BaseApplication2.getAppContext()
        // Targets the settings page for this one channel, identified by CHANNEL_ID together with
        // the package name.
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        return intent
    }

    fun createNotification() : Notification?{
        val context = BaseApplication2.getAppContext()
        lateinit var notification : Notification
        // Three outcomes by version: below API 18 a bare Notification(), API 18 to 25 null, and
        // API 26 and up the built notification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            notification = Notification()
        }else{
            notification = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // Request code 1 with FLAG_UPDATE_CURRENT updates the extras of an existing
                // matching PendingIntent rather than creating a new one.
                val reIntent = PendingIntent.getActivity(context, 1, createSettingsIntent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentIntent(reIntent)
                    .setContentTitle(null)
                    .setSubText(null)
                    .setContentText(null)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setStyle(NotificationCompat.BigTextStyle()
                        .setBigContentTitle(context.getString(R.string.noti_title_app_running))
                        .bigText(context.getString(R.string.noti_des_app_running)))
                    .setPriority(Notification.PRIORITY_MIN)
                    .build()
            }else{
                return null
            }
        }
        return notification
    }

    fun getNotificationId() : Int{
        return NOTIFICATION_ID
    }
}
