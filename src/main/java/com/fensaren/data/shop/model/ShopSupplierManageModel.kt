package com.fensaren.data.shop.model

/** The company's (supplier's) management setting of its shops. */
data class ShopSupplierManageModel(
    val supplier_id: String? = null,
    val is_unified_management: Boolean? = null,
)
