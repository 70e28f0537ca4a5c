package com.fensaren.data.online_pay.model

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.google.gson.annotations.SerializedName

/**
 * The backend's pre-checkout record for a payment about to be taken (online, QR or terminal):
 * the amount of this payment with its tips and commission fee.
 */
data class PreCheckoutModel(
    @SerializedName("pre_checkout_record_id") val preCheckoutRecordId: String = "",
    @SerializedName("checkout_record_id") val checkoutRecordId: String? = null,
    @SerializedName("once_amount") val onceAmount: Long? = null,
    @SerializedName("tips_amount") val tipsAmount: Long? = null,
    @SerializedName("commission_fee_amount") val commissionFeeAmount: Long? = null,
    @SerializedName("commission_fee_name") val commissionFeeName: String? = null,
    @SerializedName("is_abnormal") val is_abnormal: Boolean = false,
    @SerializedName("error_dishes_items") val errorDishesItems: List<DishesItem>? = null,
)

/** An online payment method the shop offers (e.g. a wallet QR). */
data class PaymentChannelModel(
    @SerializedName("method_id") val methodId: String = "",
    val name: String? = null,
    val icon: String? = null,
    @SerializedName("channel_type") val channelType: String? = null,
)

/** What the payment platform returned for a new online payment. */
data class CreateOnlinePayModel(
    @SerializedName("return_type") val returnType: String? = null,
    @SerializedName("return_value") val returnValue: String? = null,
    @SerializedName("payment_id") val paymentId: String? = null,
)

/** Current state of an online payment. */
data class PaymentDirectResultModel(
    @SerializedName("payment_status") val paymentStatus: String? = null,
    @SerializedName("fail_reason") val failReason: String? = null,
    @SerializedName("order_finished") val order_finished: Boolean? = null,
) {
    fun is_order_finished(): Boolean = order_finished == true
}

/** One online payment in the pay record list. */
data class OnlinePayRecordModel(
    val id: String = "",
    @SerializedName("order_id") val orderId: String? = null,
    val amount: Long = 0L,
    val currency: String? = null,
    @SerializedName("pay_channel") val payChannel: String? = null,
    @SerializedName("payment_status") val paymentStatus: String? = null,
    @SerializedName("create_at") val createAt: Long? = null,
)
