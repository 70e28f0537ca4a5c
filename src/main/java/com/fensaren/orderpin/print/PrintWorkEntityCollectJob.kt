/*
 * Starts collecting the given flow in the calling scope through PrintWorkEntityEmitter, suspending
 * until the flow completes.
 */
package com.fensaren.orderpin.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.printWorkEntityCollectJob(
    flow: Flow<Any?>,
    model: AutoPrintViewModel
) {
    flow.collect(PrintWorkEntityEmitter(this, model))
}
