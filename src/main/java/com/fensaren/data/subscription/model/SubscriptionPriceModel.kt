package com.fensaren.data.subscription.model

/**
 * The price of the subscription service (global version), as ShopApi.getSubscriptionPrice answers.
 */
data class SubscriptionPriceModel(
    val price: String = "",
    val currency: String = "",
)
