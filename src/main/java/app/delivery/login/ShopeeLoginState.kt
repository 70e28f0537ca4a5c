/*
 * Exposes the ShopeeFood login view model's load state, nonce model and three flags as Kotlin
 * properties; each getter and setter calls the view model's own get, is or set method directly, so
 * nothing is stored here.
 */
package app.delivery.login

import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel

// The ShopeeFood login's state read and written as properties.

internal val ShopeeLoginViewModel.loadState: LoadState
    get() = getLoadState()

internal val ShopeeLoginViewModel.nonceModel: LoginUserNonceModel?
    get() = getNonceModel()

internal var ShopeeLoginViewModel.isAccountBound: Boolean
    get() = isAccountBound()
    set(value) = setAccountBound(value)

internal var ShopeeLoginViewModel.isValidateFailed: Boolean
    get() = isValidateFailed()
    set(value) = setValidateFailed(value)

internal var ShopeeLoginViewModel.isSmsEnabled: Boolean
    get() = isSmsEnabled()
    set(value) = setSmsEnabled(value)
