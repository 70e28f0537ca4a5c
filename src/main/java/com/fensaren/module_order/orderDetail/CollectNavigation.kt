package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Extension function for collecting NavigationEvent with [NavigationEventCollector].
 */
suspend fun CoroutineScope.collectNavigation(flow: Flow<Any>, activity: OrderDetailActivity) {
    flow.collect(NavigationEventCollector(this, activity))
}
