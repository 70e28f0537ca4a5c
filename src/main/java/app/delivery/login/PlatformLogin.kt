/*
 * Routes each third-party login action, keyed by a platform string, to a view model taken from the
 * ViewModelStoreOwner. "veltalia" goes to GrapFoodLoginViewModel and "shopeefood" to
 * ShopeeLoginViewModel. Any other key is passed through parsePlatform to getLoginViewModel or
 * getLoginState, which yield null for unsupported platforms, so the call is skipped or a false or
 * NoLoading default is returned. Getters and setters share the same ScreenStateHolder flags:
 * setAccountEnabled writes the isRefreshing that isLoggedIn reads, setRememberLogin writes
 * isSubmitting for isLoginPending, and setSyncEnabled writes isError for isLoginCompleted.
 */
package app.delivery.login

import androidx.lifecycle.ViewModelStoreOwner
import app.common.util.ToastHelper
import app.viewmodel.getViewModel
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel
import veltalia.VeltaLiaAccountState
import platform.PlatformAccountRules
import platforms.parsePlatform
import account.AccountManager

//登录相关 开始

// 清除第三方登录信息
fun ViewModelStoreOwner.logout(platform: String) {
    // Both view models are obtained before the branch, whichever platform key is passed.
    val loginVM = getViewModel<GrapFoodLoginViewModel>()
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // Only these two exact strings are matched; any other key is parsed, and a null view model
    // turns the call into a no-op.
    when (platform) {
        "veltalia" -> loginVM.clearLoginInfo()
        "shopeefood" -> shopeeFoodLoginVM.refresh()
        else -> getLoginViewModel(parsePlatform(platform))?.onStart()
    }
}

// 获取第三方登录的加载状态
fun ViewModelStoreOwner.getLoadState(platform: String): LoadState {
    val loginVM = getViewModel<GrapFoodLoginViewModel>()
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // A platform without a state holder reports LoadState.NoLoading.
    return when (platform) {
        "veltalia" -> loginVM.loadState
        "shopeefood" -> shopeeFoodLoginVM.loadState
        else -> getLoginState(parsePlatform(platform))?.loadState ?: LoadState.NoLoading
    }
}

// 获取当前第三方登录的手机号
//ShopeeLoginViewModel 需要
fun ViewModelStoreOwner.getLoginPhone(platform: String): String {
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // The result is non-empty only for "shopeefood" with a nonceModel present; every other case
    // gives an empty string.
    return if (platform == "shopeefood") shopeeFoodLoginVM.nonceModel?.phone ?: "" else ""
}

// 第三方登录是否支持多账号登录
fun ViewModelStoreOwner.isMultiAccountAllowed(platform: String) = when (platform) {
    "veltalia" -> VeltaLiaAccountState.canAddAccount()
    "shopeefood" -> AccountManager.canAddAccount()
    else -> !PlatformAccountRules.hasLoggedInAccount(parsePlatform(platform))
}

// 当前第三方是否为登录状态
fun ViewModelStoreOwner.isLoggedIn(platform: String): Boolean {
    val loginVM = getViewModel<GrapFoodLoginViewModel>()
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // For other platforms this reads isRefreshing, the flag the else branch of setAccountEnabled
    // writes; a null holder gives false.
    return when (platform) {
        "veltalia" -> loginVM.isLoggedIn()
        "shopeefood" -> shopeeFoodLoginVM.isAccountBound
        else -> getLoginState(parsePlatform(platform))?.isRefreshing ?: false
    }
}

// 当前第三方 server 是否还有 session
fun ViewModelStoreOwner.hasSession(platform: String) =
    getLoginState(parsePlatform(platform))?.isSearching ?: false

// 是否正在登录中
fun ViewModelStoreOwner.isLoginPending(platform: String): Boolean {
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // For "shopeefood" this reads isValidateFailed, the same field setRememberLogin writes.
    return when (platform) {
        "shopeefood" -> shopeeFoodLoginVM.isValidateFailed
        else -> getLoginState(parsePlatform(platform))?.isSubmitting ?: false
    }
}

// 当前第三方是否登录完成
//ShopeeLoginViewModel 通过 isSmsEnabled 判断
fun ViewModelStoreOwner.isLoginCompleted(platform: String): Boolean {
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // Reads the flag that setSyncEnabled writes: isSmsEnabled for "shopeefood", isError otherwise.
    return when (platform) {
        "shopeefood" -> shopeeFoodLoginVM.isSmsEnabled
        else -> getLoginState(parsePlatform(platform))?.isError ?: false
    }
}

