package app.veltalia

import account.AccountManager
import app.delivery.navigation.DeliveryNavigator
import app.event.holder.DualEventFlowHolder
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.project_common.net.AuthManager
import platform.PlatformAccountRules
import veltalia.VeltaLiaAccountState
import net.garvevia.ShopeeUserUtil

// Emits a mismatch event and returns true unless the platform's current store matches storeId
suspend fun beforeOperationOrder(platform: String, storeId: String): Boolean {
    // Platforms other than these three never match, so they always emit the mismatch event and
    // return true.
    when (platform) {
        Platform.veltalia.name -> {
            val loadMerchantId = VeltaLiaUserUtil.loadMerchantId()
            if (loadMerchantId == storeId) return false
        }

        Platform.shopeefood.name -> {
            // The Shopee id is compared in its string form because storeId is a String.
            if (ShopeeUserUtil.getStoreId().toString().equals(storeId)) return false
        }

        Platform.gofood.name -> {
            if (GoFoodRepository2.getStoreId().equals(storeId)) return false
        }
    }

    DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_merchant_id_not_equal_show", platform))
    return true
}

/**
 * Returns true when AuthManager is not logged in or the platform branch shows a prompt. Returns false
 * only when the service status is false or the platform is unknown. isSilent suppresses the event
 * and navigation but never changes the result.
 */
suspend fun beforeUpdateOrder(platform: String, isSilent: Boolean = false): Boolean {
    if (!AuthManager.isLoggedIn()) {
        return true
    }
    when (platform) {
        Platform.veltalia.name -> {
            if (VeltaLiaAccountState.isTokenInvalid()) {
                if (!isSilent) {
                    DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_to_login", platform))
                }
                return true
            }

            // Reached only when GrabFoodAccountState is not logged in. A true status opens the
            // service status screen and returns true.
            val bus_status = VeltaLiaUserUtil.getPlatformServiceStatus()
            if (bus_status) {
                if (!isSilent) {
                    DeliveryNavigator.navigateToPlatformServiceStatus(Platform.veltalia.name)
                }
                return true
            } else {
                return false
            }
        }

        Platform.shopeefood.name -> {
            if (AccountManager.isTokenInvalid()) {
                if (!isSilent) {
                    DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_to_login", platform))
                }
                return true
            }
            val bus_status = ShopeeUserUtil.getPlatformStatus()
            if (bus_status) {
                if (!isSilent) {
                    DeliveryNavigator.navigateToPlatformServiceStatus(Platform.shopeefood.name)
                }
                return true
            } else {
                return false
            }
        }

        Platform.gofood.name -> {
            // GoFood shows the login prompt when the account is not linked and reaches the service
            // status check only when it is linked.
            if (!PlatformAccountRules.isLinked(Platform.gofood)) {
                if (!isSilent) {
                    DualEventFlowHolder.primaryEvents.emitWithDebugLog(EventModel("event_to_login", platform))
                }
                return true
            }
            val bus_status =
                GoFoodRepository2.getServiceStatus()
            if (bus_status) {
                if (!isSilent) {
                    DeliveryNavigator.navigateToPlatformServiceStatus(Platform.gofood.name)
                }
                return true
            } else {
                return false
            }
        }

        else -> {
            return false
        }
    }
}

/** The account check ([beforeUpdateOrder]) under the name some order actions call it by. */
suspend fun beforeOperationOrder(platform: String): Boolean = beforeUpdateOrder(platform)

/** The store check ([beforeOperationOrder]) under the name some order actions call it by. */
suspend fun beforeUpdateOrder(platform: String, storeId: String): Boolean = beforeOperationOrder(platform, storeId)
