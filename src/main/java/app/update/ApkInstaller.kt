/*
 * Hands a downloaded APK to the system package installer. installApk first checks that the file
 * exists, then calls canInstall. When the unknown-sources permission is missing and the context is
 * an Activity, it calls requestInstallPermission, which opens the system settings page; the result
 * comes back through that Activity's onActivityResult with request code 10001. Otherwise
 * installApk fires an ACTION_VIEW intent carrying a FileProvider content URI.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

/**
 * APK安装工具类
 *
 * 职责：
 * 1. 检查安装权限
 * 2. 请求安装权限
 * 3. 启动APK安装
 */
object ApkInstaller {

    /**
     * 检查是否有安装权限
     *
     * Android 8.0 (API 26) 及以上需要检查"未知来源安装"权限
     */
    fun canInstall(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above this reflects the per-app "install unknown apps" switch, which
            // is the setting the page opened by requestInstallPermission changes.
            context.packageManager.canRequestPackageInstalls()
        } else {
            // Android 8.0以下不需要特殊权限
            true
        }
    }

    /**
     * 请求安装权限
     *
     * 打开系统"未知来源安装"设置页面，请求码为10001
     */
    fun requestInstallPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.packageManager.canRequestPackageInstalls()) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }
                @Suppress("DEPRECATION")
                activity.startActivityForResult(intent, 10001)
                Log.d("ApkInstaller", "请求安装权限")
            }
        }
    }

    /**
     * 安装APK
     *
     * @param context 上下文
     * @param apkFile APK文件
     * @return 是否成功启动安装
     */
    fun installApk(context: Context, apkFile: File): Boolean {
        return try {
            if (!apkFile.exists()) {
                Log.e("ApkInstaller", "APK文件不存在: ${apkFile.absolutePath}")
                return false
            }

            // 检查权限
            if (!canInstall(context)) {
                Log.e("ApkInstaller", "没有安装权限")
                // 在Activity中可以请求权限
                if (context is Activity) {
                    requestInstallPermission(context)
                }
                // This returns false even after settings were opened, so the caller must call
                // installApk again once the user has granted access.
                return false
            }

            // 启动系统安装界面
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK is needed because the context may be an application context rather than
                // an Activity. The read grant lets the installer open the content URI.
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        apkFile
                    ),
                    "application/vnd.android.package-archive"
                )
            }

            Log.d("ApkInstaller", "使用FileProvider安装: authority=${context.packageName}.fileprovider")
            context.startActivity(intent)
            Log.d("ApkInstaller", "启动APK安装: ${apkFile.absolutePath}")

            // True only means the installer screen was started, not that the install finished.
            true
        } catch (e: Exception) {
            Log.e("ApkInstaller", "安装APK失败", e)
            false
        }
    }


}
