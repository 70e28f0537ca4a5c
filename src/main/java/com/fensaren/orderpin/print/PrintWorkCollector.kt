/*
 * Collects the flow, handing every value to a PrintWorkItemEmitter built from this scope and view
 * model.
 */
package com.fensaren.orderpin.print

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectPrintWork(flow: Flow<Any>, viewModel: AutoPrintViewModel) {
    flow.collect(PrintWorkItemEmitter(this, viewModel))
}
