/*
 * Renders one sub-order's dishes in two passes: active dishes first, each tappable and highlighted
 * while it is the selected dish and the price dialog shows, then canceled or returned dishes
 * without a click handler, then any non-blank remark.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

@Composable
fun OrderedContentSubOrderDishListView(
    subOrder: SubOrderModel,
    viewModel: OrderDetailViewModel
) {
    // A dish whose status is none of these four values appears in neither list, and a null items
    // list renders nothing.
    subOrder.dishesItems.items?.filter {
        it.status == "normal" || it.status == "paid"
    }?.forEach {
        DishItemView(
            item = it,
            isSelected = viewModel.selectedDish.value == it && viewModel.priceDialogVisible.value
        ) {
            viewModel.onSeatDishClicked(subOrder.id, it)
        }
    }
    subOrder.dishesItems.items?.filter {
        it.status == "canceled" || it.status == "food_back"
    }?.forEach {
        DishItemView(
            item = it
        )
    }
    subOrder.remark?.let {
        if (it.isNotBlank()) {
            RemarkView(remark = it)
        }
    }
}
