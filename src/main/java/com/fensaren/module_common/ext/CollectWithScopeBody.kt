/*
 * Collects the flow in the calling scope, passing each value to a CollectWithScopeCollector.
 */
package com.fensaren.module_common.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectWithScopeBody(
    flow: Flow<Any>,
    block: suspend CoroutineScope.(Any) -> Unit
) {
    flow.collect(CollectWithScopeCollector(block, this))
}
