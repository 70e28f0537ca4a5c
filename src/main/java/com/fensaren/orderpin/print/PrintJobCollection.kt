/*
 * Suspends while collecting the flow, handing every value to a PrintJobCollector tied to this
 * scope.
 */
package com.fensaren.orderpin.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectPrintJobs(flow: Flow<Any>, viewModel: AutoPrintViewModel) {
    flow.collect(PrintJobCollector(this, viewModel))
}
