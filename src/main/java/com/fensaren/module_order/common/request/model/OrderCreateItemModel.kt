/*
 * Gson request item for one line of order creation, carrying needings and options as
 * ExtraParamsModel lists.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.confirm.ExtraParamsModel

/**
 * The JSON keys differ from the property names: extraNeedings is sent as extra_needing_list and
 * saleNum as quantity, so renaming a property leaves the wire format unchanged.
 */
data class OrderCreateItemModel(
    @SerializedName("extra_needing_list")
    val extraNeedings: List<ExtraParamsModel>,
    @SerializedName("extra_option_list")
    val extraOptions: List<ExtraParamsModel>,
    @SerializedName("spu_id")
    val spuId: String,
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("quantity")
    val saleNum: Int,
    @SerializedName("item_id")
    val itemId: String
)
