package platform

import app.veltalia.beforeUpdateOrder

/**
 * Whether the platform's account cannot be used right now (token rejected, or the platform's
 * service reported abnormal); the user is sent to log in or to the service status page.
 */
suspend fun checkPlatformUnauthorized(platform: String): Boolean = beforeUpdateOrder(platform)

/** As [checkPlatformUnauthorized]; with [isSilent] nothing is shown. */
suspend fun isPlatformUnauthorized(platform: String, isSilent: Boolean = false): Boolean =
    beforeUpdateOrder(platform, isSilent)
