/*
 * Collects an EventModel flow with CollectWithLifecycle4Collector, which can clear paymentLoading
 * on the given OrderDetailViewModel; suspends until the flow ends.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectWithLifecycle4(
    flow: Flow<EventModel>,
    orderDetailViewModel: OrderDetailViewModel
) {
    flow.collect(CollectWithLifecycle4Collector(scope = this, orderDetailViewModel = orderDetailViewModel))
}
