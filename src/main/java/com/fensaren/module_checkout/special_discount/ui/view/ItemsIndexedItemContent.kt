/*
 * Composable item content for an indexed lazy list. It draws the dish at the given index with the
 * current keys of dishesByUid and with callbacks bound to the same view model.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel

class ItemsIndexedItemContent(
    val items: List<UnpaidDishesModel>, viewModel: SpecialDiscountViewModel
) {

    val viewModel = viewModel

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // itemScope is unused, and the keys are copied into a new list on each call.
        DishListItemParentViewWrapper(
            items[index],
            viewModel.dishesByUid.keys.toList(),
            SetDishesListAction(viewModel),
            SelectDishAction(viewModel)
        )
    }
}
