package app.shift

import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.user.model.User
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The signed-in user (the same holder as ShopSettingsStore.currentUser) and the current shop's
 * detail and profile (full setting), as the main screen loaded them.
 */
object AppCacheHelper {
    val user: MutableStateFlow<User?>
        get() = ShopSettingsStore.currentUser
    val shopDetail = MutableStateFlow<ShopModelItem?>(null)
    val shopProfile = MutableStateFlow<ShopFullSettingModel?>(null)
}
