/*
 * Holds the data for one detail row: a label, a nullable value, up to two icon drawable ids, a
 * highlight flag and an optional value color.
 */
package com.fensaren.module_delivery.common.ui.order_detail

import androidx.compose.ui.graphics.Color

data class CommonOrderDetailInfoItem(
    val labelImage1: Int? = null,
    val labelImage2: Int? = null,
    val label: String,
    val value: String?,
    val isHighlight: Boolean = false,
    val valueColor: Color? = null
)
