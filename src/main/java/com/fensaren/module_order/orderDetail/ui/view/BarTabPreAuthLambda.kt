/*
 * Marks the model as ordering and hands it a pre-auth operation whose success and failure
 * callbacks both refresh the order detail, then clears printing.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

class BarTabPreAuthLambda(private val model: OrderDetailViewModel) : Function0<Unit> {
    override operator fun invoke()
    {
        model.ordering.value = true
        model.setPreAuthOperation(BarTabAfterIncreasePreAuthOperationModel(RefreshOrderOnSuccessLambda(model), RefreshOrderOnFailureLambda(model), ""))
        model.printing.value = false
    }
}
