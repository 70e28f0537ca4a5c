/*
 * Holds the data for one summary grid cell: label, value, bold flag and copy flag.
 */
package com.fensaren.module_delivery.common.ui.order_detail

data class SummaryInfoGridItem(
    val label: String,
    val value: String,
    val isBold: Boolean = false,
    val allowCopy: Boolean = false
)
