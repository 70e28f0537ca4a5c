/*
 * Renders a dish's specifications as a wrapping grid of tappable tiles for choosing one SKU.
 * NewSelectAttributeView walks sku_list, skips delisted entries and passes each remaining SKU to
 * AttributeItem along with its selected and sold-out flags. Selection lives in the caller's list:
 * slot 0 holds the chosen SKU's index in the unfiltered sku_list. A tap writes that slot, clears
 * the caller's open price and then calls onCancel.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.common.util.ToastHelper

/**
 * Draws one tile, which is 168x80 dp with wider padding when isLarge is set and 130x60 dp
 * otherwise.
 */
@Composable
fun AttributeItem(
    isLarge: Boolean,
    text: String,
    isSelected: Boolean,
    isSoldOut: Boolean,
    onClick: () -> Unit
) {
    val modifier = Modifier
        .width(if (isLarge) 168.dp else 130.dp)
        .height(if (isLarge) 80.dp else 60.dp)
        .clip(AppShapes.itemShape())
        .background(if (isSelected) AppColors.selectedBackground() else AppColors.itemBackground())
        .padding(horizontal = if (isLarge) 12.dp else 8.dp, vertical = 8.dp)
        .clickableNoIndication {
            // A sold-out tile still takes the tap but only shows an error toast, so onClick never
            // runs and the selection cannot move to it.
            if (isSoldOut) {
                ToastHelper.showErrorRes(R.string.order_cancel_sold_out)
                return@clickableNoIndication
            }
            onClick()
        }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            textAlign = TextAlign.Center,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
            maxLines = 4,
            style = if (isSelected) {
                // The selected style is checked first, so a tile that is both selected and sold
                // out is drawn as selected, not greyed.
                AppTypography.bodySelected().copy(color = AppColors.selectedText())
            } else {
                if (isSoldOut) {
                    AppTypography.body().copy(color = AppColors.disabledText())
                } else {
                    AppTypography.body().copy(color = AppColors.primaryText())
                }
            }
        )
    }
}

@Composable
fun NewSelectAttributeView(
    isLarge: Boolean,
    selectedDish: DishModelEntity,
    selectAttributes: MutableList<Int>,
    openPrice: MutableState<String>,
    onCancel: (() -> Unit)? = null
) {
    // sku_list 过滤下架属性后为空，或为单规格时，不显示
    selectedDish.sku_list?.filter { it.stock_status != "delisted" }?.takeIf { it.isNotEmpty() && selectedDish.spec_type != "single" } ?: return
    // Reaching here means the dish is not single-spec and at least one SKU is not delisted; the
    // filtered list serves only as this check.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = stringResource(id = R.string.order_attribute), style = AppTypography.title().copy(
            color = AppColors.primaryText())
        )
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            mainAxisSpacing = 16.dp,
            crossAxisSpacing = 16.dp,
        ) {
            // The index counts delisted SKUs too. For sku_list [A delisted, B, C
            // out_of_stock_today], only B and C are shown. A value of 1 in slot 0 highlights B,
            // and tapping C only shows the toast.
            selectedDish.sku_list?.forEachIndexed { index, skuModel ->
                // 如果为下架状态 不显示属性
                if (skuModel.stock_status != "delisted") {
                    val name = skuModel.spec.name
                    // getOrNull leaves every tile unselected when selectAttributes is empty
                    // instead of throwing.
                    val isSelected = selectAttributes.getOrNull(0) == index
                    AttributeItem(
                        isLarge, name, isSelected,
                        skuModel.stock_status == "out_of_stock_today"
                    ) {
                        openPrice.value = ""
                        // This assignment needs selectAttributes to already hold at least one
                        // element.
                        selectAttributes[0] = index
                        onCancel?.invoke()
                    }
                }
            }
        }
    }
}
