/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens MainActivity when tapped. onMessageReceived hands every message to showNotification.
 * showNotification builds the launch intent from the optional "url" data entry, wraps it in a
 * one-shot PendingIntent, makes sure the channel exists on Android 8.0+, and posts the
 * notification. New registration tokens are only written to the debug log.
 */
package com.fensaren.orderpin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fensaren.orderpin.main.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import timber.log.Timber

class FireMessageService : FirebaseMessagingService() {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Fire 传递消息到app进程
     *
     * 创建一个notification 并点击notification时跳入MainActivity
     *
     */
    private fun showNotification(remoteMessage: RemoteMessage) {
        Timber.d("notification ==== %s", remoteMessage.data)
        // The "url" entry becomes the intent data. A message without it still opens MainActivity,
        // just with null data. CLEAR_TOP drops any activities stacked above an existing
        // MainActivity.
        val intent = Intent(this, MainActivity::class.java).apply {
            data = remoteMessage.data["url"]?.let { Uri.parse(it) }
            // 清空栈顶 页面
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // From Android 12 (S) a PendingIntent must declare its mutability. Below S the value 0
        // adds no flag, so only FLAG_ONE_SHOT applies.
        val flagMutable =

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_MUTABLE
            else 0

        val notification: RemoteMessage.Notification? = remoteMessage.notification
        // FLAG_ONE_SHOT lets the intent fire only once, so a second tap on the same pending intent
        // does nothing.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,// 启动跳转Intent
            flagMutable or PendingIntent.FLAG_ONE_SHOT, // 跳转 flags
        )
        // channel_id 取自消息 notification 字段 无配置默认 system
        val channelId = notification?.channelId ?: "system"

        // 使用系统通知音频
        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The title is always the app name. The body comes from the message's notification payload
        // and is null for data-only messages.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(StringUtils.getString(R.string.app_name))
            .setContentText(notification?.body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Android 8.0 及以上需要创建通知频道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is (re)created on every message under the message's channelId, with the
            // display name "system" whatever the id. Creating an existing channel id again does
            // not reset its importance.
            val channel = NotificationChannel(
                channelId, "system",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 means each new push replaces the previous notification rather than
        // stacking beside it.
        notificationManager.notify(
            0,
            notificationBuilder.build()
        )

    }

    /**
     * The token is only logged here. Nothing in this class sends it anywhere.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logToken(token)
    }

    /**
     * 收到消息时展示通知
     *
     * @param remoteMessage RemoteMessage
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage)
    }

    private fun logToken(token: String) {
        Timber.d("message-token-init === %s", token)
    }


    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
