/*
 * Checks stored credentials for three delivery platforms and reports each one's login state to its
 * own state holder. VeltaLia and Shopee are checked only when a token or account was stored
 * before. GoFood always gets a state; when a merchant guid is stored, its token is refreshed on
 * the IO dispatcher first.
 */
package app.delivery2

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodAuthStore
import com.fensaren.data.delivery.go_food.GoFoodRepository
import app.veltalia.VeltaLiaUserUtil
import veltalia.VeltaLiaAccountState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import platform.PlatformAccountRules
import net.garvevia.ShopeeUserUtil
import account.AccountManager

object DeliveryTokenUtil {
    var initialized: Boolean = false
    var enabled: Boolean = false
    var debug: Boolean = false

    // Updates each platform's login state from the tokens stored for it.
    suspend fun initToken(goFoodRepository: GoFoodRepository) {
        // VeltaLia state changes only if a token was stored before. With none stored, its state is
        // left as it was.
        if (!VeltaLiaUserUtil.getUserToken().isNullOrBlank()) {
            // The reloaded token decides the state: a blank reload marks the token missing even
            // though a cached token was found.
            val refreshedToken: String = VeltaLiaUserUtil.loadUserToken()
            if (refreshedToken.isBlank()) {
                VeltaLiaAccountState.onTokenMissing()
            } else {
                VeltaLiaAccountState.onTokenPresent()
            }
        }
        val shopeeAccount: String? = ShopeeUserUtil.getAccount()
        if (!shopeeAccount.isNullOrBlank()) {
            // An account that is stored but has an empty credential counts as a missing token.
            if (ShopeeUserUtil.getCredential().isEmpty()) {
                AccountManager.onTokenMissing()
            } else {
                AccountManager.onTokenPresent()
            }
        }
        // With a blank merchant guid, no refresh is tried and GoFood is marked missing right away.
        val goFoodMerchantGuid: String = GoFoodAuthStore.getMerchantGuid()
        if (goFoodMerchantGuid.isBlank()) {
            PlatformAccountRules.onTokenMissing(Platform.gofood)
        } else {
            withContext(Dispatchers.IO) {
                // The refresh runs before the token is read, so the check below sees the refreshed
                // token; the state calls also run on the IO dispatcher.
                goFoodRepository.refreshToken()
                if (GoFoodAuthStore.getToken().isEmpty()) {
                    PlatformAccountRules.onTokenMissing(Platform.gofood)
                } else {
                    PlatformAccountRules.onTokenPresent(Platform.gofood)
                }
            }
        }
    }
}
