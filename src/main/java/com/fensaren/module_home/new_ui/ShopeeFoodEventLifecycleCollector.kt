/*
 * Lifecycle block that collects the given flow in the supplied scope, handing every value to the
 * ShopeeFoodEventCollector nested in ShopeeFoodLoginStatus, built with that scope and the
 * fragment.
 */
package com.fensaren.module_home.new_ui

import com.fensaren.module_home.new_ui.ShopeeFoodLoginStatus.ShopeeFoodEventCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class ShopeeFoodEventLifecycleCollector(val it: Flow<Any?>, val fragment: HomeFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        it.collect(ShopeeFoodEventCollector(owner = scope, fragment = fragment))
    }
}
