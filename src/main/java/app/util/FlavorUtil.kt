/*
 * Reports the regional and build settings for this install. The country code comes first from the
 * globally set value and otherwise from the stored app config, falling back to "US". Language and
 * locale come straight from that config. The build flavor is inferred by looking for substrings in
 * the package name.
 */
package app.util

import app.config.AppConfigStore
import app.ext.isTrue
import app.log.LogUtils
import com.blankj.utilcode.util.AppUtils

object FlavorUtil {

    // 全局版本国家地区
    var globalVersionCountryCode = ""

    private const val ORDER_PIN = "orderpin"

    fun getOrderPinKey(): String {
        return ORDER_PIN
    }

    /**
     * Each call made while globalVersionCountryCode is still empty logs an exception entry with
     * the call stack. A null or empty config country then yields "US".
     */
    fun getCountryCode(): String {
        if (globalVersionCountryCode.isNotEmpty()) {
            return globalVersionCountryCode
        }
        LogUtils.log(
            "Exception", mapOf(
                "fun" to "getCountryCode",
                "msg" to "globalVersionCountryCode is empty",
                "stackTrace" to LogUtils.buildCallStack()
            )
        )
        val countryCode = AppConfigStore.getAppConfig()?.countryCode
        return countryCode.takeIf { it?.isNotEmpty().isTrue() } ?: "US"
    }

    /** getCountryCode under the name other callers use. */
    fun resolveCountryCode(): String = getCountryCode()

    fun getDefaultLanguage(): String {
        return AppConfigStore.getAppConfig()?.defaultLanguageCode ?: ""
    }

    fun getLocale(): String {
        return AppConfigStore.getAppConfig()?.locate ?: ""
    }

    fun getFlavor(): String {
        // The dev check runs first because isPreviewBuild also matches "dev" packages.
        return if (isDevBuild()) "dev" else if (isPreviewBuild()) "preview" else "prod"
    }

    /**
     * This is also true for any package containing "dev", so every dev build also counts as
     * preview.
     */
    fun isPreviewBuild(): Boolean {
        val packageName = AppUtils.getAppPackageName()
        return packageName.contains("ph") ||
                packageName.contains("my") ||
                packageName.contains("dev")
    }

    fun isDevBuild(): Boolean {
        return AppUtils.getAppPackageName().contains("dev")
    }
}
