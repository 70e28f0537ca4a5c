/*
 * Builds the stock toggle menu for one dish and reports each choice to the caller as a
 * DishUpdateStockModel through onChange. For a multi-spec dish, it first shows bulk items chosen
 * from the combined SKU statuses, then one item per SKU. For a single-spec dish, it shows one item
 * keyed on the dish's own stock_status. Each click writes the new status into the shared SkuModel
 * objects first, then calls onChange with the dish id and the affected SKU ids. The caller owns
 * expanded and closes the menu through onDismissRequest.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.dish.model.DishUpdateStockSpuInfoModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.ui.view.OrderDetailOperationMenuItemView

@Composable
fun OrderDropDownMenu(
    dishes: DishModelEntity,
    onChange: (DishUpdateStockModel) -> Unit,
    expanded: Boolean,
    onDismissRequest: () -> Unit
){
    // The menu height stays between 38 and 190 dp no matter how many items are added, and the zero
    // offset anchors it directly at its parent.
    CommonDropdownMenu(expanded =expanded , onDismissRequest = { onDismissRequest() }, modifier = Modifier
        .heightIn(min = 38.dp, max = 190.dp), offset = DpOffset(0.dp, 0.dp)) {
        // The list is a fresh copy, so a null sku_list becomes an empty list. It still holds the
        // same SkuModel objects, so status writes below also change the entries in
        // dishes.sku_list.
        val stockList = arrayListOf<SkuModel>()
        if (dishes.sku_list != null) stockList.addAll(dishes.sku_list!!)
        // Only the exact value "single" counts as single-spec; any other spec_type, including
        // null, takes the multi-spec path.
        val sin = dishes.spec_type == "single"
        if (!sin) {
            // Both flags start true, and each SKU can only clear them. For example, statuses
            // [in_stock, delisted] clear both flags and lead to the mixed branch. An empty list,
            // or statuses outside the three checked values, leave both flags true.
            var allOffline = true
            var allOnline = true
            for (model in stockList) {
                if (model.stock_status == "out_of_stock_today" || model.stock_status == "delisted") allOnline = false
                if (model.stock_status == "in_stock") allOffline = false
            }
            // allOnline is tested first, so when both flags are true only the take-down-all item
            // appears, with an empty id list if there are no SKUs.
            if (allOnline) {
                OrderDetailOperationMenuItemView(
                    R.drawable.ic_takedown,
                    stringResource(R.string.order_takedown_all_spec)
                ) {
                    // Every SKU is marked before onChange runs, so the shared objects already show
                    // the new status when the callback sees them.
                    for (sku in stockList) sku.stock_status = "out_of_stock_today"
                    val ids = stockList.map { it.id }
                    // A bulk take-down sends the pair out_of_stock_today / out_of_stock, the same
                    // pair the per-SKU take-down sends.
                    onChange(
                        DishUpdateStockModel(
                            "out_of_stock_today", "out_of_stock", null,
                            listOf(
                                DishUpdateStockSpuInfoModel(
                                    dishes.id,
                                    ids
                                )
                            )
                        )
                    )
                }
            } else if (allOffline) {
                OrderDetailOperationMenuItemView(
                    R.drawable.ic_putaway, stringResource(
                        R.string.order_putaway_all_spec
                    )
                ) {
                    for (sku in stockList) sku.stock_status = "in_stock"
                    val ids = stockList.map { it.id }
                    onChange(
                        DishUpdateStockModel(
                            "in_stock", "in_stock", null, listOf(
                                DishUpdateStockSpuInfoModel(
                                    dishes.id,
                                    ids
                                )
                            )
                        )
                    )
                }
            } else {
                // In the mixed case, both bulk items are offered, and each one applies to every
                // SKU, including SKUs already in the target status.
                OrderDetailOperationMenuItemView(
                    R.drawable.ic_takedown,
                    stringResource(R.string.order_takedown_all_spec)
                ) {
                    for (sku in stockList) sku.stock_status = "out_of_stock_today"
                    val ids = stockList.map { it.id }
                    onChange(
                        DishUpdateStockModel(
                            "out_of_stock_today", "out_of_stock",
                            null, listOf(
                                DishUpdateStockSpuInfoModel(
                                    dishes.id,
                                    ids
                                )
                            )
                        )
                    )
                }
                OrderDetailOperationMenuItemView(
                    R.drawable.ic_putaway,
                    stringResource(R.string.order_putaway_all_spec)
                ) {
                    for (sku in stockList) sku.stock_status = "in_stock"
                    val ids = stockList.map { it.id }
                    onChange(
                        DishUpdateStockModel(
                            "in_stock", "in_stock",
                            null, listOf(
                                DishUpdateStockSpuInfoModel(
                                    dishes.id,
                                    ids
                                )
                            )
                        )
                    )
                }
            }
            // Each SKU's icon and label are fixed at composition from its status. Only in_stock
            // offers take-down; delisted, out_of_stock_today and any other value offer put-away.
            for (model in stockList) {
                val purchase: Boolean = model.stock_status == "in_stock"
                val title = stringResource(if (!purchase) R.string.order_putaway else R.string.order_takedown, model.spec.name)
                OrderDetailOperationMenuItemView(
                    if (!purchase) R.drawable.ic_putaway else R.drawable.ic_takedown,
                    title
                ) {
                    // The status is read again at click time instead of reusing purchase. In_stock
                    // becomes out_of_stock_today / out_of_stock; anything else becomes in_stock /
                    // in_stock. Only this SKU's id is sent.
                    val isPutAway  = model.stock_status == "in_stock"
                    val stockStatus =  if (isPutAway) "out_of_stock_today" else "in_stock"
                    val finalStockStatus = if (isPutAway) "out_of_stock" else "in_stock"
                    model.stock_status = stockStatus
                    onChange(
                        DishUpdateStockModel(
                            stockStatus,
                            finalStockStatus,
                            null,
                            listOf(
                                DishUpdateStockSpuInfoModel(
                                    dishes.id,
                                    listOf(model.id)
                                )
                            )
                        )
                    )
                }
            }
        } else {
            // Single-spec dish: one item toggling the whole dish
            OrderDetailOperationMenuItemView(
                if (dishes.stock_status != "in_stock") R.drawable.ic_putaway else R.drawable.ic_takedown,
                stringResource(if (dishes.stock_status != "in_stock") R.string.order_putaway_dish else R.string.order_takedown_dish)
            ) {
                // Every SKU flips to the opposite of the dish's status, while dishes.stock_status
                // itself is left unchanged here. For example, a dish with status delisted sets its
                // SKUs to in_stock and sends in_stock / in_stock.
                for (sku in stockList) sku.stock_status = if (dishes.stock_status != "in_stock") "in_stock" else "out_of_stock_today"
                val stockStatus = if (dishes.stock_status != "in_stock") "in_stock" else "out_of_stock_today"
                // This tests == where the line above tests !=, but both give the same pairing: an
                // in_stock dish sends out_of_stock_today / out_of_stock.
                val finalStockStatus = if (dishes.stock_status == "in_stock") "out_of_stock" else "in_stock"
                val ids = stockList.map { it.id }
                onChange(
                    DishUpdateStockModel(
                        stockStatus,
                        finalStockStatus,
                        null,
                        listOf(
                            DishUpdateStockSpuInfoModel(
                                dishes.id,
                                ids
                            )
                        )
                    )
                )
            }
        }
    }
}
