/*
 * Starts collecting the given flow in the calling scope and passes each value to
 * AlternatePrintEventEmitter, suspending until the flow completes.
 */
package com.fensaren.orderpin.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.alternatePrintEventCollectJob(
    flow: Flow<Any?>,
    model: AutoPrintViewModel
) {
    flow.collect(AlternatePrintEventEmitter(this, model))
}
