package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * The shop the device is signed in to, as the shop detail query answers it (and as it is cached
 * under "shop"): its id, name, company (supplier), logo and store code.
 */
data class ShopModelItem(
    @SerializedName("shop_id") val shopId: String = "",
    val name: String = "",
    @SerializedName("supplier_id") val supplierId: String = "",
    val logo: String? = null,
    val store_code: String? = null,
    val country: String? = null,
    val timezone: String? = null,
) {
    /** The shop id under its reply name. */
    val shop_id: String
        get() = shopId
}
