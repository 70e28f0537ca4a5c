/*
 * Renders one unpaid dish row in a lazy list and flips the dish's isSelect on each tap. It passes
 * isOnlyAddedDishes as false for every row, index 0 included.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.module_checkout.model.UnpaidDishesModel

internal class UnpaidDishSelectItemContent(private val items: List<Any?>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be an UnpaidDishesModel, or this cast throws.
        val item = items[index] as UnpaidDishesModel
        RenderUnpaidDishItem(
            isOnlyAddedDishes = false,
            model = item
        ) {
            item.isSelect.value.let {
                item.isSelect.value = it.not()
            }
        }
    }
}
