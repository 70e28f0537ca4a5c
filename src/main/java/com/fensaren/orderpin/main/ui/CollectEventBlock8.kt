package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock8(private val flow: Flow<Any>, private val activity: MainActivity) {
    /**
     * Suspends until the flow completes, with a new ShiftEventResetCollector per call.
     */
    suspend fun collect(scope: CoroutineScope) {
        flow.collect(
            ShiftEventResetCollector(scope, activity),
        )
    }
}
