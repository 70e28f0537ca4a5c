package com.fensaren.data.subscription.model

/**
 * The pay order the backend opens for a subscription purchase (PaymentApi.pay); its id is what the
 * store's purchase is reported against afterwards.
 */
data class SubscriptionOrderModel(
    val order_id: String = "",
)
