/*
 * Renders one unpaid dish row of a lazy list and flips that dish's isSelect on each tap. Only the
 * row at index 0 gets isOnlyAddedDishes set to true.
 */
package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.module_checkout.model.UnpaidDishesModel

class UnpaidDishItemContent(private val items: List<Any?>) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry must be an UnpaidDishesModel, or this cast throws.
        val item = items[index] as UnpaidDishesModel
        RenderUnpaidDishItem(
            isOnlyAddedDishes = index == 0,
            model = item
        ) {
            // The tap reads the current isSelect value and writes back its negation.
            item.isSelect.value.let {
                item.isSelect.value = it.not()
            }
        }
    }
}
