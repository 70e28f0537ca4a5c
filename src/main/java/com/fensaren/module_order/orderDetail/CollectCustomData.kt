package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Extension function for collecting CustomData events with [CustomDataCollector].
 */
suspend fun CoroutineScope.collectCustomData(flow: Flow<Any>, activity: OrderDetailActivity) {
    flow.collect(CustomDataCollector(this, activity))
}
