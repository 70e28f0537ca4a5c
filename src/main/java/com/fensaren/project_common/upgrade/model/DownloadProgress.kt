package com.fensaren.project_common.upgrade.model

/**
 * The state of an APK download (AppDownloader.download): Failed may be retried, an
 * UnrecoverableError may not.
 */
sealed class DownloadProgress {
    object Idle : DownloadProgress()
    object Preparing : DownloadProgress()
    data class Downloading(val downloadedBytes: Long, val totalBytes: Long, val progress: Int) : DownloadProgress()
    data class Completed(val filePath: String) : DownloadProgress()
    data class Failed(val error: String) : DownloadProgress()
    data class UnrecoverableError(val error: String) : DownloadProgress()
}
