package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectEventBlock9(private val flow: Flow<Any>, private val activity: MainActivity) {
    /**
     * Suspends until the flow completes, with a new ReceiptEventResetCollector per call.
     */
    suspend fun collect(scope: CoroutineScope) {
        flow.collect(
            ReceiptEventResetCollector(scope, activity),
        )
    }
}
