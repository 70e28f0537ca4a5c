/*
 * Resolves the QR, POS and merchant-portal site addresses, using the dev host name when FlavorUtil
 * reports a dev build; each address is recomputed on every access.
 */
package app.config.urls

import app.util.FlavorUtil

object ApiUrls {
    val qrUrl: String
        get() = if (FlavorUtil.isDevBuild()) {
            WebHosts.site("qr-test")
        }   else{
            WebHosts.site("qr")
        }
    val posUrl: String
        get() = if (FlavorUtil.isDevBuild()) {
            WebHosts.site("pos-dev") + "#/"
        }   else{
            WebHosts.site("pos") + "#/"
        }

    val merchantPortalUrl : String
        get() = if (FlavorUtil.isDevBuild()) {
            WebHosts.site("mp-dev") + "#/"
        } else {
            WebHosts.site("mp") + "#/"
        }

    /**
     * The JVM names avoid a clash with the property getters, which already compile to getQrUrl and
     * its siblings.
     */
    @JvmName("qrUrlOf")
    fun getQrUrl(): String = qrUrl

    @JvmName("posUrlOf")
    fun getPosUrl(): String = posUrl

    @JvmName("merchantPortalUrlOf")
    fun getMerchantPortalUrl(): String = merchantPortalUrl
}
