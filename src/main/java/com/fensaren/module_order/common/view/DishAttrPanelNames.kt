package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.common.util.MoneyFormatter
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.module_order.common.model.getSalePrice
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSelectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.modifierAddOnsList
import theme.AppColors2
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
 * A block of the panel's choices: the dish's SKUs ([isSku]) or its add-on groups ([items], each
 * group shown with its values).
 */
class DishAttrGroup(val cart: ShopCartModel, val isSku: Boolean, val items: List<DishAttrOption>)

/** One add-on group of the dish (a needing or an option) on the panel. */
class DishAttrOption(val cart: ShopCartModel, val extra: ExtraModel)

/** The panel's blocks: the SKUs (for a dish with several) and the dish's add-on groups. */
val ShopCartModel.option_groups: List<DishAttrGroup>
    get() = buildList {
        if (dishModel.spec_type != "single" && !dishModel.sku_list.isNullOrEmpty()) add(DishAttrGroup(this@option_groups, true, emptyList()))
        val extras = modifierAddOnsList(dishModel)
        if (extras.isNotEmpty()) add(DishAttrGroup(this@option_groups, false, extras.map { DishAttrOption(this@option_groups, it) }))
    }

/** The head of a block: the SKU picker of the dish, or nothing for the add-on groups (each shows its own name). */
@Composable
fun SelectDishAttrCategoryView(shopCartModel: ShopCartModel, group: DishAttrGroup, viewModel: OrderBaseViewModel) {
    if (group.isSku) {
        NewSelectAttributeView(
            isLarge = viewModel.dishSetting?.isBigStyle() ?: false,
            selectedDish = shopCartModel.dishModel,
            selectAttributes = shopCartModel.selectSkuAttributes,
            openPrice = shopCartModel.openPrice,
        )
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * One add-on group with its values; picking values goes to the cart line's needing / option
 * selections and runs [onCheckedChange].
 */
@Composable
fun SelectOptionSetting(
    modifier: Modifier,
    isSetting: Boolean,
    option: DishAttrOption,
    viewModel: OrderBaseViewModel,
    onModelCheckedChange: (DishAttrOption, Boolean) -> Unit,
    onCheckedChange: (DishAttrOption, Boolean) -> Unit,
    spacerHeight: Dp,
) {
    Column(modifier = modifier) {
        NewExtraModelView(
            enable = true,
            quantity = option.cart.saleNum.value,
            datas = listOf(option.extra),
            selectExtraNeedingMap = option.cart.selectExtraNeedingMap,
            selectExtraOptionMap = option.cart.selectExtraOptionMap,
            onOptionClick = { onCheckedChange(option, true) },
        )
        Spacer(Modifier.height(if (spacerHeight > 0.dp) spacerHeight else 24.dp))
    }
}

/** A value of the add-on group was picked or dropped: the panel's attribute text and price follow. */
fun OrderBaseViewModel.handleOptionCheckedChange(option: DishAttrOption, checked: Boolean) {
    updateAttributeText()
}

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

/**
 * A group's row in the dialog's name list: its name and how many values are picked; the group
 * shown now ([title]) is highlighted. A tap scrolls to the group ([onItemClick] with its id).
 */
@Composable
fun ItemContent(
    model: ExtraModel,
    viewModel: OrderBaseViewModel,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    title: String,
    onItemClick: (String) -> Unit,
) {
    val count = viewModel.countSelectedExtra(model, selectExtraOptionMap).takeIf { it > 0 }?.let { " ($it)" } ?: ""
    val current = title == model.name || title == model.id
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = model.name + count,
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
                .background(if (current) AppColors2.selectedBackground() else Color.White)
                .clickableNoIndication { onItemClick(model.id) }
                .padding(horizontal = 4.dp, vertical = 12.dp),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTypography.bodyStyle().copy(color = if (current) AppColors2.primary() else AppColors2.textSecondary()),
        )
        if (!current) Divider(modifier = Modifier.fillMaxWidth().height(1.dp), color = AppColors2.divider())
    }
}
