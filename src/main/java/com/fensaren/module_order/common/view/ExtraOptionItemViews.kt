package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.common.util.ToastHelper
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.constant.ExtraOptionType
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/*
 * One value of a dish's extra option (modifier) as the option pickers show it: its name and price,
 * picked or not, and a quantity stepper when the option allows several of one value.
 */

@Composable
fun ExtraOptionRow(
    name: String,
    price: String,
    checked: Boolean,
    itemQuantity: Int,
    optionType: ExtraOptionType,
    outOfStock: Boolean,
    isShowQuantity: Boolean,
    canAdd: () -> Boolean,
    canSub: () -> Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onQuantityChanged: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    val modifier = Modifier
        .width(168.dp)
        .clip(AppShapes.itemShape())
        .background(if (checked) AppColors.selectedBackground() else AppColors.itemBackground())
        .padding(horizontal = 12.dp, vertical = 8.dp)
        .clickableNoIndication {
            // A value sold out today cannot be picked; the tap explains why.
            if (outOfStock) {
                ToastHelper.showErrorRes(R.string.order_cancel_sold_out)
                return@clickableNoIndication
            }
            if (enabled) onCheckedChange(checked)
        }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        val textColor = when {
            checked -> AppColors.selectedText()
            outOfStock || !enabled -> AppColors.disabledText()
            else -> AppColors.primaryText()
        }
        Text(text = name, style = AppTypography.body().copy(color = textColor), maxLines = 2)
        if (price.isNotEmpty()) {
            Text(text = price, style = AppTypography.body().copy(color = textColor))
        }
        // The stepper shows for a picked value of an option that allows several of one value.
        if (isShowQuantity && checked && optionType == ExtraOptionType.MultipleChoice || isShowQuantity && checked && itemQuantity > 0) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = "-",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(24.dp).clickableNoIndication { if (canSub() && itemQuantity > 1) onQuantityChanged(false) },
                    style = AppTypography.body().copy(color = textColor),
                )
                Text(text = itemQuantity.toString(), style = AppTypography.body().copy(color = textColor))
                Text(
                    text = "+",
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(24.dp).clickableNoIndication { if (canAdd()) onQuantityChanged(true) },
                    style = AppTypography.body().copy(color = textColor),
                )
            }
        }
    }
}

/** ExtraOptionRow under the names the new option picker passes. */
@Composable
fun ExtraOptionItem(
    enabled: Boolean,
    name: String,
    price: String,
    isSelected: Boolean,
    quantity: Int,
    optionType: ExtraOptionType,
    isOutOfTodayStock: Boolean,
    enableMultipleQuantity: Boolean,
    enableIncreaseQuantity: () -> Boolean,
    enableDecreaseQuantity: () -> Boolean,
    onClick: (Boolean) -> Unit,
    onQuantityChange: (Boolean) -> Unit,
) = ExtraOptionRow(
    name = name,
    price = price,
    checked = isSelected,
    itemQuantity = quantity,
    optionType = optionType,
    outOfStock = isOutOfTodayStock,
    isShowQuantity = enableMultipleQuantity,
    canAdd = enableIncreaseQuantity,
    canSub = enableDecreaseQuantity,
    onCheckedChange = onClick,
    onQuantityChanged = onQuantityChange,
    enabled = enabled,
)

/** Wrapping rows of option values whose content lambda ends in a nullable call. */
@Composable
fun FlowRow(modifier: Modifier, mainAxisSpacing: Dp, crossAxisSpacing: Dp, content: @Composable () -> Unit?) =
    com.google.accompanist.flowlayout.FlowRow(modifier = modifier, mainAxisSpacing = mainAxisSpacing, crossAxisSpacing = crossAxisSpacing) { content() }

/** Whether the value has a card and a cash price (ExtraNeedingValue.hasDualPrice). */
fun hasDualPrice(value: ExtraNeedingValue): Boolean = value.hasDualPrice()

/** The option group's auto-collapse flag, called as a function. */
fun ExtraModel.is_auto_collapsible(): Boolean? = is_auto_collapsible

/** forEachIndexed with its action named block. */
inline fun <T> List<T>.forEachIndexed(block: (index: Int, T) -> Unit) {
    var index = 0
    for (item in this) block(index++, item)
}

/** The empty seat row of the cart (NewShopCartSeatEmptyView) under its lower-case name. */
@Composable
fun newShopCartSeatEmptyView() = NewShopCartSeatEmptyView()

/** The second-screen order view (Screen2Order) under its lower-case name. */
@Composable
fun screen2Order(state: order.detail.state.OrderDetailState, message: String? = null) = Screen2Order(state, message)

fun CalculatorInputModel.setFirstSelect(first: Boolean) {
    isFirstSelect = first
}

/** The money text of an amount in minor units (MoneyFormatter.format). */
fun app.common.util.MoneyFormatter.formatString(amount: Long): String = format(amount)
