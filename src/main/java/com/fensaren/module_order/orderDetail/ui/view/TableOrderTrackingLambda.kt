/*
 * Reports a table order to TablesProvider with the table code, pending text, table status, order
 * id and checkout method. Bar tab orders and orders not flagged as table orders are skipped.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import tracking.TablesProvider

class TableOrderTrackingLambda(private val model: OrderDetailViewModel) : Function0<Unit> {
    override operator fun invoke()
    {
        val orderDetail = model.orderDetail.value
        val flag = orderDetail?.flag
        val tableOrder = flag?.is_table_order
        // A null order, flag or is_table_order counts as not a table order, so nothing is tracked.
        if (tableOrder == true) {
            val of = isBarTabOrder(model.orderDetail.value)
            if (!of) {
                // Table status and checkout method are passed as null when the order has no table
                // or no payment.
                TablesProvider.trackTableOrder(
                    model.tableCode2,
                    model.pendingTextState.value,
                    model.orderDetail.value?.table?.table_status,
                    model.orderIdState.value,
                    getPayment(model.orderDetail.value)?.checkout_method
                )
            }
        }
    }

}
