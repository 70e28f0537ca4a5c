/*
 * Shows the result dialog by setting resultDialogVisible to true. It never sets it back to false.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class ShowDialogLambda(private val model: OrderDetailViewModel) : Function0<Unit> {
    override operator fun invoke()
    {
        model.resultDialogVisible.value = true
    }
}
