/*
 * Posts a system notification whose title and body are both the given text, gated by a flag stored
 * in CacheStore. initPushNotificationOpenStatus loads that flag and must be called from a
 * coroutine; until it runs, notifications are allowed. Each post goes through a channel keyed by
 * the package name and takes a fresh id, so notifications pile up instead of replacing one
 * another.
 */
package app.common.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.R
import com.fensaren.project_common.cache.CacheStore

class PushNotificationUtils {
    companion object {
        private var notificationEnabled = true
        /**
         * Shared by every call in the process; each post uses the current value and then
         * increments it.
         */
        private var notificationId = 1001
        private val channelName = "PushNotification"
        suspend fun initPushNotificationOpenStatus() {
            // A missing preference counts as enabled.
            notificationEnabled = CacheStore.getBoolean(Utils.getApp(), "preference_key_push_notification", true)
        }

        fun showNotification(text: String) {
            if (notificationEnabled) {
                val context = Utils.getApp()
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notificationManagerCompat = NotificationManagerCompat.from(context)
                // Channels exist only from API 26. Creating an existing channel again only updates
                // its name, so doing this on every post does no harm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel(
                        context.packageName,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    notificationManagerCompat.createNotificationChannel(notificationChannel)
                }
                val notification = NotificationCompat.Builder(
                    context,
                    context.packageName
                )
                    .setContentTitle(text)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setPriority(4)
                    .build()
                notificationManager.notify(notificationId++, notification)
            }
        }
    }
}
