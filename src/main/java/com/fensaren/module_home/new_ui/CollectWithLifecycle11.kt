/*
 * Sends each value of the flow through an EventRefreshCollector tied to the fragment, and suspends
 * until the flow ends or its coroutine is cancelled.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectWithLifecycle11(flow: Flow<Any>, fragment: HomeFragment){
    flow.collect(EventRefreshCollector(fragment, this))
}
