/*
 * Downloads an APK into an "apk_downloads" folder under the app's external cache and reports each
 * stage as a cold Flow of DownloadProgress events run on the IO dispatcher. Bytes go from the
 * OkHttp response into a ".tmp" file. An HTTP Range request resumes that file from its current
 * length. verifyFile checks size and MD5 before the ".tmp" file is renamed to the final name, and
 * only that renamed file produces Completed. checkFileStatus inspects the same folder without
 * downloading, and cleanOldFiles empties it except for one named file and its partial file. When
 * showNotification is true, each outcome is also shown through the DownloadNotification instance.
 */
package com.fensaren.project_common.upgrade

import android.content.Context
import android.util.Log
import app.update.DownloadNotification
import app.util.StringResources
import com.fensaren.project_common.R
import com.fensaren.project_common.upgrade.model.DownloadProgress
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

class AppDownloader(private val context: Context) {
    private val tag: String = "AppDownloader"
    
    /**
     * One client serves every download from this instance, with connect, read and write timeouts
     * each set to 30 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    
    // 通知管理器，懒加载
    private val manager: DownloadNotification by lazy { DownloadNotification.getInstance(context) }

    /**
     * Called at the start of every operation, so the folder is recreated if the cache has been
     * cleared; the File is returned whatever mkdirs reports.
     */
    fun getDownloadDir(): File {
        val dir = File(context.externalCacheDir, "apk_downloads")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    // 计算文件MD5
    private fun computeMd5(file: File): String? {
        // Any read or digest error yields null, which verifyFile treats as an MD5 mismatch.
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            // Each byte becomes two lowercase hex digits, so the 16-byte digest gives a
            // 32-character string; verifyFile compares it ignoring case.
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.e(tag, "计算MD5失败", e)
            null
        }
    }

    // 文件状态（未下载/部分下载/已完成）
    enum class FileStatus {
        NOT_DOWNLOADED,      // 未下载
        PARTIAL_DOWNLOADED,  // 部分下载（.tmp文件）
        COMPLETED           // 已完成（.apk文件）
    }
    
    fun checkFileStatus(apkUrl: String, expectedSize: Long?): FileStatus {
        val fileName = extractApkName(apkUrl) ?: return FileStatus.NOT_DOWNLOADED
        val apkFile = File(getDownloadDir(), fileName)
        val tempFile = File(getDownloadDir(), "$fileName.tmp")
        
        return when {
            // A non-empty final file takes precedence over any partial file, and it is judged by
            // size alone, without MD5.
            apkFile.exists() && apkFile.length() > 0 -> {
                // 检查文件大小是否匹配
                if (expectedSize != null && apkFile.length() != expectedSize) {
                    FileStatus.NOT_DOWNLOADED // 大小不匹配，重新下载
                } else {
                    FileStatus.COMPLETED
                }
            }
            // A partial file counts as partial whatever its size, whereas download discards one
            // that has reached expectedSize.
            tempFile.exists() && tempFile.length() > 0 -> FileStatus.PARTIAL_DOWNLOADED
            else -> FileStatus.NOT_DOWNLOADED
        }
    }
    
    /** checkFileStatus under the name AppUpgradeManager uses. */
    fun resolveStatus(apkUrl: String, expectedSize: Long?): FileStatus = checkFileStatus(apkUrl, expectedSize)

    /** Removes the downloaded files other than [keepFileName] and its partial file. */
    fun cleanOldFiles(keepFileName: String?) = cleanKeyDownloadFiles(keepFileName)

    // 清理旧的下载文件，但保留指定文件
    private fun cleanKeyDownloadFiles(keepFileName: String?) {
        // A null keepFileName deletes every file in the folder; subdirectories are skipped, and
        // failures are only logged, never thrown.
        try {
            val downloadDir = getDownloadDir()
            var deletedCount = 0
            var keptCount = 0
            
            downloadDir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    // 如果是要保留的文件或其临时文件，则跳过
                    if (keepFileName != null && 
                        (file.name == keepFileName || file.name == "$keepFileName.tmp")) {
                        keptCount++
                        Log.d(tag, "保留文件: ${file.name}")
                        return@forEach
                    }
                    
                    // 删除其他文件
                    if (file.delete()) {
                        deletedCount++
                        Log.d(tag, "已删除文件: ${file.name}")
                    } else {
                        Log.w(tag, "删除文件失败: ${file.name}")
                    }
                }
            }
            
