/*
 * Suspends while a DeliveryPollCollector, given this scope and activity, consumes each value of
 * the flow.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectDeliveryPolls(
    flow: Flow<Any?>,
    activity: MainActivity
) {
    flow.collect(DeliveryPollCollector(this, activity))
}
