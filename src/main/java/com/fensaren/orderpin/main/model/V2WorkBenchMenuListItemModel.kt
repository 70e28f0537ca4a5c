package com.fensaren.orderpin.main.model

/**
 * The lambda is compared by reference in equals(), so copies with different lambda instances are
 * never equal.
 */
data class V2WorkBenchMenuListItemModel(
    val iconRes: Int,
    var name: String,
    val onClickLogic: suspend () -> Unit,
    var isMore: Boolean = false,
    var enable: Boolean = true
)
