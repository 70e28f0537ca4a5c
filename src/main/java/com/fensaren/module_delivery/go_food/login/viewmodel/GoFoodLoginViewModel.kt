/*
 * Runs the GoFood code-based login and account cleanup for the delivery module. sendValidateCode
 * asks the repository for a one-time code and keeps the returned validate model.
 * loginWithValidateCode checks the entered code against that model's otp token, then
 * merchantConfig and merchantInfo fetch merchant and user config before merchant info is reported.
 * Any failure along the way goes to loginFailed, which clears the stored session and marks the
 * error state. Because of this order, a code must be sent successfully before a login attempt can
 * pass.
 */
package com.fensaren.module_delivery.go_food.login.viewmodel

import platform.PlatformAccountRules
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.net.exception.AccountException
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.viewmodel.DeliveryBaseLoginViewModel
import app.event.holder.DualEventFlowHolder
import kotlinx.coroutines.launch
import app.common.util.ToastHelper

class GoFoodLoginViewModel(
    private val goFoodRepository: GoFoodRepository,
): DeliveryBaseLoginViewModel() {

    /**
     * Stays null until a code send succeeds, and each later successful send replaces it.
     */
    private var validateModel : GoFoodValidateModel?  = null

    override fun deleteAccount() {
        // Wipe the stored GoFood account and session, then tell the UI to show the login tips
        viewModelScope.launch {
            GoFoodRepository2.saveAccount("")
            PlatformAccountRules.clearAccount(Platform.gofood)
            GoFoodRepository2.clearSession()
            GoFoodRepository2.requestCode(null)
            GoFoodRepository2.removeAccount("")
            // This runs only after every clear call above has returned, because they run in order
            // inside one coroutine.
            DualEventFlowHolder.primaryEvents
                .emitWithDebugLog(
                    EventModel("event_delete_account_login_tips_show")
                )
        }
    }


    override fun loginFailed() {
        // The base handling runs at once, while the session clear and Error state happen later in
        // the launched coroutine.
        super.loginFailed()
        viewModelScope.launch {
            GoFoodRepository2.clearSession()
            loginState.setLoadState(LoadState.Error)
        }
    }

    override fun loginSuccess() {
        super.loginSuccess()
        // Completed is set before the inherited phoneNumber is saved, so the UI can move on before
        // the save finishes.
        loginState.setLoadState(LoadState.Completed)
        viewModelScope.launch {
            GoFoodRepository2.saveAccount(phoneNumber)
        }
    }

    override fun loginWithValidateCode(validateCode: String) {
        viewModelScope.launch {
            loginState.setLoadState(LoadState.Loading)
            // A null model also makes this check true, so logging in without a sent code fails
            // here.
            if (validateModel ?. otp_token.isNullOrEmpty()) {
                ToastHelper.showFailureIcon(R.string.account_is_incorrect)
                loginFailed()
                return@launch
            }
            validateModel?.let {
                val validateResult = goFoodRepository.checkValidateCode(
                    it.otp_token ?: "", validateCode
                )
                // A Result is either success or failure, so only one of these two branches runs.
                if (validateResult.isSuccess) {
                    // 获取商户配置
                    merchantConfig()
                }
                if (validateResult.exceptionOrNull() != null) {
                    loginFailed()
                    // loginFailed launches its own coroutine, so this flag can be set before the
                    // Error state is.
                    loginState.setLoginFailed(true)
                }
            }
        }
    }

    override fun logout() {
        viewModelScope.launch {
            goFoodRepository.logout()
        }
    }


    override suspend fun getSessionToken(): String? {
        return GoFoodRepository2.getSessionToken()
    }


    override suspend fun merchantName(): String {
        // An empty name is returned when no merchant is stored.
        return GoFoodRepository2.loadMerchant() ?. outlet_name ?: ""
    }

    override fun getPlatform(): Platform {
        return Platform.gofood
    }

    override fun sendValidateCode(phoneNumber: String) {
        super.sendValidateCode(phoneNumber)
        viewModelScope.launch {
            val codeResult = goFoodRepository.sendValidateCode(phoneNumber)
            if (codeResult.isSuccess) {
                // The response payload is cast to the validate model that the login step reads
                // later.
                validateModel = codeResult.getOrThrow().data as GoFoodValidateModel
                loginState.setCodeSent(true)
            }
            codeResult.exceptionOrNull()?.let {
                loginState.setCodeSent(false)
                // An AccountException points to a wrong account, and any other error shows the
                // account as unavailable.
                if (it is AccountException) {
                    ToastHelper.showFailureIcon(R.string.account_is_incorrect)
                } else {
                    ToastHelper.showFailureIcon(R.string.account_unavailable)
                }
            }
        }
    }

    /**
     * This is the second step of the login chain, and only a successful config fetch moves on to
     * merchantInfo.
     */
    fun merchantConfig(){
        viewModelScope.launch {
            val result = goFoodRepository.merchantConfig()
            if (result.isSuccess) {
                merchantInfo()
            }
            if (result.exceptionOrNull() != null) {
                loginFailed()
            }
        }
    }

    fun merchantInfo(){
        viewModelScope.launch {
            val result = goFoodRepository.userConfig()
            if (result.isSuccess) {
                // This last step reports merchant info only after the user config loads.
                sendMerchantInfo()
            }
            if (result.exceptionOrNull() != null) {
                loginFailed()
            }
        }
    }

}
