/*
 * Adds one row to a lazy list for each SPU name key in the discount model's dishCountBySpuName
 * map. Each 42dp row shows three equal-weight columns: the name, its dish count and the bill's
 * selected discount name. buildItems must be called inside a LazyListScope builder, such as a
 * LazyColumn content block, and the rows read both view models when each item is composed.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppTypography

class SpecialDiscountListContent(
    private val discountModel: SpecialDiscountViewModel,
    private val billModel: BillViewModel,
) {
    fun buildItems(lazyListScope: LazyListScope) {
        val keys = discountModel.dishCountBySpuName.keys
        lazyListScope.items(keys.size) { index ->
            val key = discountModel.dishCountBySpuName.keys.toList()[index]
            Row(
                modifier = Modifier
                    .height(42.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = key,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1.0f),
                    style = AppTypography.body2()
                        .copy(color = AppColors.primary())
                )
                // The count is shown through toString, so a count of 3 renders as the text 3.
                val countForKey = discountModel.dishCountBySpuName[key]
                Text(
                    text = countForKey.toString(),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1.0f),
                    style = AppTypography.body2()
                        .copy(color = AppColors.primary())
                )
                val selectedDiscount = billModel.selectedDiscount.value
                // Every row shows the same discount name, taken from the bill's current selection.
                // When nothing is selected, this column shows no text.
                val discountName = selectedDiscount?.name ?: ""
                Text(
                    text = discountName,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1.0f),
                    style = AppTypography.body2()
                        .copy(color = AppColors.primary())
                )
            }
        }
    }
}
