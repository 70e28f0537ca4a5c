package session

import com.fensaren.data.delivery.common.constant.Platform
import platform.PlatformAccountRules

/** The platform sessions on this device. */
object SessionManager {
    /** Forgets the platform's login: its account shows as logged out and its polling stops. */
    fun clearSession(platform: Platform) = PlatformAccountRules.reset(platform)
}