            Log.d(tag, "清理完成: 删除${deletedCount}个文件, 保留${keptCount}个文件")
        } catch (e: Exception) {
            Log.e(tag, "清理下载文件失败", e)
        }
    }

    fun download(
        apkUrl: String,
        saveFileName: String? = null,
        expectedMd5: String? = null,
        expectedSize: Long? = null,
        showNotification: Boolean = true
    ): Flow<DownloadProgress> = flow {
        // Emitted before the file name is worked out, so collectors always see Preparing first,
        // even when the download later fails.
        emit(DownloadProgress.Preparing)
        
        if (showNotification) {
            manager.showDownloadStarted()
        }
            
        try {
            // The name comes from saveFileName, then the URL, then a timestamp; a timestamp name
            // differs on each run, so such downloads never resume.
            val fileName = saveFileName ?: extractApkName(apkUrl) ?: "app_${System.currentTimeMillis()}.apk"
            val downloadDir = getDownloadDir()
            val targetFile = File(downloadDir, fileName)
            val tempFile = File(downloadDir, "$fileName.tmp")
            
            Log.d(tag, "开始下载: url=$apkUrl, 目标文件=${targetFile.absolutePath}")
            
            // 检查目标文件是否已存在且完整（通过MD5或大小校验）
            if (targetFile.exists()) {
                val isValid = verifyFile(targetFile, expectedMd5, expectedSize)
                if (isValid) {
                    Log.d(tag, "文件已存在且验证通过，跳过下载")
                    emit(DownloadProgress.Completed(targetFile.absolutePath))
                    if (showNotification) {
                        manager.cancel2()
                    }
                    return@flow
                } else {
                    // 如果目标文件存在但验证失败，删除并重新下载
                    Log.d(tag, "文件已存在但验证失败，重新下载")
                    targetFile.delete()
                }
            }
            
            // 检查临时文件，支持断点续传
            var downloadedBytes = 0L
            if (tempFile.exists()) {
                // The partial file's length becomes the resume offset.
                downloadedBytes = tempFile.length()
                
                // 如果临时文件不小于预期大小，删除重下
                if (expectedSize != null && downloadedBytes >= expectedSize) {
                    Log.d(tag, "临时文件大小异常，删除重新下载")
                    tempFile.delete()
                    downloadedBytes = 0L
                }
            }
            
            Log.d(tag, "已下载大小: ${downloadedBytes} bytes")
            
            val requestBuilder = Request.Builder()
                .url(apkUrl)
                
            // 如果有部分下载的文件，添加Range头实现断点续传
            if (downloadedBytes > 0) {
                // Open-ended range, e.g. "bytes=4096-" asks for everything from byte 4096 onward.
                requestBuilder.addHeader("Range", "bytes=$downloadedBytes-")
                Log.d(tag, "使用断点续传，从 $downloadedBytes 字节开始")
            }
            
            val request = requestBuilder.build()

            // A blocking call, which runs off the main thread because of flowOn(Dispatchers.IO).
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                val error = StringResources.getString(R.string.upgrade_error_http_failed)
                Log.e(tag, "Download failed: HTTP ${response.code}")
                response.close()
                emit(DownloadProgress.Failed(error))
                if (showNotification) {
                    manager.showDownloadFailed(error)
                }
                return@flow
            }

            val body = response.body
            if (body == null) {
                val error = StringResources.getString(R.string.upgrade_error_empty_response)
                Log.e(tag, "The response body is empty.")
                response.close()
                emit(DownloadProgress.Failed(error))
                if (showNotification) {
                    manager.showDownloadFailed(error)
                }
                return@flow
            }

            // contentLength counts only the bytes in this response and is -1 when the server does
            // not send a length.
            var totalBytes = body.contentLength()
            // 如果是断点续传，需要加上已下载的字节数
            if (response.code == 206) { // Partial Content
                totalBytes += downloadedBytes
            } else {
                // 服务器返回完整内容时从头写入
                downloadedBytes = 0L
            }
            
            Log.d(tag, "总大小: $totalBytes bytes")

            // 使用临时文件进行下载，支持断点续传
            body.byteStream().use { input ->
                // 如果已有部分文件，使用append模式
                FileOutputStream(tempFile, downloadedBytes > 0).use { output ->
                    val buffer = ByteArray(8 * 1024)
                    var bytesRead: Int
                    var lastProgressUpdate = System.currentTimeMillis()

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        // 每200ms更新一次进度，避免过于频繁
                        val currentTime = System.currentTimeMillis()
                        // Throttled to one update per 200 ms, so the last chunks may emit nothing.
                        // Progress is capped at 99 (5000 of 10000 bytes gives 50), leaving
                        // completion to the Completed event. An unknown total reports 0.
                        if (currentTime - lastProgressUpdate >= 200) {
                            val progress = if (totalBytes > 0) {
                                ((downloadedBytes * 100) / totalBytes).toInt().coerceAtMost(99)
                            } else 0

                            emit(DownloadProgress.Downloading(downloadedBytes, totalBytes, progress))

                            if (showNotification) {
                                manager.showProgress(progress, downloadedBytes, totalBytes)
                            }

                            lastProgressUpdate = currentTime
                        }
                    }
                }
            }

            // 下载完成，校验临时文件完整性
            if (!verifyFile(tempFile, expectedMd5, expectedSize)) {
                val error = StringResources.getString(R.string.upgrade_error_download_exception)
                Log.e(tag, "Downloaded file failed integrity verification")
                tempFile.delete()
                emit(DownloadProgress.Failed(error))
                if (showNotification) {
                    manager.showDownloadFailed(error)
                }
                return@flow
            }

            // 重命名临时文件
            if (targetFile.exists()) {
                targetFile.delete()
            }
            if (tempFile.renameTo(targetFile)) {
                Log.d(tag, "下载完成: ${targetFile.absolutePath}")
                emit(DownloadProgress.Completed(targetFile.absolutePath))
                
                if (showNotification) {
                    manager.showDownloadComplete(targetFile.absolutePath)
                }
            } else {
                val error = StringResources.getString(R.string.upgrade_error_rename_failed)
                Log.e(tag, "Unable to rename temporary file")
                emit(DownloadProgress.Failed(error))
                if (showNotification) {
                    manager.showDownloadFailed(error)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the collector cancels the flow rather than being
            // reported as a Failed event.
            throw e
        } catch (e: Exception) {
            val error = StringResources.getString(R.string.upgrade_error_download_exception)
            Log.e(tag, "Download exception: ${e.message}", e)
            emit(DownloadProgress.Failed(error))
            
            if (showNotification) {
                manager.showDownloadFailed(error)
            }
        }
    }.flowOn(Dispatchers.IO)

    private fun extractApkName(url: String): String? {
        return try {
            val lastPart = url.substringBefore('?').substringAfterLast('/')
            if (lastPart.endsWith(".apk", ignoreCase = true)) lastPart else null
        } catch (e: Exception) {
            null
        }
    }
    
    // 验证文件完整性，通过MD5或大小校验
    private fun verifyFile(file: File, expectedMd5: String?, expectedSize: Long?): Boolean {
        // The size is checked first because it needs no read, and the MD5 only when one is given;
        // with both expectations null the file passes, and any exception counts as failure.
        return try {
            // 首先检查文件大小
            if (expectedSize != null && file.length() != expectedSize) {
                Log.d(tag, "文件大小不匹配: 期望=$expectedSize, 实际=${file.length()}")
                return false
            }
            
            // 如果提供了MD5，进行MD5校验
            if (expectedMd5 != null) {
                val actualMd5 = computeMd5(file)
                // A null digest, from a read failure, counts as a mismatch.
                if (actualMd5 == null || !actualMd5.equals(expectedMd5, ignoreCase = true)) {
                    Log.d(tag, "MD5不匹配: 期望=$expectedMd5, 实际=$actualMd5")
                    return false
                }
            }
            
            Log.d(tag, "文件验证通过")
            true
        } catch (e: Exception) {
            Log.e(tag, "文件验证异常", e)
            false
        }
    }
}
