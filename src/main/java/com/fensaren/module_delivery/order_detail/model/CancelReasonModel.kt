/*
 * Holds one cancellation choice parsed from JSON by Gson: a nullable numeric code and its reason
 * text.
 */
package com.fensaren.module_delivery.order_detail.model

import com.google.gson.annotations.SerializedName

data class CancelReasonModel(
    @SerializedName("cancelCode")
    val cancelCode: Int?,
    @SerializedName("cancelReason")
    val cancelReason: String?
)
