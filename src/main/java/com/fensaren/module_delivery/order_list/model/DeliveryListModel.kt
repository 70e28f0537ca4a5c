/*
 * Holds one page of the delivery order list response: its rows, a total, an anchor id and
 * per-status order quantities.
 */
package com.fensaren.module_delivery.order_list.model

import com.google.gson.annotations.SerializedName

data class DeliveryListModel(
    @SerializedName("anchor_id")
    val anchorId: String? = "",
    val total: Int?,
    val items: List<DeliveryListItemModel>? = null,
    @SerializedName("order_status_quantity")
    val orderQuantityList: OrderQuantityModel = OrderQuantityModel(),
)
