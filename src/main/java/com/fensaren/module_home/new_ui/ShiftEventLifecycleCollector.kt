/*
 * Lifecycle block that collects the given flow in the supplied scope, handing every value to a
 * ShiftEventCollector for the fragment.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ShiftEventLifecycleCollector(val it: Flow<Any?>, val fragment: HomeFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        it.collect(ShiftEventCollector(owner = scope, fragment = fragment))
    }
}
