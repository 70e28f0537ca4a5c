/*
 * Shows the progress of an update download in a single notification slot, and reuses
 * NOTIFICATION_ID so each call replaces the previous state. showDownloadStarted shows an
 * indeterminate bar and showProgress shows a determinate bar with megabyte counts. The sequence
 * then ends with either showDownloadComplete, whose tap launches the package installer, or
 * showDownloadFailed. getInstance must run before any other member, because it stores the
 * application context that every builder reads and it creates the channel.
 * setMainActivityClassName decides which Activity the progress and failure notifications open;
 * without it, the package's launcher intent is used.
 */
package app.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import com.fensaren.project_common.R
import java.io.File

/**
 * 常量定义
 */
private const val NOTIFICATION_ID = 10086
/**
 * Once the channel is registered, later code cannot raise the importance set at creation on API 26
 * and above.
 */
private const val CHANNEL_ID = "apk_download_channel"

/**
 * 下载通知管理器
 */
class DownloadNotification private constructor() {

    companion object {
        @Volatile
        private var instance: DownloadNotification? = null
        private lateinit var appContext: Context
        private fun getContext(): Context = appContext
        private var mainActivityClassName: String? = null  // 主Activity类名

        /**
         * 获取单例
         */
        fun getInstance(context: Context): DownloadNotification {
            // Double-checked locking: the volatile read skips the lock on the fast path, and the
            // second check inside synchronized stops two threads from both building an instance.
            return instance ?: synchronized(this) {
                instance ?: DownloadNotification().also {
                    // appContext must be assigned before createNotificationChannel, since
                    // getContext reads a lateinit property and would throw if it were still unset.
                    // Later calls with another context keep the first application context.
                    appContext = context.applicationContext
                    it.createNotificationChannel()
                    instance = it
                }
            }
        }

        /**
         * 设置主Activity类名（必须在使用前调用）
         *
         * 使用方式：
         * ```
         * DownloadNotification.setMainActivityClassName("com.example.app.MainActivity")
         * ```
         *
         * @param className 主Activity的完整类名（包含包名）
         */
        fun setMainActivityClassName(className: String) {
            mainActivityClassName = className
        }
    }

    private var apkPath: String? = null

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered only on API 26 and above, where channels exist;
            // IMPORTANCE_LOW posts the notification without sound.
            val channel = NotificationChannel(
                CHANNEL_ID,
                getContext().getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = getContext().getString(R.string.notification_channel_desc)
                setShowBadge(false)
            }
            val notificationManager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * 获取通知管理器
     */
    private fun getNotificationManager(): NotificationManagerCompat {
        return NotificationManagerCompat.from(getContext())
    }

    /**
     * 显示下载开始通知
     */
    fun showDownloadStarted() {
        val context = getContext()
        val contentIntent = createContentIntent()

        // Indeterminate progress animates the bar while the size is still unknown, and ongoing
        // stops the user swiping the notification away during the download.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.notification_downloading))
            .setContentText(context.getString(R.string.notification_preparing))
            .setProgress(100, 0, true)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .build()

        try {
            getNotificationManager().notify(NOTIFICATION_ID, notification)
            Log.d("DownloadNotification", "显示下载开始通知")
        } catch (e: SecurityException) {
            Log.e("DownloadNotification", "没有通知权限", e)
        }
    }

    /**
     * 显示下载进度通知
     *
     * @param progress 下载进度（0-100）
     * @param downloadedBytes 已下载字节数
     * @param totalBytes 总字节数
     */
    fun showProgress(progress: Int, downloadedBytes: Long, totalBytes: Long) {
        val context = getContext()
        // Bytes are divided by 1024 twice, so 5,242,880 of 15,728,640 bytes reads "5.0MB /
        // 15.0MB". The format uses the default locale, so the decimal separator may be a comma.
        val contentText = String.format(
            "%.1fMB / %.1fMB",
            downloadedBytes / 1024.0 / 1024.0,
            totalBytes / 1024.0 / 1024.0
        )

        // progress is drawn against a fixed max of 100, so callers pass a percentage from 0 to
        // 100.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.notification_downloading))
            .setContentText(contentText)
            .setProgress(100, progress, false)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(createContentIntent())
            .build()

        try {
            getNotificationManager().notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            Log.e("DownloadNotification", "没有通知权限", e)
        }
    }

