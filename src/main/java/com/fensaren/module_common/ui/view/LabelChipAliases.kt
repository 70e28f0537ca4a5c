package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * An order's type label (OrderTypeInfo) as the detail headers name it: the type (tag), the number
 * of diners (shown for table orders), the bar-tab and gift-card marks and the label colour
 * (tagColor / color).
 */
@Composable
fun LabelChip(
    tag: String,
    diners: Int? = null,
    isTableOrder: Boolean = false,
    isBarTabOrder: Boolean = false,
    isGiftCardOrder: Boolean = false,
    tagColor: Color? = null,
    color: Color? = null,
) {
    OrderTypeInfo(
        orderType = tag,
        peopleNumber = if (isTableOrder) diners else null,
        isTabBar = isBarTabOrder,
        isGiftCard = isGiftCardOrder,
        tint = tagColor ?: color,
    )
}
