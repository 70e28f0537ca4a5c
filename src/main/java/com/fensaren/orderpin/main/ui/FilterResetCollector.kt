/*
 * Collects the flow in this scope, handing each value to FilterResetEmitter.
 */
package com.fensaren.orderpin.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectFilterReset(flow: Flow<Any>, activity: MainActivity) {
    flow.collect(FilterResetEmitter(this, activity))
}
