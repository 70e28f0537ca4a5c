/*
 * Gson model that holds the calculated order totals as Long amounts, with an optional list of
 * additional costs.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.AdditionalCost

/**
 * additionalCosts is nullable, so Gson leaves it null rather than empty when the JSON has no
 * additional_costs key.
 */
data class OrderCalculateModel(
    @SerializedName("discount_amount")
    val discountAmount: Long,
    @SerializedName("discount_total_price")
    val discountTotalPrice: Long,
    @SerializedName("origin_total_price")
    val originTotalPrice: Long,
    @SerializedName("additional_costs")
    val additionalCosts: List<AdditionalCost>?
)
