package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock7(private val flow: Flow<Any>, private val activity: MainActivity) {
    /**
     * Suspends until the flow completes, with a new EventCollector7 per call.
     */
    suspend fun collect(scope: CoroutineScope) {
        flow.collect(
            EventCollector7(scope, activity),
        )
    }
}
