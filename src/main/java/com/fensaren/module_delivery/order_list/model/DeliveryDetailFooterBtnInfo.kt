/*
 * Footer button data: action string, text and icon ints, and an optional Compose background color.
 */
package com.fensaren.module_delivery.order_list.model

import androidx.compose.ui.graphics.Color

data class DeliveryDetailFooterBtnInfo(
    val action: String,
    val textRes: Int,
    val iconId: Int,
    val background: Color? = null,
)
