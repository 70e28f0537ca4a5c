/*
 * Suspends while collecting the flow, passing every value to a CallerIdEventCollector bound to
 * this scope.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

suspend fun CoroutineScope.collectCallerIdEvents(
    flow: Flow<Any>,
    fragment: HomeFragment,
) {
    flow.collect(CallerIdEventCollector(fragment, this))
}
