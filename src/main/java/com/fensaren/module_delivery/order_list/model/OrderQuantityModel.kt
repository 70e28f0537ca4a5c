/*
 * Gson-mapped order counts for each delivery stage, each defaulting to zero; total has no
 * serialized name, so it binds to a JSON key named total or stays null.
 */
package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

data class OrderQuantityModel(
    @SerializedName("quantity_in_upcoming")
    var upcomingQuantity: Int = 0,
    @SerializedName("quantity_in_preparing")
    var preparingQuantity: Int = 0,
    @SerializedName("quantity_in_ready")
    var readyQuantity: Int = 0,
    @SerializedName("quantity_in_out_of_delivery")
    var outOfDeliveryQuantity: Int = 0,
    @SerializedName("quantity_in_to_accept")
    var toAcceptQuantity: Int = 0,
    var total: Int? = null
)
