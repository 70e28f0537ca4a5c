package com.fensaren.data.delivery.common.model

/** The payment channels whose prepaid online orders can be refunded. */
data class RefundAllowChannelModel(
    var channel_list: List<String>? = null,
)

/** The payment channels whose cash-on-delivery online orders cannot be refunded. */
data class RefundNotAllowChannelModel(
    var channel_list: List<String>? = null,
)

/** The reply of refunding an online order. */
data class DeliveryOrderRefundResultModel(
    var order_id: String? = null,
    var refund_amount: Long? = null,
)
