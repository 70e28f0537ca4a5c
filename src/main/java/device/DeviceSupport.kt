package device

import app.shift.ShopSettingsStore

/**
 * Whether this till runs the shift in "hide sensitive info" mode (shift setting is_hide_sensitive_info):
 * the shift pages then leave out the expected cash, the cash difference and the cash drawer details.
 */
object DeviceSupport {
    fun isSupported(): Boolean = ShopSettingsStore.isHideSensitiveInfo
}
