/*
 * Renders one unpaid dish as a row of the bill list. ItemContent reads the dish given at
 * construction and derives its image, formatted price, option description and special discount,
 * then passes them as strings to cdsBillItemView. Price and discount both go through the view
 * model's pricing context, and the tax-inclusive flag comes from the shared Screen2State bill
 * order.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.common.util.LocaleResolver
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.calcTotalSpecialDiscount
import com.fensaren.module_checkout.model.getDishPrice
import com.fensaren.module_checkout.model.getQuantityString
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.pricingContext

class BillDishItemContent(
    private val unpaidDishes: UnpaidDishesModel,
    private val billViewModel: BillViewModel,
    private val screen2State: Screen2State
) {
    @Composable
    fun ItemContent(item: LazyItemScope) {
        // The first image is used only when the list has entries; a null or empty list gives an
        // empty string, so the `!!` is reached only for a non-empty list.
        val firstImage = if (unpaidDishes.dishesItem.imgs.isNullOrEmpty()) "" else unpaidDishes.dishesItem.imgs!![0]
        val dishPrice = MoneyFormatter.formatMoney(getDishPrice(unpaidDishes, billViewModel.pricingContext()))

        val descArr = mutableListOf<String>()
        // The spec name is left out when LocaleResolver treats it as a default label or when it is
        // blank.
        if (!LocaleResolver.isDefaultLabel(unpaidDishes.dishesItem.spec.name) && unpaidDishes.dishesItem.spec.name.isNotBlank()) {
            descArr.add(unpaidDishes.dishesItem.spec.name)
        }
        // Values are added in order: spec, then every extra option value, then every extra needing
        // value, each group in list order. For example, spec "Large" with options "Ice" and "Less
        // sugar" becomes "Large / Ice / Less sugar".
        unpaidDishes.dishesItem.extraOptions?.forEach { option ->
            option.values.forEach {
                descArr.add(it.name)
            }
        }
        unpaidDishes.dishesItem.extraNeedings?.forEach { option ->
            option.values.forEach {
                descArr.add(it.name)
            }
        }
        // The discount is computed on a one-element list holding this dish. A missing bill order
        // or a null flag counts as not tax-inclusive.
        val specialDiscount = listOf(unpaidDishes).calcTotalSpecialDiscount(
            screen2State.getBillOrder().value?.isDishesInclusiveTax == true,
            billViewModel.pricingContext())

        cdsBillItemView(
            picUrl = firstImage,
            name = unpaidDishes.dishesItem.spuName,
            quantity = getQuantityString(unpaidDishes),
            price = dishPrice,
            desc = descArr.joinToString(" / "),
            batch = "",
            discountLabel = stringResource(R.string.pay_discount_name, (unpaidDishes.special_discount.value?.name ?: "")),
            discount = if (specialDiscount == 0L) "" else ("-" + MoneyFormatter.formatMoney(specialDiscount)),
        )
    }
}
