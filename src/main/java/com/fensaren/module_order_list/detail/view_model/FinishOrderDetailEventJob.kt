/*
 * Emits the event_finish_order_detail_page event with the order id on the view model's event flow.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel

internal suspend fun finishOrderDetailEvent(model: OrderDetailViewModel, orderId: String) {
    model.eventFlow.emitWithDebugLog(EventModel("event_finish_order_detail_page", orderId))
}
