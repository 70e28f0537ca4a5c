package com.fensaren.module_order.orderDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Extension function for collecting EventModel events with [EventModelCollector].
 *
 * This is the flow for handling CRM events including customer scan,
 * customer choice, NFC card reading and customer deletion.
 */
suspend fun CoroutineScope.collectEventModel(flow: Flow<Any>, activity: OrderDetailActivity) {
    flow.collect(EventModelCollector(this, activity))
}
