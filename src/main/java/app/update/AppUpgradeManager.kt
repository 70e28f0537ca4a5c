/*
 * Downloads an APK, checks its integrity, then validates it and launches installation, publishing
 * each stage through two StateFlows that the UI can observe. The field apkPath links the two
 * flows: a completed download, getDownloadedFilePath or installFromPath sets it, every failure and
 * reset clears it, and installApk reads it. Because of that link, a download or a lookup has to
 * finish before installApk runs. Both long operations are launched in a scope the caller supplies,
 * so they return at once and report only through the flows.
 */
package app.update

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import app.util.StringResources
import com.fensaren.project_common.R
import com.fensaren.project_common.upgrade.AppDownloader
import com.fensaren.project_common.upgrade.model.DownloadProgress
import com.fensaren.project_common.upgrade.model.InstallStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * 应用升级管理器，负责APK的下载和安装流程
 */
class AppUpgradeManager(private val context: Context) {

    /**
     * Holds the process-wide instance, created lazily with double-checked locking on the companion
     * object.
     */
    companion object {
        private const val TAG = "AppUpgradeManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppUpgradeManager? = null

        /**
         * Only the first call's context is used, and it is reduced to the application context so
         * no Activity is kept; later calls ignore their argument.
         */
        fun getInstance(context: Context): AppUpgradeManager {
            return instance ?: synchronized(this) {
                instance ?: AppUpgradeManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Does the actual transfer, file status checks and cleanup in the download directory.
     */
    private val downloader = AppDownloader(context)
    /**
     * The APK file that installApk will use; null means there is nothing to install.
     */
    private var apkPath: String? = null

    // 下载进度状态流
    private val mutableDownloadProgress = MutableStateFlow<DownloadProgress>(DownloadProgress.Idle)
    /**
     * Read-only view; only this class changes the value.
     */
    val downloadProgress: StateFlow<DownloadProgress> = mutableDownloadProgress.asStateFlow()

    // 安装状态流
    private val mutableInstallStatus = MutableStateFlow<InstallStatus>(InstallStatus.Idle)
    /**
     * Read-only view of the install stage, driven only by installApk.
     */
    val installStatus: StateFlow<InstallStatus> = mutableInstallStatus.asStateFlow()

    // ========== 文件管理 ==========

    private fun fileNameFor(url: String): String? = try {
        val name = url.substringBefore('?').substringAfterLast('/')
        if (name.endsWith(".apk", true)) name else "app_${System.currentTimeMillis()}.apk"
    } catch (_: Exception) {
        // A null name makes getDownloadedFilePath return null and is passed on unchanged to
        // cleanup.
        null
    }

    /**
     * Delegates to the downloader; when expectedSize is omitted, no size is passed.
     */
    fun checkFileStatus(url: String, expectedSize: Long? = null): AppDownloader.FileStatus =
        downloader.resolveStatus(url, expectedSize)


    /**
     * startDownload passes the name derived from the new URL here, as the file to keep.
     */
    fun deleteOldFiles(fileName: String?) {
        downloader.cleanOldFiles(fileName)
        Log.d(TAG, "已清理下载文件")
    }

    /**
     * 获取下载文件路径
     */
    fun getDownloadedFilePath(url: String): String? {
        // Checks without an expected size, so only the downloader's own notion of completion
        // counts.
        val status = checkFileStatus(url)
        if (status == AppDownloader.FileStatus.COMPLETED) {
            val finalName = fileNameFor(url) ?: return null
            val f = File(downloader.getDownloadDir(), finalName)
            if (f.exists()) {
                // Side effect: a later installApk call will install this file.
                apkPath = f.absolutePath
                return apkPath
            }
        }
        return null
    }

    // ========== 安装逻辑 ==========

    /**
     * 开始安装APK
     */
    fun installApk(activity: Activity, scope: CoroutineScope) {
        // Returns immediately; results arrive only through installStatus.
        scope.launch {
            try {
                Log.d(TAG, "========== 开始安装流程 ==========")

                // Read once when the coroutine starts, so a path set after that point is not used
                // by this run.
                val path = apkPath
                if (path.isNullOrEmpty()) {
                    Log.e(TAG, "没有可安装的APK文件")
                    mutableInstallStatus.value = InstallStatus.ApkNotFound(
                        StringResources.getString(R.string.upgrade_error_no_apk)
                    )
                    return@launch
                }

                val apkFile = File(path)
                if (!apkFile.exists()) {
                    Log.e(TAG, "APK文件不存在: $path")
                    mutableInstallStatus.value = InstallStatus.ApkNotFound(
                        StringResources.getString(R.string.upgrade_error_apk_not_found)
                    )
                    // Clears the stale path so the next attempt reports "no APK" instead of
                    // repeating the lookup.
                    apkPath = null
                    return@launch
                }

                // 校验APK包
                Log.d(TAG, "校验APK包信息...")
                // Shown while package validation runs off the main thread.
                mutableInstallStatus.value = InstallStatus.Preparing
                val validationResult = withContext(Dispatchers.IO) {
                    ApkValidator.validatePackage(context, apkFile)
                }

                // Valid falls through to else; a retryable failure maps to Failed, and any other
                // failure maps to UnrecoverableError.
                when (validationResult) {
                    is ApkValidator.ValidationResult.Failed -> {
                        Log.e(TAG, "APK校验失败（可重试）: ${validationResult.reason}")
                        mutableInstallStatus.value = InstallStatus.Failed(validationResult.reason)
                        return@launch
                    }
                    is ApkValidator.ValidationResult.UnrecoverableFailed -> {
                        Log.e(TAG, "APK校验失败（不可恢复）: ${validationResult.reason}")
                        mutableInstallStatus.value = InstallStatus.UnrecoverableError(validationResult.reason)
                        return@launch
                    }
                    else -> { /* continue */ }
                }

                // 检查安装权限
                if (!ApkInstaller.canInstall(activity)) {
                    // Nothing retries after the permission prompt, so the caller must call
                    // installApk again once the user grants it.
                    Log.d(TAG, "请求安装权限...")
                    withContext(Dispatchers.Main) {
                        ApkInstaller.requestInstallPermission(activity)
                    }
                    mutableInstallStatus.value = InstallStatus.Failed(
                        StringResources.getString(R.string.upgrade_error_permission_required)
                    )
                    return@launch
                }

                // 执行安装
                Log.d(TAG, "开始安装APK: $path")
                mutableInstallStatus.value = InstallStatus.Installing
                // The installer runs on Main because it works with the Activity; true only means
                // the install flow was started.
                val success = withContext(Dispatchers.Main) {
                    ApkInstaller.installApk(activity, apkFile)
                }
                if (success) {
                    Log.d(TAG, "安装流程启动成功")
                    // Success here means the system installer was launched, not that the package
                    // finished installing.
                    mutableInstallStatus.value = InstallStatus.Success
                } else {
                    Log.e(TAG, "安装流程启动失败")
                    mutableInstallStatus.value = InstallStatus.Failed(
                        StringResources.getString(R.string.upgrade_error_install_failed)
                    )
                }

                Log.d(TAG, "========== 安装流程结束 ==========")
            } catch (e: Exception) {
                Log.e(TAG, "安装流程异常", e)
                mutableInstallStatus.value = InstallStatus.Failed(
                    StringResources.getString(R.string.upgrade_error_unknown)
                )
            }
        }
    }

    /**
     * 直接从指定路径安装APK
     */
    fun installFromPath(activity: Activity, apkFilePath: String, scope: CoroutineScope) {
        // Replaces any path left by a download, so this file is installed instead.
        apkPath = apkFilePath
        installApk(activity, scope)
    }

    // ========== 状态管理 ==========

    /**
     * 重置状态
     */
    fun reset() {
        // Coroutines already launched by startDownload or installApk are not cancelled, so a
        // running one can publish new values after this.
        mutableDownloadProgress.value = DownloadProgress.Idle
        mutableInstallStatus.value = InstallStatus.Idle
        apkPath = null
        Log.d(TAG, "已重置状态")
    }

    // ========== 下载逻辑 ==========

    /**
     * 开始下载APK
     */
    fun startDownload(
        downloadUrl: String,
        expectedMd5: String?,
        expectedSize: Long?,
        scope: CoroutineScope
    ) {
        scope.launch {
            try {
                Log.d(TAG, "========== 开始下载流程 ==========")
                Log.d(TAG, "下载地址: $downloadUrl")

                // Cleanup runs on IO, and its failures are only logged so they never block the
                // download.
                withContext(Dispatchers.IO) {
                    try {
                        val currentFileName = fileNameFor(downloadUrl)
                        Log.d(TAG, "清理旧文件，保留: $currentFileName")
                        deleteOldFiles(currentFileName)
                    } catch (e: Exception) {
                        Log.w(TAG, "清理旧文件失败: ${e.message}")
                    }
                }

                Log.d(TAG, "开始下载APK...")
                // Cleared before downloading so an install started meanwhile finds nothing rather
                // than an old file.
                apkPath = null
                // collect suspends until the download flow ends; each emission is published before
                // it is handled.
                downloader.download(downloadUrl, expectedMd5 = expectedMd5, expectedSize = expectedSize)
                    .collect { progress ->
                        mutableDownloadProgress.value = progress
                        when (progress) {
                            is DownloadProgress.Completed -> {
                                apkPath = progress.filePath
                                Log.d(TAG, "APK下载完成: ${progress.filePath}")
                                // Runs inside collect, so later emissions wait; a failed check
                                // overwrites the Completed value just published.
                                validateDownloadedApk(progress.filePath, expectedMd5)
                            }

                            is DownloadProgress.Failed -> {
                                Log.e(TAG, "APK下载失败: ${progress.error}")
                                apkPath = null
                            }

                            is DownloadProgress.UnrecoverableError -> {
                                Log.e(TAG, "APK下载失败, 无法恢复的错误: ${progress.error}")
                                apkPath = null
                            }

                            else -> { /* Progress update only */
                            }
                        }
                    }
                Log.d(TAG, "========== 下载流程结束 ==========")
            } catch (e: CancellationException) {
                // Stopped with its screen ("Later"), not failed: the next offer starts afresh.
                mutableDownloadProgress.value = DownloadProgress.Idle
                // Rethrown so cancellation keeps propagating to the scope.
                throw e
            } catch (e: Exception) {
                // Any other error becomes a generic Failed, and the path is dropped.
                Log.e(TAG, "下载流程异常", e)
                mutableDownloadProgress.value = DownloadProgress.Failed(
                    StringResources.getString(R.string.upgrade_error_unknown)
                )
                apkPath = null
            }
        }
    }

    /**
     * 校验下载APK的完整性
     */
    private suspend fun validateDownloadedApk(
        filePath: String,
        expectedMd5: String?
    ) {
        // Only called after a Completed emission, with the MD5 the caller supplied, which may be
        // null.
        Log.d(TAG, "开始校验APK文件完整性...")
        val apkFile = File(filePath)

        val validationResult = withContext(Dispatchers.IO) {
            ApkValidator.validateApk(apkFile, expectedMd5)
        }

        when (validationResult) {
            is ApkValidator.ValidationResult.Valid -> {
                Log.d(TAG, "APK文件完整性校验通过")
            }

            is ApkValidator.ValidationResult.Failed -> {
                Log.e(TAG, "APK文件完整性校验失败: ${validationResult.reason}")
                // Retryable: the file is removed so the next download starts from scratch.
                mutableDownloadProgress.value = DownloadProgress.Failed(validationResult.reason)
                apkPath = null
                apkFile.delete()
            }

            is ApkValidator.ValidationResult.UnrecoverableFailed -> {
                Log.e(TAG, "不可恢复的错误: ${validationResult.reason}")
                // Unrecoverable: same cleanup, but reported as a separate state so the UI can stop
                // offering a retry.
                mutableDownloadProgress.value = DownloadProgress.UnrecoverableError(validationResult.reason)
                apkPath = null
                apkFile.delete()
            }
        }
    }
}
