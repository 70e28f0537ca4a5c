package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Extension function for collecting String events with [StringEventCollector].
 */
suspend fun CoroutineScope.collectStringEvent(flow: Flow<Any>, activity: OrderDetailActivity) {
    flow.collect(StringEventCollector(this, activity))
}
