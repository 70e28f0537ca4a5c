package com.fensaren.project_common.upgrade.model

/**
 * The state of installing a downloaded APK (AppUpgradeManager.installApk). Success means the
 * system installer was launched.
 */
sealed class InstallStatus {
    object Idle : InstallStatus()
    object Preparing : InstallStatus()
    object Installing : InstallStatus()
    object Success : InstallStatus()
    data class ApkNotFound(val message: String) : InstallStatus()
    data class Failed(val message: String) : InstallStatus()
    data class UnrecoverableError(val message: String) : InstallStatus()
}
