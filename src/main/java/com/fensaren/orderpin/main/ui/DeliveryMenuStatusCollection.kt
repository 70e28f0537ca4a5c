/*
 * Suspends while feeding each value of the flow to a DeliveryMenuStatusCollector bound to this
 * scope and activity.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectDeliveryMenuStatus(flow: Flow<*>, activity: MainActivity) {
    flow.collect(DeliveryMenuStatusCollector(this, activity))
}
