package config

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.shift.ShopSettingsStore

/**
 * Feature switches the order detail reads: whether the shop splits orders into bills, and whether
 * permission checks are skipped (off unless something turns it on).
 */
object FeatureConfig {

    private val permissionBypassed: MutableState<Boolean> = mutableStateOf(false)

    /** The bill list of an order is loaded only when the shop works with bills. */
    fun isBillListEnabled(): Boolean = ShopSettingsStore.isBillEnabled

    fun isPermissionBypassed(): MutableState<Boolean> = permissionBypassed
}