    /**
     * 显示下载完成通知（可点击安装）
     */
    fun showDownloadComplete(apkPath: String) {
        this.apkPath = apkPath
        val context = getContext()

        // 取消之前的通知
        getNotificationManager().cancel(NOTIFICATION_ID)

        // A max of 0 in setProgress removes the bar, and auto-cancel dismisses the notification
        // once tapped. High priority affects devices older than API 26, where channel importance
        // does not apply.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(context.getString(R.string.notification_download_complete))
            .setContentText(context.getString(R.string.notification_click_to_install))
            .setProgress(0, 0, false)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentIntent(createInstallPendingIntent(apkPath))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        try {
            getNotificationManager().notify(NOTIFICATION_ID, notification)
            Log.d("DownloadNotification", "显示下载完成通知: $apkPath")
        } catch (e: SecurityException) {
            Log.e("DownloadNotification", "没有通知权限", e)
        }
    }

    /**
     * 显示下载失败通知
     */
    fun showDownloadFailed(error: String) {
        val context = getContext()
        // The notification is not ongoing, so the user can swipe the failure away; tapping it
        // reopens the app through createContentIntent.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(context.getString(R.string.notification_download_failed))
            .setContentText(error)
            .setProgress(0, 0, false)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentIntent(createContentIntent())
            .build()

        try {
            getNotificationManager().notify(NOTIFICATION_ID, notification)
            Log.d("DownloadNotification", "显示下载失败通知: $error")
        } catch (e: SecurityException) {
            Log.e("DownloadNotification", "没有通知权限", e)
        }
    }

    /** cancel() under the name AppDownloader uses. */
    fun cancel2() = cancel()

    /**
     * 取消通知
     */
    fun cancel() {
        getNotificationManager().cancel(NOTIFICATION_ID)
        Log.d("DownloadNotification", "取消通知")
    }

    /**
     * 创建点击跳转的PendingIntent（打开应用）
     *
     * 用于下载进度、下载失败等通知的点击事件
     * 点击后打开应用主界面
     */
    private fun createContentIntent(): PendingIntent {
        val context = getContext()

        // The explicit class is used when a name is set; a null name or a ClassNotFoundException
        // both fall back to createLaunchIntent.
        val intent = mainActivityClassName?.let { className ->
            try {
                Intent(context, Class.forName(className)).apply {
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    // The launcher action and category together with RESET_TASK_IF_NEEDED bring an
                    // existing app task to the front instead of starting a separate one.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                }
            } catch (e: ClassNotFoundException) {
                Log.e("DownloadNotification", "找不到主Activity类: $mainActivityClassName", e)
                createLaunchIntent(context)
            }
        } ?: createLaunchIntent(context)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it in place. FLAG_IMMUTABLE is required when targeting API 31 and above.
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * 使用PackageManager获取应用的启动Intent
     *
     * 作为备选方案，适用于无法使用具体Activity类的情况
     */
    private fun createLaunchIntent(context: Context): Intent {
        // An empty Intent stands in when the package declares no launcher Activity.
        return context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        } ?: Intent()
    }

    /**
     * 创建点击安装的PendingIntent
     */
    private fun createInstallPendingIntent(apkPath: String): PendingIntent {
        val context = getContext()
        val intent = Intent(Intent.ACTION_VIEW).apply {
            val file = File(apkPath)
            // The read grant lets the installer open the content URI. The authority must match the
            // FileProvider declared for this package, otherwise getUriForFile throws.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            setDataAndType(uri, "application/vnd.android.package-archive")
        }

        // The request code is the current time truncated to Int. It changes from call to call, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier install PendingIntent.
        return PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
