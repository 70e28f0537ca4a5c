/*
 * Suspends while collecting the flow, handing each value to an OrderDetailEventCollector tied to
 * the activity and this scope.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectEventsWithLifecycle(
    flow: Flow<Any?>,
    activity: OrderDetailActivity
){
    flow.collect(OrderDetailEventCollector(activity, this))
}
