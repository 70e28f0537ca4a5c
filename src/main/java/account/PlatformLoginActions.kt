package account

import androidx.lifecycle.ViewModelStoreOwner
import app.delivery.login.getLoadState as platformLoadState
import app.delivery.login.hasSession as platformHasSession
import app.delivery.login.isLoggedIn as platformIsLoggedIn
import app.delivery.login.isMultiAccountAllowed as platformMultiAccountAllowed
import app.delivery.login.login as platformLogin
import app.delivery.login.setAccountEnabled as platformSetAccountEnabled
import app.delivery.login.submitValidateCode
import app.viewmodel.getViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.login.DeliveryLoginViewModel

// The platform login actions (app.delivery.login) with the view model store owner passed as the
// first argument, as the delivery login page calls them.

fun getLoadState(owner: ViewModelStoreOwner, platform: String): LoadState =
    owner.platformLoadState(platform).also {
        owner.getViewModel<DeliveryLoginViewModel>().loading = it == LoadState.Loading
    }

fun hasSession(owner: ViewModelStoreOwner, platform: String): Boolean = owner.platformHasSession(platform)

fun isLoggedIn(owner: ViewModelStoreOwner, platform: String): Boolean = owner.platformIsLoggedIn(platform)

fun isMultiAccountAllowed(owner: ViewModelStoreOwner, platform: String): Boolean = owner.platformMultiAccountAllowed(platform)

fun setAccountEnabled(owner: ViewModelStoreOwner, platform: String, enabled: Boolean) =
    owner.platformSetAccountEnabled(platform, enabled)

fun setAccountState(owner: ViewModelStoreOwner, platform: String, enabled: Boolean, ignoreLimit: Boolean) =
    owner.platformSetAccountEnabled(platform, enabled, ignoreLimit)

/**
 * Logs in to [platform]: with a [verifyCode] typed, the code is checked; otherwise the account typed
 * on the page logs in with [password].
 */
fun login(owner: ViewModelStoreOwner, platform: String, password: String, verifyCode: String) {
    if (verifyCode.isNotEmpty()) {
        owner.submitValidateCode(platform, verifyCode)
    } else {
        owner.platformLogin(platform, owner.getViewModel<DeliveryLoginViewModel>().accountInput.value, password)
    }
}
