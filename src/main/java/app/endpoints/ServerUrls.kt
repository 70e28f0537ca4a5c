package app.endpoints

import app.common.util.ShopUtil
import app.config.AppConfigStore
import app.config.urls.ApiUrls
import app.config.urls.WebHosts
import app.util.FlavorUtil

/**
 * ServerUrls - WebPOS URL management
 *
 * 1. Separate WebPOS URLs for PAD and PHONE
 * 2. Remote config support for domain overrides
 */
object ServerUrls {

    /**
     * Get back office server URL
     * Uses the configured back office domain, else the default for the build flavor
     */
    fun getBaseUrl(): String {
        return if (FlavorUtil.isDevBuild()) {
            // Development environment
            ShopUtil.getBackOfficeDomain().ifEmpty {
                WebHosts.site("backoffice-dev").trimEnd('/')
            }
        } else {
            // Production environment
            ShopUtil.getBackOfficeDomain().ifEmpty {
                WebHosts.site("backoffice").trimEnd('/')
            }
        }
    }

    /**
     * Get WebPOS URL for PAD devices
     * Checks remote config first, then falls back to ApiUrls
     */
    fun getWebposPadUrl(): String {
        // Check remote config for domain override
        @Suppress("UNCHECKED_CAST")
        val remoteConfig = AppConfigStore.RemoteConfig.getConfigMap()["webpos_domains"] as? Map<String, Any>
        val domainOverride = remoteConfig?.let {
            @Suppress("UNCHECKED_CAST")
            val swipePos = it["SwipeSaverPOS"] as? Map<String, Any>
            swipePos?.get("domain_webpos_pad") as? String
        }

        return if (!domainOverride.isNullOrEmpty()) {
            "https://$domainOverride/#/"
        } else {
            ApiUrls.getPosUrl()
        }
    }

    /**
     * Get WebPOS URL for PHONE devices
     * Checks remote config first, then falls back to ApiUrls
     */
    fun getWebposPhoneUrl(): String {
        // Check remote config for domain override
        @Suppress("UNCHECKED_CAST")
        val remoteConfig = AppConfigStore.RemoteConfig.getConfigMap()["webpos_domains"] as? Map<String, Any>
        val domainOverride = remoteConfig?.let {
            @Suppress("UNCHECKED_CAST")
            val swipePos = it["SwipeSaverPOS"] as? Map<String, Any>
            swipePos?.get("domain_webpos_phone") as? String
        }

        return if (!domainOverride.isNullOrEmpty()) {
            "https://$domainOverride/#/"
        } else {
            ApiUrls.getMerchantPortalUrl()
        }
    }

    /**
     * Get printer settings URL
     */
    fun getPrinterSettingsUrl(): String {
        return buildUrl("settings/hardware/local_printer_list_v3")
    }

    /**
     * Get shift history URL
     */
    fun getShiftHistoryUrl(): String {
        return buildUrl("shift/shift_manage/shift_history")
    }

    /**
     * Build full WebPOS URL for a given page name
     * Uses the PAD WebPOS base URL
     */
    fun buildUrl(pageName: String): String {
        val baseUrl = getWebposPadUrl()
        return "$baseUrl$pageName"
    }

    // Names other screens use for the URLs above.

    /** The back office's base URL ([getBaseUrl]). */
    val baseUrl: String
        @JvmName("baseUrlValue") get() = getBaseUrl()

    /** The back office's base URL, opened in the external browser. */
    fun getBackOfficeUrl(): String = getBaseUrl()

    /** The web POS page [pageName] ([buildUrl]). */
    fun getUrl(pageName: String): String = buildUrl(pageName)

    /** The web POS page [pageName] ([buildUrl]). */
    fun getWebUrl(pageName: String): String = buildUrl(pageName)

    val shiftHistoryUrl: String
        @JvmName("shiftHistoryUrlValue") get() = getShiftHistoryUrl()
}
