package com.fensaren.module_order.common.model

/**
 * 额外需求的数据模型
 */
data class ExtraNeedings(
    val id: String = "",     // 额外需求的id
    val name: String = "",   // 额外需求的名字
    val salePrice: Long = 0  // 额外需求的价格
)
