/*
 * Does the same record load as for a bill, but takes checkout_record_id from an order detail bill
 * model instead.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal suspend fun OrderRecordLoadTask(model: BillViewModel, orderDetail: OrderDetailBillModel) {
  model.loadCheckoutRecord(orderDetail.checkout_record_id)
}
