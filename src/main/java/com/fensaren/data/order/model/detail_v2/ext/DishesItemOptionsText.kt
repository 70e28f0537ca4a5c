package com.fensaren.data.order.model.detail_v2.ext

import app.common.util.LocaleResolver
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.Values

/**
 * The dish line's chosen spec, options and needings as one line ("Large   /   No ice   /   Egg ($1.00) ×2"),
 * as the order cart shows a line; "" when nothing is chosen. Needings show their price times quantity;
 * with dual pricing on and the card price in use ([dualPriceEnable] and [isDualPriceEnable]) that is
 * the value's card price.
 */
fun DishesItem.getSelectExtraOptionsShowText(dualPriceEnable: Boolean, isDualPriceEnable: Boolean? = false): String {
    val useCardPrice = dualPriceEnable && isDualPriceEnable == true
    val parts = mutableListOf<String>()
    // Spec names that LocaleResolver treats as the default label are not shown.
    if (spec.name.isNotBlank() && !LocaleResolver.isDefaultLabel(spec.name)) {
        parts.add(spec.name)
    }
    extraOptions?.forEach { option -> option.values.forEach { parts.add(it.name) } }
    extraNeedings?.forEach { needing ->
        needing.values.forEach { value ->
            val price = value.salePrice(useCardPrice) * value.quantity
            parts.add(
                value.name + " (${MoneyFormatter.formatMoney(price)})" +
                    if (value.quantity > 1) " ×" + value.quantity else ""
            )
        }
    }
    return parts.joinToString("   /   ")
}

private fun Values.salePrice(useCardPrice: Boolean): Long =
    if (useCardPrice) dual_price_list?.firstOrNull { it.type == "card_price" }?.sale_price ?: sale_price else sale_price
