/*
 * Checks a downloaded APK in two stages and reports each outcome as a ValidationResult.
 * validateApk checks the file itself: that it exists, that it is not empty, and optionally that
 * its MD5 from computeMd5 matches; it returns only Valid or Failed. validatePackage then reads the
 * archive's manifest through PackageManager and rejects a different package name or a version code
 * lower than the installed app's. Failed marks problems a new download may cure.
 * UnrecoverableFailed marks cases where retrying the same package cannot help, such as a null
 * parse result, a package mismatch or a downgrade.
 */
package app.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import app.util.StringResources
import com.fensaren.project_common.R
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * APK文件校验工具类
 *
 * 职责：
 * 1. 文件完整性校验（存在性、非空、MD5）
 * 2. 安装前包校验（包名、版本号）
 */
object ApkValidator {

    /**
     * 计算APK文件的MD5值
     */
    fun computeMd5(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            // Streams the file in 8 KB chunks so a large APK is never held in memory at once; read
            // returns -1 at end of file, and bytesRead bounds each update.
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val hash = digest.digest()
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters;
            // a negative byte such as -1 formats as ff rather than with a sign.
            hash.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.e("ApkValidator", "计算MD5失败", e)
            // Any read or digest error yields null, which validateApk reports as an MD5
            // calculation failure.
            null
        }
    }

    /**
     * 校验APK文件完整性（文件存在性、非空、MD5）
     *
     * @param apkFile APK文件
     * @param expectedMd5 期望的MD5值（可选）
     * @return ValidationResult.Valid 或 ValidationResult.Failed(reason)
     */
    fun validateApk(apkFile: File, expectedMd5: String?): ValidationResult {
        // 1. 检查文件存在性
        if (!apkFile.exists()) {
            return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_file_not_exist))
        }

        // 2. 检查文件大小
        if (apkFile.length() == 0L) {
            return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_file_empty))
        }

        // 3. 校验MD5（如果提供了期望值）
        if (!expectedMd5.isNullOrEmpty()) {
            // This is reached only when an expected value was given; a null or empty expected
            // value skips hashing, so only existence and non-zero length are checked.
            val actualMd5 = computeMd5(apkFile)
            if (actualMd5 == null) {
                return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_md5_calculation))
            }
            // Case is ignored, so an expected value written in uppercase hex still matches
            // computeMd5's lowercase output.
            if (!actualMd5.equals(expectedMd5, ignoreCase = true)) {
                Log.e("ApkValidator", "MD5校验失败: 期望=$expectedMd5, 实际=$actualMd5")
                return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_integrity_failed))
            }
        }

        Log.d("ApkValidator", "文件完整性校验通过")
        return ValidationResult.Valid
    }

    /**
     * 安装前包校验（包名、版本号）
     *
     * @param context 上下文
     * @param apkFile APK文件
     * @return ValidationResult.Valid、ValidationResult.Failed(reason) 或 ValidationResult.UnrecoverableFailed(reason)
     */
    fun validatePackage(context: Context, apkFile: File): ValidationResult {
        // 1. 检查文件是否存在
        if (!apkFile.exists()) {
            return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_file_not_exist))
        }

        // 2. 解析APK包信息
        val apkPackageInfo: PackageInfo? = try {
            val pm = context.packageManager
            // API 33 adds the PackageInfoFlags overload. Flags 0 are enough, because the package
            // name and version codes are filled in without extra flags.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(apkFile.absolutePath, 0)
            }
            packageInfo
        } catch (e: Exception) {
            Log.e("ApkValidator", "无法解析APK文件", e)
            // An exception while parsing counts as retryable, whereas a null result just below is
            // treated as unrecoverable.
            return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_corrupted))
        }

        if (apkPackageInfo == null) {
            return ValidationResult.UnrecoverableFailed(StringResources.getString(R.string.upgrade_error_parse_failed))
        }

        // 3. 校验包名
        val currentPackageName = context.packageName
        val apkPackageName = apkPackageInfo.packageName
        if (currentPackageName != apkPackageName) {
            Log.e("ApkValidator", "包名不匹配: 当前=$currentPackageName, APK=$apkPackageName")
            return ValidationResult.UnrecoverableFailed(StringResources.getString(R.string.upgrade_error_package_mismatch))
        }

        // 4. 获取当前应用的版本号
        val currentVersionCode = try {
            val currentPackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(currentPackageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(currentPackageName, 0)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode also folds in versionCodeMajor, so the installed app and the APK
                // use the same API-level branch to keep the two codes comparable.
                currentPackageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                currentPackageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            Log.e("ApkValidator", "无法获取当前版本号", e)
            return ValidationResult.Failed(StringResources.getString(R.string.upgrade_error_version_query))
        }

        // 5. 校验版本号（不允许降级）
        val apkVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            apkPackageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            apkPackageInfo.versionCode.toLong()
        }

        // Example: an installed 120 with an APK of 119 fails as a downgrade; an APK of 120 passes
        // with the warning below; an APK of 121 passes.
        if (apkVersionCode < currentVersionCode) {
            Log.e("ApkValidator", "版本降级: 当前=$currentVersionCode, APK=$apkVersionCode")
            return ValidationResult.UnrecoverableFailed(StringResources.getString(R.string.upgrade_error_downgrade))
        }

        // 允许相同版本，但记录警告
        if (apkVersionCode == currentVersionCode) {
            Log.w("ApkValidator", "版本号相同: $apkVersionCode")
        }

        Log.d("ApkValidator", "APK安装前校验通过: packageName=$apkPackageName, versionCode=$apkVersionCode")
        return ValidationResult.Valid
    }

    /**
     * APK校验结果
     */
    sealed class ValidationResult {
        /** 校验通过 */
        object Valid : ValidationResult()

        /** 校验失败（可重试，如文件不存在、MD5不匹配） */
        data class Failed(val reason: String) : ValidationResult()

        /** 校验失败（不可恢复，如解析失败、包名不匹配、版本降级） */
        data class UnrecoverableFailed(val reason: String) : ValidationResult()
    }
}
