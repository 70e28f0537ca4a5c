package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock6(private val flow: Flow<Any>, private val activity: MainActivity) {
    /**
     * Suspends until the flow completes, with a new OrderEventResetCollector per call.
     */
    suspend fun collect(scope: CoroutineScope) {
        flow.collect(
            OrderEventResetCollector(scope, activity),
        )
    }
}
