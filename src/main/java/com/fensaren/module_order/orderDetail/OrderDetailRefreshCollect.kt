/*
 * Suspends while collecting the flow, handing each value to an OrderDetailRefreshCollector for the
 * activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectRefreshWithLifecycle(
    flow: Flow<Any?>,
    activity: OrderDetailActivity
){
    flow.collect(OrderDetailRefreshCollector(activity, this))
}
