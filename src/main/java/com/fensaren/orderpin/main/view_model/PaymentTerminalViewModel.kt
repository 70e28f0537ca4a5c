/*
 * Holds the Compose state for a payment terminal settings screen: the stored terminal config,
 * whether it is a cloud terminal, the matching cloud device and the shop's pay channels. initPage
 * loads the stored config, marks Dejavoo or WyndMe configs as cloud and refreshes their device. If
 * nothing is stored but the company settings list payments_hub, it fetches the first third-party
 * terminal, saves it as a PAX config and reloads it. updateDeviceStatus maps the connect type to a
 * pay channel and platform, then picks the device whose id equals the config's ip.
 */
package com.fensaren.orderpin.main.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.store_manage.payment.model.PaymentMethodModel
import com.fensaren.orderpin.main.store_manage.payment.model.copyPayChannelListModel

import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PaymentTerminalViewModel(
    private val shopRepository: ShopRepository,
) : ViewModel() {
    val configState: MutableState<PaymentTerminalConfigModel?> = mutableStateOf(null)
    val isCloudTerminal: MutableState<Boolean> = mutableStateOf(false)
    val selectedDevice: MutableState<PayDeviceListItemModel?> = mutableStateOf(null)

    fun initPage() {
        viewModelScope.launch {
            configState.value = shopRepository.getPaymentTerminalConfig()
            // The cleanup call runs only when a stored config was found.
            configState.value?.let { shopRepository.removeNotUploadPaxConfig() }

            configState.value?.let {
                isCloudTerminal.value =
                    it.connectType == "Dejavoo" || it.connectType == "WyndMe"
                if (isCloudTerminal.value) {
                    // configState is already set here, and updateDeviceStatus reads it inside its
                    // own coroutine.
                    updateDeviceStatus()
                }
            }

            // 查询 payments_hub 绑定的 terminal 作为连接配置并保存
            val companySetting = ShopUtil.getCompanySetting(shopRepository = shopRepository)
            val hasPaymentsHub = companySetting?.payChannelList
                ?.any { it.enum == "payments_hub" } == true
            // This fallback runs only when no config is stored, so it never replaces an existing
            // one.
            if (configState.value == null && hasPaymentsHub) {
                val shopId = ShopUtil.getShopId2(shopRepository = shopRepository)
                val timestamp = DeviceUtils.getUniqueDeviceId()
                val result = shopRepository.getThirdPartyTerminalListFromNet(
                    shopId = shopId,
                    partner = "payments_hub",
                    timestamp = timestamp
                )
                // Only the first terminal is used; a null result or an empty list leaves
                // configState null. isCloudTerminal is not recomputed after this save.
                result?.items?.firstOrNull()?.let { item ->
                    val config = PaymentTerminalConfigModel(
                        connectType = item.terminal_name ?: "",
                        deviceBrand = TerminalBrandInfo.PAX,
                        connectMethod = StringResUtils.getStringResource(R.string.printer_connect_method_lan),
                        ip = item.ip,
                        port = item.port,
                        terminalId = item.terminal_id,
                        isCloudDevice = true,
                    )
                    shopRepository.savePaymentTerminalConfig(config)
                    // Reloads from the repository so configState shows the config as stored rather
                    // than the object built here.
                    configState.value = shopRepository.getPaymentTerminalConfig()
                }
            }
        }
    }

    private var deviceStatusJob: Job? = null
    fun updateDeviceStatus(showLoading: Boolean = false) {
        // Cancels any earlier lookup so that only the latest call writes selectedDevice.
        deviceStatusJob?.cancel()
        deviceStatusJob = viewModelScope.launch {
            val payChannelStr = when (configState.value?.connectType) {
                "Dejavoo" -> "ipos_pays"
                "WyndMe" -> "finix"
                else -> ""
            }
            val devicePlatformStr = when (configState.value?.connectType) {
                "Dejavoo" -> "spin"
                "WyndMe" -> "cloud_in_person"
                else -> ""
            }

            // A null config or any other connect type returns here before selectedDevice is
            // cleared, so the previous value stays.
            if (payChannelStr.isEmpty() || devicePlatformStr.isEmpty()) {
                return@launch
            }
            if (showLoading) {
                //正在加载
                ToastManager.showMessage(
                    message = StringResUtils.getStringResource(
                        id = R.string.common_loading
                    )
                )
            }
            // Cleared before the request, so it stays null while loading and after a failure.
            selectedDevice.value = null
            val shopId = ShopUtil.getShopId2(shopRepository = shopRepository)
            val result = shopRepository.getPayDeviceList(
                shopId = shopId,
                payChannel = payChannelStr,
                platformStr = devicePlatformStr,
                isDefault = true
            )
            if (result.isSuccess) {
                result.getOrThrow().let { payDeviceList ->
                    ToastManager.hide()
                    // The device_id is matched against the config's ip field: a config with ip "A"
                    // selects the device whose device_id is "A", and no match gives null.
                    selectedDevice.value =
                        payDeviceList.find { it.device_id == configState.value?.ip }
                }
            }
            // On failure the loading toast is hidden and selectedDevice stays null.
            result.exceptionOrNull()?.let {
                ToastManager.hide()
            }
        }
    }

    /** The shop's payment methods (payment integration page), in the order the backend lists them. */
    val paymentMethods = mutableStateListOf<PaymentMethodModel>()

    /** Loads the shop's payment configuration from the backend and lists its pay channels. */
    fun loadPaymentMethods() {
        viewModelScope.launch {
            val configuration = ShopUtil.getPaymentConfiguration(shopRepository, refresh = true)
            // The list is cleared only after the load finishes, and a null configuration leaves it
            // empty.
            paymentMethods.clear()
            configuration?.payChannelList?.forEach { paymentMethods.add(it.copyPayChannelListModel()) }
        }
    }
}

