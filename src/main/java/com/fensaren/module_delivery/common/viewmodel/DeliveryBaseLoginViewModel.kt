/*
 * Drives a delivery-platform login as a shared ViewModel: each on* hook forwards to an open no-op
 * step that a platform subclass overrides, so the base fixes the order while subclasses supply the
 * work. loginState is the screen state those hooks update. sendMerchantInfo ends the flow by
 * posting the platform, session token and device id through the repository and routing the result
 * to the success or error hook.
 */
package com.fensaren.module_delivery.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.state.ScreenStateHolder
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import platform.PlatformAccountRules
import kotlinx.coroutines.launch

abstract class DeliveryBaseLoginViewModel: ViewModel() {
    /**
     * Must be assigned before sendMerchantInfo runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deliveryRepository: DeliveryRepository
    var phoneNumber = ""
    var account = ""
    val loginState = ScreenStateHolder()
    abstract fun getPlatform(): Platform
    abstract suspend fun getSessionToken(): String?
    open suspend fun getDeviceId(): String = ""
    open fun onPrepare() {
        logout()
    }
    open fun onStart() {
        deleteAccount()
    }
    open fun onValidateCode(validateCode: String) {
        loginWithValidateCode(validateCode)
    }
    open fun onLoginError() {
        loginState.setLoadState(LoadState.Error)
        loginFailed()
    }
    /**
     * Sets Completed and clears the refreshing, searching and error flags so no stale indicator
     * stays, then records the success before the subclass step.
     */
    open fun onLoginSuccess() {
        loginState.setLoadState(LoadState.Completed)
        loginState.setRefreshing(false)
        loginState.setSearching(false)
        loginState.setError(false)

        val platform = getPlatform()
        PlatformAccountRules.recordLoginSuccess(platform)
        loginSuccess()
    }
    open fun onLogin(account: String, password: String) {

    }
    /**
     * Stores the number and shows the login state before the code request goes out.
     */
    open fun inputPhoneNumber(phoneNumber: String) {
        this.phoneNumber = phoneNumber
        loginState.setVisible(true)
        sendValidateCode(phoneNumber)
    }
    // The login steps under the names the platform logins override; the on* hooks above run them.
    open fun logout() {}
    open fun deleteAccount() {}
    open fun loginWithValidateCode(validateCode: String) {}
    open fun loginFailed() {}
    open fun loginSuccess() {}
    open fun sendValidateCode(phoneNumber: String) {}
    open suspend fun merchantName(): String = ""

    fun sendMerchantInfo() {
        viewModelScope.launch {
            val result = deliveryRepository.sendMerchantInfo(getPlatform(), getSessionToken(), getDeviceId())
            result.onSuccess {
                onLoginSuccess()
            }
            result.onFail {
                onLoginError()
                // Runs after onLoginError, so the error state is already set when the failure is
                // recorded.
                PlatformAccountRules.recordLoginFailure(getPlatform())
            }
        }
    }
}
