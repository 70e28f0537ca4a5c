/*
 * Suspends while a DeliveryStatusCollector bound to this scope consumes each flow value.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectDeliveryPollStatus(
    flow: Flow<Any?>,
) {
    flow.collect(DeliveryStatusCollector(this))
}
