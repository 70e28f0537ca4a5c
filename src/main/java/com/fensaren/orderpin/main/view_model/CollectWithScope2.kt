/*
 * Collects the flow in the calling scope, passing each value to QuickSwitchCollector until
 * completion.
 */
package com.fensaren.orderpin.main.view_model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectQuickSwitch(flow: Flow<Any?>, viewModel: V2WorkBenchViewModel) {
    flow.collect(QuickSwitchCollector(this, viewModel))
}
