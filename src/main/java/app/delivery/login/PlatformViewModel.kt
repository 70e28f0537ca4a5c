/*
 * Maps a parsed Platform to its login view model and state holder. Only gofood has one, so every
 * other value, including null, yields null, which the PlatformLogin helpers treat as a no-op or a
 * false default.
 */
package app.delivery.login

import androidx.lifecycle.ViewModelStoreOwner
import app.state.ScreenStateHolder
import app.viewmodel.getViewModel
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.common.viewmodel.DeliveryBaseLoginViewModel
import com.fensaren.module_delivery.go_food.login.viewmodel.GoFoodLoginViewModel

fun ViewModelStoreOwner.getLoginViewModel(platform: Platform?): DeliveryBaseLoginViewModel? =
    when (platform) {
        Platform.gofood -> getViewModel<GoFoodLoginViewModel>()
        else -> null
    }

fun ViewModelStoreOwner.getLoginState(platform: Platform?): ScreenStateHolder? =
    getLoginViewModel(platform)?.loginState
