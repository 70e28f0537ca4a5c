/*
 * Gson request item for an order price calculation, giving one SKU, its SPU, a quantity and the
 * extra needings chosen for it.
 */
package com.fensaren.module_order.common.request.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps each property to a snake_case JSON key, so saleNum is sent as sale_num.
 */
data class OrderCalculateItemModel(
    @SerializedName("extra_needings")
    val extraNeedings: List<ExtraNeedingsParamsModel>,
    @SerializedName("spu_id")
    val spuId: String,
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("sale_num")
    val saleNum: Int
)
