package app.config.urls

import app.util.FlavorUtil

/**
 * Each getter re-checks FlavorUtil.isDevBuild() on every read, so callers should not cache the
 * result across build types.
 */
object ApiUrls {
    val qrUrl: String
        get() = if (FlavorUtil.isDevBuild()) {
            "https://qr-test.example/"
        }   else{
            "https://qr.example/"
        }
    val posUrl: String
        get() = if (FlavorUtil.isDevBuild()) {
            "https://pos-dev.example/#/"
        }   else{
            "https://pos.example/#/"
        }

    val merchantPortalUrl : String
        get() = if (FlavorUtil.isDevBuild()) {
            "https://mp-dev.example/#/"
        } else {
            "https://mp.example/#/"
        }
}
