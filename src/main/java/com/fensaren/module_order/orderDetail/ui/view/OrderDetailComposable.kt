/*
 * Draws the order detail cart, with print and pay-bill actions that set flag1 and flag2 to true
 * and a pre-auth action handled by BarTabPreAuthLambda. It then shows the customer list dialog,
 * which logs each choice.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.module_crm.dialog.dialogShowCustomerList
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class OrderDetailComposable(private val model: OrderDetailViewModel, private val flag1: MutableState<Boolean>, private val flag2: MutableState<Boolean>) {
    @Composable
    operator fun invoke()
    {
        // Amending is blocked only for a bar tab order whose pre-auth is paying. The third
        // argument is true for non-gift-card orders. Print is offered only while the cart has
        // items, and remember keyed on each state keeps the same callback across recompositions.
        orderDetailShopCart(model = model, allowAmend = !isBarTabOrder(model.orderDetail.value) || !barTabPreAuthPaying(model.orderDetail.value), true == !isGiftCardOrder(model.orderDetail.value), isBarTabOrder = isBarTabOrder(model.orderDetail.value), status = model.orderDetail.value?.bar_tab_info?.status, onPreAuth = BarTabPreAuthLambda(model), onPrintOrder = if (model.hasCartItems()) remember(flag1) { SetFlagTrueLambda(flag1) } else null, onPayBill = remember(flag2) { SetFlagTrueAltLambda(flag2) })
        dialogShowCustomerList(model.orderSource.customerListState(), LogChooseCustomerLambda)
    }

}
