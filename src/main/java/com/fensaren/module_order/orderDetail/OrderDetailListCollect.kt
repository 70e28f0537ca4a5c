/*
 * Suspends while collecting the flow, handing each value to an OrderDetailListCollector for the
 * activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectListWithLifecycle(
    flow: Flow<Any?>,
    activity: OrderDetailActivity
){
    flow.collect(OrderDetailListCollector(activity, this))
}
