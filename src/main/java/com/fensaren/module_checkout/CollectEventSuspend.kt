package com.fensaren.module_checkout

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Collects one of the app's event flows for the checkout page until the page's scope ends. Each
 * event is offered to the page's three handlers in turn (payment scan events, customer events,
 * checkout results); each acts only on the events it knows.
 */
suspend fun collectEventSuspend(flow: Flow<Any?>, activity: BillActivity) = coroutineScope {
    val scanCollector = CollectEventCollector(activity, this)
    val customerCollector = BillEventCollector(this, activity)
    val resultCollector = BillResultEventCollector(this, activity)
    flow.collect { value ->
        scanCollector.emit(value)
        customerCollector.emit(value)
        resultCollector.emit(value)
    }
}
