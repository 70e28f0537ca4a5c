package delivery.export

import account.AccountManager
import account.GrabFoodAccountState
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import net.garvevia.ShopeeUserUtil
import app.veltalia.VeltaLiaUserUtil
import app.delivery.navigation.DeliveryDataSource
import platform.PlatformAccountRules

class DeliveryServiceImpl(
    private val repository: DeliveryRepository
): DeliveryDataSource {

    /**
     * Resets shared accounts, GoFood rules and VeltaLia state, but leaves the Shopee store, GoFood
     * session and VeltaLia token in place.
     */
    override suspend fun loadPlatforms() {
        AccountManager.accountStore.clear()
        PlatformAccountRules.rules.remove(Platform.gofood)
        GrabFoodAccountState.state.reset()
    }

    /**
     * Clears stored login for every platform: Shopee store, shared accounts, GoFood session and
     * rules, VeltaLia token and state.
     */
    override suspend fun logoutDelivery() {
        ShopeeUserUtil.store.logout()
        AccountManager.accountStore.clear()
        GoFoodRepository2.authSessionStore.clearSession()
        PlatformAccountRules.rules.remove(Platform.gofood)
        VeltaLiaUserUtil.clearUserToken()
        GrabFoodAccountState.state.reset()
    }
}
