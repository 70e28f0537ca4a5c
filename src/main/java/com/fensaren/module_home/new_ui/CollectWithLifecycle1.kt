/*
 * Passes each value of the flow to an EventLogCollector bound to the fragment and this scope, and
 * suspends until the flow ends or is cancelled.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectWithLifecycle1(flow: Flow<Any>, fragment: HomeFragment){
    flow.collect(EventLogCollector(fragment, this))
}
