package com.fensaren.module_delivery.login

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

    val account = mutableStateOf("")
    val password = mutableStateOf("")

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
        account.value = ""
        password.value = ""
        showPlatformList.value = true
    }
}
