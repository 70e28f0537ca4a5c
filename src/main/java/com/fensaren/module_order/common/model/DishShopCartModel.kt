package com.fensaren.module_order.common.model

/**
 * saleNum and salePrice are var, and changing them changes equals/hashCode, so don't mutate
 * instances used as hash keys.
 */
data class DishShopCartModel(
    val spuId: String = "",   // 商品的 spu id
    val skuId: String = "",   // 商品的 sku id
    val spuName: String = "",   // 商品的名字
    var saleNum: Int = 0,     // 商品的数量
    var salePrice: Long = 0,  // 商品的单个价格
    val extraNeedings: List<ExtraNeedings> = emptyList(),  // 额外添加的需要商品
    val extraOptions: List<ExtraOptions> = emptyList(), // 额外的口味
    val skuAttributes: List<SkuAttributes> = emptyList(),
    val selectedAttributes: String = "" // 选中的属性
)
