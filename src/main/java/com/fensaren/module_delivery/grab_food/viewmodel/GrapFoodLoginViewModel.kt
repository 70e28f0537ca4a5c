package com.fensaren.module_delivery.grab_food.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.ToastHelper
import app.veltalia.VeltaLiaUserUtil
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import kotlinx.coroutines.launch
import veltalia.VeltaLiaAccountState

/**
 * The VeltaLia (Grab) merchant login on the delivery login page: logs in with account and
 * password, keeps the token and merchant, uploads the merchant to the backend and marks the
 * account logged in; logs out again.
 */
class GrapFoodLoginViewModel(
    private val veltaLiaRepository: VeltaLiaRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    var loadState by mutableStateOf(LoadState.NoLoading)
        private set

    /** Whether the page shows the account as the one being logged in / logged in. */
    private var accountEnabled by mutableStateOf(false)

    fun isLoggedIn(): Boolean = accountEnabled

    @JvmName("updateAccountEnabled")
    fun setAccountEnabled(enabled: Boolean) {
        accountEnabled = enabled
    }

    /** Back to the empty form. */
    fun resetLogin() {
        loadState = LoadState.NoLoading
        accountEnabled = false
    }

    fun login(account: String, password: String) {
        if (loadState == LoadState.Loading) return
        viewModelScope.launch {
            loadState = LoadState.Loading
            val result = veltaLiaRepository.login(account, password)
            val token = result.data?.data?.data?.token
            if (!result.isSuccess || token.isNullOrEmpty()) {
                ToastHelper.showFailureIcon(R.string.account_is_incorrect)
                loadState = LoadState.Error
                return@launch
            }
            VeltaLiaUserUtil.saveUserToken(token)
            VeltaLiaUserUtil.cacheUserToken(account)
            VeltaLiaUserUtil.cachePassword(password)
            val merchant = veltaLiaRepository.getShopInfo()?.merchant
            val merchantId = merchant?.merchantId ?: result.data?.data?.data?.userProfile?.veltaLiaEntityId ?: ""
            val merchantName = merchant?.name ?: ""
            VeltaLiaUserUtil.saveMerchantId(merchantId)
            VeltaLiaUserUtil.saveMerchantName(merchantName)
            val upload = deliveryRepository.uploadShopInfo(Platform.veltalia, merchantId, merchantName)
            if (upload.isSuccess()) {
                VeltaLiaAccountState.onTokenPresent()
                loadState = LoadState.Completed
            } else {
                loadState = LoadState.Error
            }
        }
    }

    /** Logs the merchant out and forgets the token. */
    fun clearLoginInfo() {
        viewModelScope.launch {
            veltaLiaRepository.logout()
            VeltaLiaUserUtil.clearUserToken()
            VeltaLiaUserUtil.cacheUserToken(null)
            VeltaLiaAccountState.reset()
            resetLogin()
        }
    }
}
