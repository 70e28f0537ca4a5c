/*
 * Holds an order id, version and force flag; Gson maps orderId to the JSON key order_id.
 */
package com.fensaren.module_delivery.common.model

import com.google.gson.annotations.SerializedName

data class OrderIdModel(
    @SerializedName("order_id")
    val orderId: String,
    val version: Int,
    val force: Boolean = false
)
