package com.fensaren.data.checkout.model

import com.fensaren.data.change_schedule.model.DeviceTransaction
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.annotations.SerializedName

/**
 * A card terminal paired with the shop (e.g. a PAX terminal reached over the LAN at ip:port).
 * isCheck, batchResult and errorResult are screen state for batch settlement and are not sent.
 */
data class ThirdPartyTerminalItemModel(
    @SerializedName("shop_id") val shopId: String? = null,
    val terminal_id: String = "",
    val terminal_name: String? = null,
    val ip: String = "",
    val port: String? = null,
    @SerializedName("app_type") val appType: String? = null,
    val platform: String? = null,
    val sn: String? = null,
    val name: String? = null,
    val model: String? = null,
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("unique_device_sn") val uniqueDeviceSn: String? = null,
    @SerializedName("bluetooth_mac") val bluetoothMac: String? = null,
    @SerializedName("android_device_id") val androidDeviceId: String? = null,
) {
    @Transient
    var isCheck: MutableState<Boolean> = mutableStateOf(false)

    /** The terminal's transactions in the current settlement (set by the shift page, not sent by the server). */
    @Transient
    var payModel: DeviceTransaction? = null

    @Transient
    var batchResult: MutableState<Boolean?> = mutableStateOf(null)

    @Transient
    var errorResult: MutableState<String?> = mutableStateOf(null)
}

data class ThirdPartyTerminalListModel(
    val items: List<ThirdPartyTerminalItemModel>? = null,
    val total: Int = 0,
)

/** Only "pax_si" terminals support a batch close (settlement) from the app. */
fun ThirdPartyTerminalItemModel.canBatch(): Boolean = appType == "pax_si" && !ip.isNullOrBlank() && !port.isNullOrBlank()

@JvmName("canBatchOf")
fun canBatch(item: ThirdPartyTerminalItemModel): Boolean = item.canBatch()

/**
 * Whether the terminal's payment app supports adjusting a transaction (tips after sale). The app
 * name reported on connect wins over the one stored with the terminal.
 */
fun ThirdPartyTerminalItemModel?.isSupportTransactionAdjustment(appName: String? = null): Boolean {
    val name = appName ?: this?.appName ?: return false
    return name.contains("BroadPOS", ignoreCase = true) || name.contains("PaymentsHub", ignoreCase = true)
}
