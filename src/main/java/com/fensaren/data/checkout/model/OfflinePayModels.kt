package com.fensaren.data.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.order.model.detail_v2.DishesItem

/** Status of an offline (terminal) payment as the backend reports it. */
enum class OfflinePayResultStatusEnum(val value: String) {
    WAIT_PAY("wait_pay"),
    PAID_FINISH("paid_finish"),
    PAY_FAILED("pay_failed"),
    CANCELED("canceled");

    companion object {
        /** Unknown strings count as a failed payment. */
        fun fromString(value: String): OfflinePayResultStatusEnum =
            entries.firstOrNull { it.value == value } ?: PAY_FAILED
    }
}

/** Result of polling an offline payment. */
data class QueryOfflinePayResultModel(
    val status: String? = null,
    val payment_record_id: String? = null,
    val reason: String? = null,
    val amount: Long? = null,
)

/** The card host's answer passed through by the backend. */
data class ThirdPartyResponseModel(
    val status_code: String? = null,
    val host_response_code: String? = null,
    val host_response_message: String? = null,
)

/** Result of an offline (terminal) checkout. */
data class CheckoutOfflinePayResultModel(
    val payment_record_id: String? = null,
    val checkout_record_id: String? = null,
    val status: String? = null,
    val is_bill_close: Boolean = false,
    val is_fully_paid: Boolean = false,
    val thirdPartyResponse: ThirdPartyResponseModel? = null,
    val error_dishes_items: List<DishesItem>? = null,
)

/** Pre-checkout record of an offline payment, created before the terminal is asked to charge. */
data class PreOfflineCheckout(
    val pre_checkout_record_id: String? = null,
    val payment_record_id: String? = null,
    val amount: Long? = null,
)

/** A terminal (card reader) the backend knows for a payment platform. */
data class PayDeviceListItemModel(
    val device_id: String = "",
    val is_need_cancel: Boolean = false,
    val name: String? = "",
    val isConnect: Boolean? = null,
    val isEnable: Boolean? = null,
    val description: String? = null,
    val model: String? = null,
    val platform: String? = null,
    val method: String? = null,
    val merchantCode: String? = null,
    val reqPayPlatform: String? = null,
    val reqPayMethod: String? = null,
    // The shift settlement's view of the terminal: its transactions in the current batch, merged in
    // locally (DeviceTransactionMerger / ShiftViewModel), and the device page's labels.
    val deviceName: String? = null,
    val transactionAmount: Long? = null,
    val transactionCount: String? = null,
    val transactionRequest: DeviceTransaction? = null,
    val deviceSerialNo: String? = null,
    val isCurrentPaired: Boolean = false,
    val isClickable: Boolean = true,
) {
    /** Ticked for the batch settlement (shift page); not part of the server data. */
    @Transient
    var isCheck: MutableState<Boolean> = mutableStateOf(false)

    val deviceId: String
        get() = device_id

    /** The serial number, the other id a terminal's transactions may carry. */
    val deviceCode: String?
        get() = deviceSerialNo
}

fun PayDeviceListItemModel.getSelectDeviceName(): String =
    if (name.isNullOrEmpty()) device_id else "$name($device_id)"

@JvmName("getSelectDeviceNameOf")
fun getSelectDeviceName(device: PayDeviceListItemModel): String = device.getSelectDeviceName()

data class PayDeviceListModel(
    val device_list: List<PayDeviceListItemModel>? = null,
    val is_need_cancel: Boolean = false,
)