//第三方平台登录
fun ViewModelStoreOwner.login(
    platform: String, account: String, password: String
) {
    val loginVM = getViewModel<GrapFoodLoginViewModel>()
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()

    // Account and password are forwarded unchanged; an unsupported platform gets no call and no
    // error.
    when (platform) {
        "veltalia" -> loginVM.login(account, password)
        "shopeefood" -> shopeeFoodLoginVM.login(account, password)
        else -> getLoginViewModel(parsePlatform(platform))?.onLogin(account, password)
    }
}

//第三方登录提交验证码
fun ViewModelStoreOwner.submitValidateCode(
    platform: String,
    validateCode: String,
) {
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()

    // Only "shopeefood" is matched directly; "veltalia" goes through parsePlatform like any other
    // key.
    if (platform == "shopeefood") {
        shopeeFoodLoginVM.loginWithValidateCode(validateCode)
    } else {
        getLoginViewModel(parsePlatform(platform))?.onValidateCode(validateCode)
    }
}

// 清除当前登录状态
fun ViewModelStoreOwner.resetLogin(platform: String) {
    val loginVM = getViewModel<GrapFoodLoginViewModel>()
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // Each platform resets differently: resetLogin, logout, or onPrepare on the generic view
    // model.
    when (platform) {
        "veltalia" -> loginVM.resetLogin()
        "shopeefood" -> shopeeFoodLoginVM.logout()
        else -> getLoginViewModel(parsePlatform(platform))?.onPrepare()
    }
}

// 请求验证码
fun ViewModelStoreOwner.requestValidateCode(
    platform: String,
    phone: String = ""
): Boolean {
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // The "shopeefood" branch ignores the phone argument and always returns true once requestPhone
    // has run.
    return when (platform) {
        "shopeefood" -> shopeeFoodLoginVM.requestPhone().let { true }
        else -> {
            // An empty phone returns false without touching any view model. A non-empty one
            // returns true even when no view model exists; for example, ("gofood", "123") calls
            // inputPhoneNumber("123") and returns true.
            if (phone.isEmpty()) false else {
                getLoginViewModel(parsePlatform(platform))?.inputPhoneNumber(phone)
                true
            }
        }
    }
}

// 当前第三方是否已经绑定了账号
fun ViewModelStoreOwner.hasBoundAccount(platform: String) = when (platform) {
    "shopeefood" -> true
    else -> getLoginViewModel(parsePlatform(platform))?.loginState?.isVisible ?: false
}

// 修改账号状态
fun ViewModelStoreOwner.setAccountEnabled(
    platform: String,
    enabled: Boolean = true,
    ignoreLimit: Boolean = true
) {
    val loginVM = getViewModel<GrapFoodLoginViewModel>()
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // The toast appears only when the limit is reached and ignoreLimit is false. Because
    // ignoreLimit defaults to true, a default call always applies enabled.
    when (platform) {
        "veltalia" -> {
            if (!VeltaLiaAccountState.canAddAccount() && !ignoreLimit) {
                ToastHelper.showErrorRes(R.string.only_login_one_account)
            } else {
                loginVM.setAccountEnabled(enabled)
            }
        }

        "shopeefood" -> {
            if (!AccountManager.canAddAccount() && !ignoreLimit) {
                ToastHelper.showErrorRes(R.string.only_login_one_account)
            } else {
                shopeeFoodLoginVM.isAccountBound = enabled
            }
        }

        // The enum name is the matching key. This branch writes isSearching, which hasSession
        // reads, rather than isRefreshing.
        Platform.gofood.name -> {
            if (PlatformAccountRules.hasLoggedInAccount(Platform.gofood) && !ignoreLimit) {
                ToastHelper.showErrorRes(R.string.only_login_one_account)
            } else {
                getLoginState(Platform.gofood)?.isSearching = enabled
            }
        }

        else -> getLoginState(parsePlatform(platform))?.isRefreshing = enabled
    }
}

// 设置记住登录信息
//ShopeeFood 通过 isValidateFailed 判断
fun ViewModelStoreOwner.setRememberLogin(platform: String, remember: Boolean) {
    val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
    // remember is stored in isValidateFailed, which isLoginPending reads back.
    if (platform == "shopeefood") {
        shopeeFoodLoginVM.isValidateFailed = remember
    } else {
        getLoginState(parsePlatform(platform))?.isSubmitting = remember
    }
}

// 设置自动同步信息
//ShopeeFood 通过 isSmsEnabled 判断
fun ViewModelStoreOwner.setSyncEnabled(platform: String, enabled: Boolean) {
    // The view model is fetched only in the branch that uses it.
    if (platform == "shopeefood") {
        val shopeeFoodLoginVM = getViewModel<ShopeeLoginViewModel>()
        shopeeFoodLoginVM.isSmsEnabled = enabled
    } else {
        // Writes isError, which isLoginCompleted reads.
        getLoginState(parsePlatform(platform))?.isError = enabled
    }
}
//登录相关 结束
