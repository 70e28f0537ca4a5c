package com.fensaren.module_delivery.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.module_delivery.common.repository.DeliveryRepository

/**
 * The delivery login page: the platforms the shop can log in to (handed over by the opener), the
 * platform chosen for logging in and the account and password typed for it.
 */
class DeliveryLoginViewModel(
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    /** The shop's platforms, as the page was opened with. */
    val supportPlatforms = mutableStateListOf<SupportPlatform>()

    val platforms: List<SupportPlatform>
        get() = supportPlatforms

    /** The platform key being logged in to, "" while none is chosen. */
    val selectedPlatform = mutableStateOf("")

    private val showPlatformList = mutableStateOf(true)

    /** The account (user name or phone number) typed for the platform. */
    val accountInput = mutableStateOf("")
    val passwordInput = mutableStateOf("")
    /** The code the platform sent (OTP logins). */
    val codeInput = mutableStateOf("")

    /** The platform being logged in to (the page's name for [selectedPlatform]). */
    val phone: MutableState<String>
        get() = selectedPlatform

    /** A login was sent and its result has not come back yet (kept by the page's load state). */
    var loading = false

    fun isLoading(): Boolean = loading

    fun password(): String = passwordInput.value

    fun verifyCode(): String = codeInput.value

    fun setPlatform(platform: String) {
        selectedPlatform.value = platform
    }

    fun setShowPlatformList(show: Boolean) {
        showPlatformList.value = show
    }

    /** Whether the platform list is to be shown (no platform was given when the page opened). */
    fun isPlatformLoaded(): Boolean = showPlatformList.value

    /** A login finished: back to the platform list with an empty form. */
    fun onLoginComplete() {
        selectedPlatform.value = ""
        accountInput.value = ""
        passwordInput.value = ""
        codeInput.value = ""
        showPlatformList.value = true
    }
}
