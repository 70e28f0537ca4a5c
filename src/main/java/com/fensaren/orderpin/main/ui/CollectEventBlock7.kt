package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock7(private val flow: Flow<Any>, private val activity: MainActivity) {
    /**
     * Suspends until the flow completes, with a new TableCallEventResetCollector per call.
     */
    suspend fun collect(scope: CoroutineScope) {
        flow.collect(
            TableCallEventResetCollector(scope, activity),
        )
    }
}
