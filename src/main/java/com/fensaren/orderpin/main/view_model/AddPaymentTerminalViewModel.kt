/*
 * Backs a screen that adds, edits or deletes the shop's payment terminal, holding every form field
 * as Compose state for the UI to read and write. Once registered as a lifecycle observer, onCreate
 * loads the payment configuration. If a hub-style channel exists, the view model loads that
 * channel's server device list and preselects the stored device; otherwise initPage fills the
 * brand, IP and port fields from the local terminal config. saveDevice picks a save path from
 * isPaymentHubAvailable, either storing the chosen hub device or connecting to a PAX terminal and
 * registering it. Each successful save or delete emits a refresh event on ToastManager.eventFlow
 * and finishes the activity.
 */
package com.fensaren.orderpin.main.view_model

import android.app.Activity
import android.nfc.NfcAdapter
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.model.isAdyenPay
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isStripePay
import com.fensaren.data.shop.model.isSunbayPay
import com.fensaren.data.shop.model.isWalLeePay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.model.terminalBrandInfoList
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.pax.pay.PaxSiPayManager
import app.payment.PayChannelFormatter
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper

/**
 * onCreate only runs if this instance is added as an observer to a lifecycle owner, so nothing is
 * loaded until that registration happens.
 */
class AddPaymentTerminalViewModel(
    private val shopRepository: ShopRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {
    val loading = mutableStateOf(false);

    val terminalName = mutableStateOf("")

    /**
     * Filled by initPage from the shop's pay channels, without duplicates, and sorted by each
     * brand's sort value.
     */
    var brandList = mutableListOf<TerminalBrandInfo>()
    /**
     * Starts as PAX and is replaced by initPage or selectBrand. The PAX value combined with no hub
     * selects the connect-and-register paths in savePaxDevices and deleteOnClick.
     */
    var brand = mutableStateOf(TerminalBrandInfo.PAX)
    val connectType = mutableStateOf("")
    /**
     * The four octet fields are only filled by splitting a stored IP in initPage; validation and
     * saving use the full string in ip.
     */
    val ipOctet1 = mutableStateOf("")
    val ipOctet2 = mutableStateOf("")
    val ipOctet3 = mutableStateOf("")
    val ipOctet4 = mutableStateOf("")
    val ip = mutableStateOf("")
    val port = mutableStateOf("")
    /**
     * Taken from the stored config and used as the key when deleting the server-side PAX pairing.
     */
    val sn = mutableStateOf("")
    /**
     * Stays true unless initPage finds a stored config or getPaymentDevices finds a device
     * matching it.
     */
    val isNewDevice = mutableStateOf(true)

    /**
     * Set by getPaymentConfiguration. It decides which path saveDevice and deleteOnClick take.
     */
    val isPaymentHubAvailable = mutableStateOf(false)
    /**
     * Replaced wholesale on each successful device list load.
     */
    var deviceList = mutableStateListOf<PayDeviceListItemModel>()
    /**
     * Preselected by getPaymentDevices and required before saveDeJaVooDevices will save anything.
     */
    var selectedDevice = mutableStateOf<PayDeviceListItemModel?>(null)

    /**
     * An empty selection shows the same prompt used for a blank terminal name.
     */
    fun saveDeJaVooDevices(activity: Activity) {
        if (selectedDevice.value == null) {
            ToastHelper.instance.showFailureIcon(R.string.payment_terminal_input_name)
            return
        }

        // if tap but not support NFC
        if (selectedDevice.value?.method == "tap_to_pay" && NfcAdapter.getDefaultAdapter(activity) == null) {
            ToastHelper.instance.showError(R.string.tap_not_support_nfc)
            return
        }

        // Maps the hub device onto the local config. Its device_id is stored in the ip field,
        // which getPaymentDevices later compares against to reselect it, and port is left blank.
        viewModelScope.launch {
            // update payment terminal config
            shopRepository.savePaymentTerminalConfig(
                PaymentTerminalConfigModel(
                    name = selectedDevice.value?.name
                        ?: "",
                    connectType = PayChannelFormatter.format(selectedDevice.value?.requestPlatform),
                    ip = selectedDevice.value?.device_id ?: "",
                    port = "",
                    description = selectedDevice.value?.description,
                    model = selectedDevice.value?.model,
                    appName = selectedDevice.value?.method,
                    dashboardMerchantCode = selectedDevice.value?.merchantCode
                )
            )

            // Only these three platforms are also stored as the default WAN pay device; any other
            // platform skips this step.
            when (selectedDevice.value?.platform) {
                "adyen", "stripe", "sunbay" -> {
                    checkoutRepository.saveDefaultPayWanDevice(
                        selectedDevice.value?.device_id ?: ""
                    )
                }
            }

            emitWithDebugLog(
                ToastManager.eventFlow,
                EventModel(
                    type = "main_event_refresh_pax_device"
                )
            )

            ToastHelper.instance.showSuccessRes(R.string.print_save_successfully)
            activity.finish()
        }
    }

    /**
     * With a hub channel the selected server device is saved; otherwise the typed name, IP and
     * port are used.
     */
    fun saveDevice(activity: Activity) {
        if (isPaymentHubAvailable.value) {
            saveDeJaVooDevices(activity)
        } else {
            savePaxDevices(activity)
        }
    }

    /**
     * Checks run in order: name, then IP, then port. The first failure shows its message and
     * returns before any coroutine starts.
     */
    fun savePaxDevices(activity: Activity) {
        if (terminalName.value.isBlank()) {
            ToastHelper.instance.showFailureIcon(R.string.payment_terminal_input_name)
            return
        }
        if (!isValidIp(ip.value)) {
            ToastHelper.instance.showError(R.string.payment_terminal_check_ip)
            return
        }
        if (port.value.isBlank()) {
            ToastHelper.instance.showError(R.string.payment_terminal_check_port)
            return
        }

        viewModelScope.launch {
            // A PAX terminal without a hub channel is reached over the network before anything is
            // stored.
            if (brand.value == TerminalBrandInfo.PAX && !isPaymentHubAvailable.value) {
                ToastManager.showMessage(StringUtils.getString(R.string.payment_connecting))

                // The host and port must be set before connect, which opens the connection to that
                // address.
                paxSdk.setupCommunication(host = ip.value, port.value)
                // On success the terminal reports its serial, model and app details, and these go
                // into the server record.
                paxSdk.connect(activity = activity).onSuccess { paxInitResponse ->

                    val shopId = ShopUtil.getShopId2(shopRepository)

                    // save pax_si_pairing / thirdPartyTerminal
                    shopRepository.saveThirdPartyTerminal(
                        ThirdPartyTerminalItemModel(
                            shopId = shopId,
                            ip = ip.value,
                            appType = "pax_si",
                            platform = "payments_hub",
                            port = port.value,
                            sn = paxInitResponse.sn,
                            name = terminalName.value,
                            model = paxInitResponse.model,
                            appName = paxInitResponse.appName,
                            appVersion = paxInitResponse.appVersion,
                            uniqueDeviceSn = DeviceUtils.getUniqueDeviceId(),
                            bluetoothMac = DeviceUtils.getMacAddress(),
                            androidDeviceId = DeviceUtils.getAndroidID()
                        )
                    ).onSuccess {
                        // update payment terminal config
                        shopRepository.savePaymentTerminalConfig(
                            PaymentTerminalConfigModel(
                                name = terminalName.value,
                                brandInfo = brand.value,
                                connectType = connectType.value,
                                ip = ip.value,
                                port = port.value,
                                sn = paxInitResponse.sn,
                                isNewDevice = true
                            )
                        )

                        emitWithDebugLog(
                            ToastManager.eventFlow, EventModel(
                                type = "main_event_refresh_pax_device"
                            )
                        )

                        // Runs in its own coroutine, so the toast and finish below do not wait for
                        // the list refresh.
                        updatePaxThirdParty()

                        ToastManager.hide()
                        ToastManager.showSuccess(StringUtils.getString(R.string.print_save_successfully))
                        activity.finish()
                    }.onFailure {
                        ToastManager.hide()
                        ToastManager.showError(StringUtils.getString(R.string.common_fail))
                    }

                }.onFailure {
                    ToastManager.hide()
                    ToastManager.showError(StringUtils.getString(R.string.payment_terminal_cannot_connect_tips))
                }
                // Returning here keeps the PAX path from also running the plain local save below.
                return@launch
            }

            // update payment terminal config
            shopRepository.savePaymentTerminalConfig(
                PaymentTerminalConfigModel(
                    name = terminalName.value,
                    brandInfo = brand.value,
                    connectType = connectType.value,
                    ip = ip.value,
                    port = port.value,
                    isNewDevice = false
                )
            )

            emitWithDebugLog(
                ToastManager.eventFlow, EventModel(
                    type = "main_event_refresh_pax_device"
                )
            )

            ToastManager.hide()
            ToastManager.showSuccess(StringUtils.getString(R.string.print_save_successfully))
            activity.finish()
        }
    }

    /**
     * Does nothing unless the payment configuration lists a payments_hub channel. It then requests
     * the hub terminal list with isNetwork set to false.
     */
    private fun updatePaxThirdParty() {
        viewModelScope.launch {
            val paymentConfig =
                ShopUtil.getPaymentConfiguration(shopRepository)

            val hasPaymentHub = paymentConfig?.payChannelList?.any {
                it.enum == "payments_hub"
            } ?: false

            if (!hasPaymentHub) return@launch

            val shopId = ShopUtil.getShopId2(shopRepository)

            shopRepository.getThirdPartyTerminalList(
                shopId,
                "payments_hub",
                isNetwork = false
            )
        }
    }

    private fun isValidIp(ip: String): Boolean {
        val ipComponents = ip.split(".")
        if (ipComponents.size != 4) {
            return false
        }

        for (component in ipComponents) {
            if (!component.matches(Regex("\\d+"))) {
                return false
            }

            // A digit run too long for an Int, such as "99999999999", gives null here and is
            // rejected instead of overflowing.
            val value = component.toIntOrNull() ?: return false
            if (value !in 0..255 || (component.length > 1 && component.startsWith("0"))) {
                return false
            }
        }

        return true
    }

    /**
     * Indexes terminalBrandInfoList, not brandList, so the index must be valid for that list or
     * the call throws. The port is reset to the brand's default, or empty if there is none.
     */
    fun selectBrand(selectBrand: Int) {
        brand.value = terminalBrandInfoList[selectBrand]
        port.value = brand.value.defaultPort ?: ""
    }

    fun deleteOnClick(activity: Activity) {
        viewModelScope.launch {

            // The PAX-without-hub branch removes the server pairing, keyed by the stored serial
            // and this phone's unique device ID, before removing the local config.
            if (brand.value == TerminalBrandInfo.PAX && !isPaymentHubAvailable.value) {
                val shopId = ShopUtil.getShopId2(shopRepository)

                // delete pax_si_pairing
                shopRepository.deleteThirdPartyTerminal(
                    shopId,
                    "payments_hub",
                    sn.value,
                    cashDrawerId = DeviceUtils.getUniqueDeviceId()
                )

                // delete payment terminal config
                shopRepository.removePaymentTerminalConfig()

                emitWithDebugLog(
                    ToastManager.eventFlow, EventModel(
                        type = "main_event_refresh_pax_device"
                    )
                )

                // update PAX List
                updatePaxThirdParty()
                activity.finish()
                return@launch
            }

            // On the hub branch, the default WAN device is cleared only for these three platforms,
            // mirroring how saveDeJaVooDevices set it.
            when (selectedDevice.value?.platform) {
                "adyen", "stripe", "sunbay" -> {
                    checkoutRepository.saveDefaultPayWanDevice("")
                }
            }

            shopRepository.removePaymentTerminalConfig()

            emitWithDebugLog(
                ToastManager.eventFlow, EventModel(
                    type = "main_event_refresh_pax_device"
                )
            )

            updatePaxThirdParty()

            activity.finish()
        }
    }

    /**
     * Loads the current payment configuration and determines whether a POS payment hub is available.
     *
     * If a compatible pay channel is found, updates the payment hub availability state and loads its devices; otherwise,
     * initializes the default page state.
     */
    private fun getPaymentConfiguration() {
        // find returns the first channel matching any of the six checks, and only that channel's
        // devices are loaded.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val paymentConfiguration = ShopUtil.getPaymentConfiguration(shopRepository, false, shopId)
            val payChannelList = paymentConfiguration?.payChannelList

            val matchingChannel = payChannelList?.find {
                it.isDeJaVooPay() || it.isWyndMePay() || it.isWalLeePay() ||
                    it.isStripePay() || it.isAdyenPay() || it.isSunbayPay()
            }
            // Set before the device load so saveDevice already routes to the hub path while
            // devices are still loading.
            isPaymentHubAvailable.value = matchingChannel != null
            if (matchingChannel != null) {
                val pay = matchingChannel.enum ?: ""
                val paymentMethod = matchingChannel.method_enum ?: ""
                getPaymentDevices(pay, paymentMethod)
            } else {
                initPage()
            }

        }
    }

    /**
     * Created on first use, which only happens on the PAX connect path.
     */
    val paxSdk: PaxSiPayManager by lazy {
        PaxSiPayManager()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        getPaymentConfiguration()
    }

    /**
     * Loads payment devices for a given payment channel and payment method, updates the device list, and selects devices matching the current IP if available.
     *
     * @param pay The payment channel identifier.
     * @param paymentMethod The payment method identifier.
     */
    private fun getPaymentDevices(pay: String, paymentMethod: String) {
        // Clears and refills deviceList, then marks as selected the first item whose device_id
        // equals the ip of the stored config.
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            shopRepository.getPayDeviceList(shopId, pay, paymentMethod)
                .onSuccess { payDeviceListItemModels ->
                    deviceList.clear()
                    deviceList.addAll(payDeviceListItemModels)
                    // The matching and the state writes run on the main thread; the stored config
                    // is read again for each item in the loop.
                    withContext(Dispatchers.Main) {
                        val mutableList = mutableListOf<PayDeviceListItemModel>()
                        deviceList.forEach { item ->
                            val paymentTerminalConfig = shopRepository.getPaymentTerminalConfig()
                            if (item.device_id == paymentTerminalConfig?.ip) {
                                mutableList.add(item)
                            }
                        }
                        // With no match, isNewDevice becomes true and any earlier selection is
                        // left unchanged.
                        isNewDevice.value = mutableList.isEmpty()
                        if (mutableList.isNotEmpty()) {
                            selectedDevice.value = mutableList[0]
                        }
                    }


                }.onFailure {
                    ToastManager.showError(StringUtils.getString(R.string.common_fail))
                }
        }
    }

    /**
     * Runs on the main thread, and its handler swallows any exception. For example, a stored IP
     * with fewer than four dot parts throws at the octet split and silently skips the remaining
     * field assignments.
     */
    fun initPage() {
        viewModelScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            // errors are ignored
        }) {
            val paymentTerminalConfig = shopRepository.getPaymentTerminalConfig()

            // check current local payment setting, may no payment terminal, no need show list
            val paymentConfiguration =
                ShopUtil.getPaymentConfiguration(shopRepository)
            // The set drops duplicate channels while keeping their order. Here payments_hub maps
            // to PAX and ady to ADY_PAX, and every other enum is ignored.
            val brandSet = LinkedHashSet<TerminalBrandInfo>()
            paymentConfiguration?.payChannelList?.forEach {
                when (it.enum) {
                    "payments_hub" -> brandSet.add(TerminalBrandInfo.PAX)
                    "ady" -> brandSet.add(TerminalBrandInfo.ADY_PAX)
                }
            }

            // With no supported channel, all fields keep their defaults and brandList is left
            // untouched.
            if (brandSet.isEmpty()) {
                // not support, do nothing
                return@launch
            }
            brandList.clear()
            brandList.addAll(brandSet)
            // Sorting by sort puts the lowest-ranked brand first, and that brand becomes the
            // default for a new device.
            if (brandList.size > 1) {
                brandList.sortWith(compareBy { it.sort })
            }

            // With no stored config the form starts as a new device: first brand, its default
            // port, and the LAN connect label.
            if (paymentTerminalConfig == null) {
                isNewDevice.value = true
                brand.value = brandList[0]
                port.value = brand.value.defaultPort ?: ""
                connectType.value = StringUtils.getString(R.string.printer_connect_method_lan)
            } else {
                // A config whose brand field is set is always treated as PAX. Otherwise its
                // brandInfo is used, falling back to PAX.
                brand.value = if (paymentTerminalConfig.brand != null) {
                    TerminalBrandInfo.PAX
                } else {
                    paymentTerminalConfig.brandInfo ?: TerminalBrandInfo.PAX
                }
                isNewDevice.value = false
                terminalName.value = paymentTerminalConfig.name
                connectType.value = paymentTerminalConfig.connectType
                // Assumes the stored IP has at least four dot-separated parts, one for each octet
                // field.
                val ipParts = paymentTerminalConfig.ip.split(".")
                ipOctet1.value = ipParts[0]
                ipOctet2.value = ipParts[1]
                ipOctet3.value = ipParts[2]
                ipOctet4.value = ipParts[3]
                ip.value = paymentTerminalConfig.ip
                port.value = paymentTerminalConfig.port
                sn.value = paymentTerminalConfig.sn ?: ""
            }
        }
    }
}
