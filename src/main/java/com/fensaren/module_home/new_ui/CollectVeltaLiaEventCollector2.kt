/*
 * Collects the given non-null flow into a new VeltaLiaAccountStateEmitter made for each invoke
 * call, which suspends the caller until the flow completes.
 */
package com.fensaren.module_home.new_ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class CollectVeltaLiaEventCollector2(
    private val flow: Flow<Any>,
    private val fragment: HomeFragment,
) {
    suspend fun invoke(scope: CoroutineScope) {
        flow.collect(
            VeltaLiaAccountStateEmitter(
                scope = scope,
                fragment = fragment,
            )
        )
    }
}
