package com.fensaren.module_order.common.model

/**
 * 额外口味
 */
data class ExtraOptions(
    val optionId: String = "",     // 返回数据optionId
    val name: String = "",   // 额外口味的名字
    val valuesId: String = "",  // 返回数据valuesId
)
