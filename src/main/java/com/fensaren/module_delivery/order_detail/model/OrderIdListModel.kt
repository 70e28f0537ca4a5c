/*
 * Maps the snake_case order_id_list JSON array onto the camelCase orderIdList property, a nullable
 * list of OrderIdModel entries.
 */
package com.fensaren.module_delivery.order_detail.model

import com.google.gson.annotations.SerializedName
import com.fensaren.module_delivery.common.model.OrderIdModel

data class OrderIdListModel(
    @SerializedName("order_id_list")
    val orderIdList: List<OrderIdModel>?    // type OrderIdModel
)
