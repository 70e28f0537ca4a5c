package com.fensaren.module_order.common.model

/**
 * Bar tab加钱成功之后或者取消 预授权之后，传递的事件
 */
data class BarTabAfterIncreasePreAuthOperationModel(
    val successOperation: ((Long) -> Unit)? = null,
    val cancelOperation: ((Long) -> Unit)? = null,
    val srcEvent: String,
)
