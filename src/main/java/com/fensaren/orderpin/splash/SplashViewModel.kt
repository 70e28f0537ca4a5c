/*
 * Prepares app state on the splash screen. It checks whether the shop info saved for PIN login has
 * the feature enabled. On the IO dispatcher, it reads the cached user info to set the global
 * country code and to sync the time zone for the user's shop.
 */
package com.fensaren.orderpin.splash

import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.toBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.util.DateFormatter
import app.util.FlavorUtil

class SplashViewModel(private val userRepository: UserRepository, private val shopRepository: ShopRepository) : ViewModel() {

    suspend fun isSupportPinLogin(): Boolean {
        val model = shopRepository.getPinLoginShopInfo()
        return model?.enable.toBoolean()
    }

    suspend fun updateInfo() {
        withContext(Dispatchers.IO) {
            val cache = userRepository.getUserInfo()
            val user = cache?.user
            // A null or empty country is logged along with the call stack and replaced by "US", so
            // globalVersionCountryCode is never set empty.
            val country = user?.country?.takeIf { it.isNotEmpty() } ?: run{
                LogUtils.log("Exception", mapOf(
                        "fun" to "updateInfo",
                        "country" to (user?.country ?: "null"),
                        "stackTrace" to LogUtils.buildCallStack()
                ))
                "US"
            }
            FlavorUtil.globalVersionCountryCode = country
            val shopId = user?.shopId ?: ""
            DateFormatter.syncTimeZone(shopRepository, shopId)
        }
    }

}
