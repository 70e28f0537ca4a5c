/*
 * Starts collecting the given flow in the calling scope through PrintEventEmitter, suspending
 * until the flow completes.
 */
package com.fensaren.orderpin.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.printEventCollectJob(
    flow: Flow<Any?>,
    model: AutoPrintViewModel
) {
    flow.collect(PrintEventEmitter(this, model))
}
