/*
 * Suspends while collecting the flow, handing each value to an OrderDetailReloadCollector for the
 * activity.
 */
package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectReloadWithLifecycle(
    flow: Flow<Any?>,
    activity: OrderDetailActivity
){
    flow.collect(OrderDetailReloadCollector(activity, this))
}
