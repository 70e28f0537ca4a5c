/*
 * A suspend callback for a coroutine scope that sends the checkout record whose id comes from the
 * order detail captured at construction.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.view_model.BillViewModel
import kotlinx.coroutines.CoroutineScope

// 回调：viewModel.sendCheckoutRecord
class SendCheckoutRecordCoroutine(
    private val model: BillViewModel,
    private val orderDetail: OrderDetailBillModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        model.sendCheckoutRecord(orderDetail.checkout_record_id)
    }
}
