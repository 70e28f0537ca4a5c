package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.module_order.R
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.module_order.common.model.getSalePrice
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSelectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/*
 * Names the dish attribute panel (SelectDishAttrView) and the extra options dialog
 * (SelectExtraOptionsDialog) call, pointed at the view model's members and the option views that
 * do the work (NewSelectAttributeView, NewExtraModelView).
 */

// ---- the attribute panel ----

/** The cart line being edited is set ([model]) or dropped (null). */
fun OrderBaseViewModel.clearEditingCart(model: ShopCartModel?) {
    editingCartModel = model
}

/** The open price shown on the panel (blanked when the panel closes). */
val OrderBaseViewModel.orderNumber: MutableState<String> get() = displayPrice

/** The panel is closed without adding: the dish being chosen is dropped. */
fun OrderBaseViewModel.onDismiss() {
    selectedCartItem = null
}

/** The cart line whose note is edited. */
var OrderBaseViewModel.selectedCart: ShopCartModel?
    get() = selectedCartItem
    set(value) {
        selectedCartItem = value
    }

/** The extra options dialog is shown. */
val OrderBaseViewModel.preAuthVisible: MutableState<Boolean> get() = getPreAuthVisible()

/** Adds the dish being chosen to the cart (after the bar tab's pre-auth check). */
suspend fun OrderBaseViewModel.addToCart() = confirmOrderCoroutine(true, this) {}

/** One money unit in minor units (100 for two decimals). */
val MoneyFormatter.moneyFactor: Long get() = moneyFactor().toLong()

/** The extra options dialog of the dish being chosen. */
@Composable
fun selectExtraOptionsDialog(viewModel: OrderBaseViewModel, shopCartModel: ShopCartModel) =
    SelectExtraOptionsDialog(viewModel, shopCartModel)

/**
 * The open price row of the dish being chosen (LazyColumnBuilder): a tap opens the price keypad
 * (paymentInProgress, the price calculator); its value (in minor units) becomes the line's open price.
 */
@Composable
fun DishPriceView(price: Long, isWeightDishes: Boolean?, unitName: String?, viewModel: OrderBaseViewModel) {
    val style = AppTypography.valueTextStyle().copy(color = AppColors.valueTextColor())
    Row(
        modifier = Modifier.fillMaxWidth().clickableNoIndication { viewModel.paymentInProgress = true },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.common_open_price), Modifier.weight(1f), style = AppTypography.labelTextStyle().copy(color = AppColors.labelTextColor()))
        NewDishAttrPriceTextField(Modifier, 200.dp, 40.dp, AppShapes.inputShape(), style, style, viewModel)
        if (isWeightDishes == true) Text("/" + unitName.orEmpty(), Modifier.padding(start = 8.dp), style = style)
    }
    if (viewModel.paymentInProgress) {
        Dialog(onDismissRequest = { viewModel.paymentInProgress = false }) {
            Column(Modifier.width(400.dp).background(Color.White)) {
                Keypad(viewModel, viewModel()) {
                    viewModel.selectedCartItem?.openPrice?.value = it
                    viewModel.paymentInProgress = false
                }
            }
        }
    }
}

/** The weight row of the dish being chosen (LazyColumnBuilder's names for NewDishAttrWeightTextField). */
@Composable
fun NewDishAttrWeightTextField(modifier: Modifier, weight: String, weightUnit: String, viewModel: OrderBaseViewModel, onWeightChange: (String) -> Unit) =
    NewDishAttrWeightTextField(modifier = modifier, initWeight = weight, weightUnit = weightUnit, viewModel = viewModel, onChange = onWeightChange)

/** The spec picker of the dish being chosen (LazyColumnBuilder's names for NewSelectAttributeView). */
@Composable
fun newSelectAttributeView(editable: Boolean, dish: DishModelEntity, selectAttrs: MutableList<Int>, openPrice: MutableState<String>, onSelectedSku: () -> Unit) =
    NewSelectAttributeView(isLarge = false, selectedDish = dish, selectAttributes = selectAttrs, openPrice = openPrice, onCancel = onSelectedSku)

/** The extra groups of the dish being chosen ([index]: the selected SKU, which prices the values). */
@Composable
fun NewExtraModelView(
    editable: Boolean,
    index: Int,
    commonModifierList: List<ExtraModel>,
    selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onSelectedSku: () -> Unit,
) = NewExtraModelView(editable, index, commonModifierList, selectExtraNeedingMap, selectExtraOptionMap, onOptionClick = onSelectedSku)

// ---- the extra options dialog ----

/** The chosen needings' price ([needingMap]: group id to (value index, quantity)); options cost nothing. */
fun OrderBaseViewModel.getAmount(
    optionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    needingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
): String {
    val skuIndex = selectedCartItem?.getSelectSkuIndex() ?: 0
    var total = 0L
    needingMap.forEach { (id, pairs) ->
        val extra = getNeedingExtras().firstOrNull { it.id == id } ?: return@forEach
        pairs.forEach { (index, quantity) ->
            extra.values?.getOrNull(index)?.let { total += it.getSalePrice(skuIndex, extra, true) * quantity }
        }
    }
    return MoneyFormatter.formatMoney(total)
}

/** The values of every extra group (options and needings) by group id. */
fun OrderBaseViewModel.getNeedingExtrasHashMap(): Map<String, List<ExtraNeedingValue>> = extraOptionMap + extraNeedingMap
