/*
 * Wraps the cancelReasons JSON array as a nullable list of single cancellation choices.
 */
package com.fensaren.module_delivery.order_detail.model

import com.google.gson.annotations.SerializedName

data class CancelReasonsModel(
    @SerializedName("cancelReasons")
    val cancelReasons: List<CancelReasonModel>?
)
