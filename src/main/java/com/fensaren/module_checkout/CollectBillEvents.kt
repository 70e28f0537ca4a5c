/*
 * Collects the flow into a BillEventCollector, suspending until the flow completes or the calling
 * coroutine is cancelled.
 */
package com.fensaren.module_checkout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun collectBillEvents(
    scope: CoroutineScope,
    flow: Flow<Any?>,
    activity: BillActivity
) {
    flow.collect(BillEventCollector(scope, activity))
}
