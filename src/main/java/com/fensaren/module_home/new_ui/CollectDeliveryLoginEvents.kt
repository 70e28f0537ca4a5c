/*
 * Suspends while collecting the flow, routing each value to a DeliveryLoginCollector that shares
 * this scope.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectDeliveryLoginEvents(
    flow: Flow<Any>,
    fragment: HomeFragment,
) {
    flow.collect(DeliveryLoginCollector(fragment, this))
}
