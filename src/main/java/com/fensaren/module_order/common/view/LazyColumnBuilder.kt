/*
 * Builds the rows of a lazy list for editing one dish in the cart: an optional price and weight
 * row, a spec selection row and an extras row, all read from the shared ShopCartModel. An instance
 * is passed where a LazyListScope receiver lambda is expected, and each invoke adds at most three
 * items. Edits go back into state held on the model (weight, selected SKU attributes, extra maps),
 * while selection callbacks ask the view model to rebuild its attribute text.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.ext.BooleanUtils
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.module_order.common.view_model.modifierAddOnsList
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.selectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * Lazy column builder for dish detail: open price, weight, spec, extras
 *
 * @property model [ShopCartModel] instance
 * @property viewModel [OrderBaseViewModel] instance
 * @property editable enable editable
 */
class LazyColumnBuilder(
    private val model: ShopCartModel,
    private val viewModel: OrderBaseViewModel,
    private val editable: Boolean,
) : (LazyListScope) -> Unit {
    /**
     * Rows are added in a fixed order, so the extras row is the last item whenever the other rows
     * appear.
     */
    override fun invoke(p1: LazyListScope) {
        // open price and weight fields
        if (BooleanUtils.isTrue(model.dishModel.is_open_price) || BooleanUtils.isTrue(model.dishModel.is_weight_dishes)) {
            // This item is added only for open-price or weight-priced dishes; it holds both fields
            // plus a trailing 32dp spacer.
            p1.item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    if (BooleanUtils.isTrue(model.dishModel.is_open_price)) {
                        // The price comes from the SKU at the first selected attribute index, with
                        // index 0 when nothing is selected; for example, a selection of [2]
                        // against a two-entry sku_list finds no SKU, so the price falls back to
                        // 0L, as it does when sku_list is null.
                        val price = model.dishModel.sku_list?.let { list ->
                            val index = model.selectSkuAttributes.getOrNull(0) ?: 0
                            list.getOrNull(index)?.let { sku ->
                                sku.getSalePrice()
                            }
                        } ?: 0L
                        DishPriceView(
                            price = price,
                            isWeightDishes = model.dishModel.is_weight_dishes,
                            unitName = model.dishModel.weight_unit,
                            viewModel = viewModel,
                        )
                    }
                    if (BooleanUtils.isTrue(model.dishModel.is_weight_dishes)) {
                        // The weight is written straight into model.weight, so the field
                        // recomposes from the same state it edits.
                        NewDishAttrWeightTextField(
                            modifier = Modifier,
                            weight = model.weight.value,
                            weightUnit = model.dishModel.weight_unit ?: "",
                            viewModel = viewModel,
                            onWeightChange = { it ->
                                model.weight.value = it
                            })
                    }
                }
                Spacer(modifier = Modifier.size(32.dp))
            }
        } // spec selection
        // SKUs whose stock_status is "delisted" are dropped; if all are dropped or sku_list is
        // null, no spec row is shown.
        val enableSkuList =
            model.dishModel.sku_list?.filter { it.stock_status != "delisted" }
        if (!enableSkuList.isNullOrEmpty()) {
            // Dishes with spec_type "single" get no spec selector even when selectable SKUs
            // remain.
            if (model.dishModel.spec_type != "single") {
                p1.item {
                    newSelectAttributeView(
                        editable = editable,
                        dish = model.dishModel,
                        selectAttrs = model.selectSkuAttributes,
                        openPrice = model.openPrice,
                        onSelectedSku = {
                            viewModel.updateAttributeText()
                        }
                    )
                    Spacer(modifier = Modifier.size(32.dp))
                }
            }
        }
        // extras
        p1.item {
            // The extras row is added for every dish, using model.selectSkuIndex, and its choices
            // are stored in the two selection maps on the model.
            NewExtraModelView(
                editable = editable,
                index = model.selectSkuIndex,
                commonModifierList = modifierAddOnsList(model.dishModel),
                selectExtraNeedingMap = model.selectExtraNeedingMap,
                selectExtraOptionMap = model.selectExtraOptionMap,
                onSelectedSku = {
                    viewModel.updateAttributeText()
                }
            )
        }
    }
}
