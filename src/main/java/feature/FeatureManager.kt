package feature

import app.shift.ShopSettingsStore

/**
 * The shift's reduced view (shift setting is_hide_sensitive_info): the shift detail leaves out the gift
 * card and special case sections and ending a shift needs no amount confirmation.
 */
object FeatureManager {
    fun isFeatureEnabled(): Boolean = ShopSettingsStore.isHideSensitiveInfo
}
