/*
 * Renders a fixed-width vertical category sidebar: an "all" chip followed by one chip per dish
 * category. The selected category id drives the styling. Each chip learns whether the selected
 * chip sits directly above or below it and whether to hide its divider. Taps report a category id
 * back, and an empty id stands for "all".
 */
package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ui.button.GiftCardChip

import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_order.R

import theme.AppColors

@Composable
fun CommonDishCategoryView(
    dishCategoryList: MutableList<NewDishCategoryEntity>,
    selectedDishCategoryId: String,
    onItemClick: (id: String) -> Unit
) {
    LazyColumn(
        modifier = Modifier
            .width(160.dp)
            .fillMaxHeight()
            .background(AppColors.categoryBackground()),
        verticalArrangement = Arrangement.Top,
        contentPadding = PaddingValues(bottom = 100.dp)
    ) {
        // This is an index in the list, not in the column, and it is -1 when no category matches,
        // as with a blank id. List index i shows at column row i+1, after the "all" chip. For
        // example, selectedIndex 2 marks index 1 as above the selection, so it hides its divider,
        // and marks index 3 as below it.
        val selectedIndex =
            dishCategoryList.indexOfFirst { it.category_id == selectedDishCategoryId }

        // 全部
        item {
            // The divider is hidden when "all" itself is selected (selectedIndex -1) or when the
            // first category, directly below it, is selected (selectedIndex 0).
            GiftCardChip(
                title = stringResource(id = R.string.order_all),
                selected = selectedDishCategoryId.isBlank(),
                isTopSelected = selectedIndex == 0,
                isBottomSelected = false,
                hideDivider = selectedIndex <= 0
            ) {
                // An empty id selects "all", matching the isBlank check above.
                onItemClick("")
            }
        }

        // 其他分类
        itemsIndexed(
            dishCategoryList
        ) { index, item ->
            GiftCardChip(
                title = item.name,
                selected = item.category_id == selectedDishCategoryId,
                isTopSelected = selectedIndex - 1 == index,
                isBottomSelected = selectedIndex + 1 == index,
                hideDivider = item.category_id == selectedDishCategoryId || selectedIndex - 1 == index,
            ) {
                onItemClick(item.category_id)
            }
        }
    }
}

/** The category bar with the categories as [buttons], [searchKey] as the selected one and [onButtonClick] on a tap. */
@Composable
fun CommonDishCategoryView(buttons: MutableList<NewDishCategoryEntity>, searchKey: String, onButtonClick: (id: String) -> Unit, unit: Unit = Unit) =
    CommonDishCategoryView(dishCategoryList = buttons, selectedDishCategoryId = searchKey, onItemClick = onButtonClick)
