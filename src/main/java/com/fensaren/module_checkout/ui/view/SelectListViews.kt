package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.util.MoneyFormatter
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.model.PaymentSelectModel
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.model.getPaymentTag
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors

/** The fixed sizes of the 3.0 bill layout, named by their dp value. */
object AppSize {
    val _8x = 8.dp
    val _12x = 12.dp
    val _16x = 16.dp
    val _24x = 24.dp
    val _32x = 32.dp
    val _40x = 40.dp
    val _80x = 80.dp
    val _100x = 100.dp
    val _120x = 120.dp
}

/**
 * [data] in a grid of [columnCount] columns; [content] draws one item and a tap calls [onClick]
 * with the index, the item, whether it was selected already ([selected]) and false. In
 * [singleSelectMode] a list of exactly one item that nothing selects is selected for the user
 * once, reported with isAutoAdapt = true.
 */
@Composable
fun <T : Any> CommonSelectList(
    modifier: Modifier = Modifier,
    columnCount: Int,
    data: List<T>,
    selected: (T) -> Boolean,
    singleSelectMode: Boolean = true,
    onClick: (index: Int, item: T, selected: Boolean, isAutoAdapt: Boolean) -> Any?,
    content: @Composable (item: Any) -> Unit,
) {
    if (singleSelectMode && data.size == 1 && !selected(data[0])) {
        LaunchedEffect(data[0]) { onClick(0, data[0], false, true) }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        data.withIndex().chunked(columnCount.coerceAtLeast(1)).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                row.forEach { (index, item) ->
                    Box(
                        Modifier
                            .weight(1f)
                            .clickableNoIndication { onClick(index, item, selected(item), false) },
                    ) {
                        content(item)
                    }
                }
                repeat(columnCount - row.size) { Box(Modifier.weight(1f)) }
            }
        }
    }
}

/** A tile with a border and a corner tag ([selectTag]) while [selected]. */
@Composable
private fun SelectTile(
    modifier: Modifier,
    selected: Boolean,
    background: Color,
    selectTag: @Composable () -> String,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(AppSize._8x)
    Box(
        modifier
            .background(background, shape)
            .border(2.dp, if (selected) AppColors.switchOn() else Color.Transparent, shape),
    ) {
        content()
        if (selected) {
            Text(
                text = selectTag(),
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(AppColors.switchOn(), RoundedCornerShape(bottomStart = AppSize._8x, topEnd = AppSize._8x))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
    }
}

/** A wide selectable tile (a pay method with its amount). */
@Composable
fun ListSelectItem(
    modifier: Modifier = Modifier,
    selected: Boolean,
    background: Color = AppColors.surface(),
    selectTag: @Composable () -> String,
    content: @Composable BoxScope.() -> Unit,
) = SelectTile(modifier, selected, background, selectTag, content)

/** A square selectable tile (a pay method). */
@Composable
fun SquareSelectItem(
    modifier: Modifier = Modifier,
    selected: Boolean,
    background: Color = AppColors.surface(),
    selectTag: @Composable () -> String,
    content: @Composable BoxScope.() -> Unit,
) = SelectTile(modifier.aspectRatio(1f), selected, background, selectTag, content)

/** Tile texts of a pay method. */
val PaymentModel.title: String? get() = getPaymentName()
val PaymentModel.warn: String? get() = getPaymentTag().takeIf { it.isNotEmpty() }
val PaymentModel.isSelect: Boolean get() = selectAmount.value > 0
val PaymentSelectModel.title: String? get() = getPaymentName()
val PaymentSelectModel.isSelect: Boolean get() = isFirstSelect
/** A pay method (PaymentModel or PaymentSelectModel) that pays with reward points. */
fun Any.isPoints(): Boolean = when (this) {
    is PaymentModel -> enum == "points"
    is PaymentSelectModel -> enum == "points"
    else -> false
}

/** The keyed amount as shown on a tile. */
val CalculatorOutputModel.displayValue: String get() = showText.value.ifEmpty { MoneyFormatter.formatMoney(getAmount()) }
